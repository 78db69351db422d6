package zg;

/** A content item that a deeplink names: its id (msid), the deeplink and the content type. */
public class Information {

    private final String msid;
    private final String deeplink;
    private final int contentType;

    public Information(String msid, String deeplink, int contentType) {
        this.msid = msid;
        this.deeplink = deeplink;
        this.contentType = contentType;
    }

    public String getMsid() {
        return msid;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getContentType() {
        return contentType;
    }
}
