package deeplink;

/** What an app deeplink names: the publication, the content type code, a title and flags. */
public class DeepLinkInfo {

    private final String publicationCode;
    private final int deepLinkCode;
    private final String title;
    private final boolean rich;
    private final boolean richOptionEnabled;
    private final boolean fromNotification;

    public DeepLinkInfo(String publicationCode, int deepLinkCode, String title, boolean rich,
                        boolean richOptionEnabled, boolean fromNotification) {
        this.publicationCode = publicationCode;
        this.deepLinkCode = deepLinkCode;
        this.title = title;
        this.rich = rich;
        this.richOptionEnabled = richOptionEnabled;
        this.fromNotification = fromNotification;
    }

    public String getPublicationCode() {
        return publicationCode;
    }

    /** The content type code; 0 names no content (the home screen), -1 none given. */
    public int getDeepLinkCode() {
        return deepLinkCode;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRich() {
        return rich;
    }

    public boolean isRichOptionEnabled() {
        return richOptionEnabled;
    }

    public boolean isFromNotification() {
        return fromNotification;
    }
}
