package gk;

/** Supplies live cricket updates to its listeners. */
public interface LiveCricketProvider {

    interface Listener {
        void onLiveCricketUpdate(LiveCricketModel model);
    }
}
