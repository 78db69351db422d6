package adstate;

/** Where one ad slot's load stands. */
public enum AdLoadState {
    UNDEFINED, SENT, SUCCESS, FAIL
}
