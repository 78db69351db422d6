package in.slike.player.v3;

/**
 * The host's say on the control's next, previous, picture-in-picture and close buttons. Each gets
 * the button's view id; returning true means the host handled the tap, false lets the control do
 * its own action.
 */
public interface SLControlListener {
    default boolean onPipClick(int id) {
        return false;
    }

    default boolean onNextClick(int id) {
        return false;
    }

    default boolean onPrevClick(int id) {
        return false;
    }

    default boolean onCloseButton(int id) {
        return false;
    }
}
