package model;

/** What a feed request is for: the publication and its language. */
public class RequestParams {

    public final String publicationId;
    public final String languageCode;

    public RequestParams(String publicationId, String languageCode) {
        this.publicationId = publicationId;
        this.languageCode = languageCode;
    }
}
