package display;

/** An item that a screen can select for display. */
public interface DisplayItem {
}
