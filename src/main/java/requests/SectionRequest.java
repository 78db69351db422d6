/*
 * Fetches and parses an AllSection through ModelRequest. It keeps the BottomBarSection it was made
 * for, and section() hands that back so a response can be matched to its parent section.
 */
package requests;

import com.ixvevel.np.android.volley.Response;

import li.ModelRequest;
import sections.AllSection;
import sections.BottomBarSection;

/** Fetches the sub-sections of one section. */
public class SectionRequest extends ModelRequest<AllSection> {
    private final BottomBarSection section;

    public SectionRequest(BottomBarSection section, String url, Response.Listener<AllSection> listener,
                          Response.ErrorListener errorListener) {
        super(AllSection.class, url, listener, errorListener);
        this.section = section;
    }

    public BottomBarSection section() {
        return section;
    }
}
