package in.slike.player.v3.network;

/** Load state of a paged list: the initial load and each further page report one of these. */
public enum NetworkState {
    LOADING, LOADED, EMPTY, ERROR, NETWORK_ERROR
}
