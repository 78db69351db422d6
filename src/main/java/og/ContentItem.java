package og;

/** A piece of content the user reads: its id, title, image, deeplink, type and plus type. */
public class ContentItem {

    private final String id;
    private final CharSequence title;
    private final String imageUrl;
    private final String deepLink;
    private final int plusType;

    public ContentItem(String id, CharSequence title, String imageUrl, String deepLink, int plusType) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.deepLink = deepLink;
        this.plusType = plusType;
    }

    public String getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getPlusType() {
        return plusType;
    }
}
