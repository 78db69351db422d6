package in.slike.player.v3.player;

import android.os.Binder;

/** What a client gets when it binds the player service: the service itself. */
public class MainServiceBinder extends Binder {
    private final SlikeServicePlayer service;

    public MainServiceBinder(SlikeServicePlayer service) {
        this.service = service;
    }

    public SlikeServicePlayer getService() {
        return service;
    }
}
