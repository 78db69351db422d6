package events;

/** The signed-in user changed (signed in, out or edited). */
public class ProfileEvent {
    public final Object user;

    public ProfileEvent(Object user) {
        this.user = user;
    }
}
