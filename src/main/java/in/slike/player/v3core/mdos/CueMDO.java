package in.slike.player.v3core.mdos;

/** Marker of cue data. */
public interface CueMDO {
}
