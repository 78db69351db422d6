/*
 * A mutable holder, filled through setters, for a notification's heading and subheading as styled
 * text, its title, an image URL and the PendingIntent it carries. Every field stays null until it
 * is set.
 */
package hk;

import android.app.PendingIntent;

/** What a content notification shows and opens. */
public class NotificationData {

    /**
     * These are CharSequence rather than String so that spans such as bold or typefaces are kept.
     */
    private CharSequence heading;
    private CharSequence subHeading;
    private String title;
    private String imageUrl;
    private PendingIntent pendingIntent;

    public CharSequence getHeading() {
        return heading;
    }

    public void setHeading(CharSequence heading) {
        this.heading = heading;
    }

    public CharSequence getSubHeading() {
        return subHeading;
    }

    public void setSubHeading(CharSequence subHeading) {
        this.subHeading = subHeading;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
