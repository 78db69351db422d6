package helpers;

/** Where a navigation started. */
public enum ContentSource {
    LEFT_NAV
}
