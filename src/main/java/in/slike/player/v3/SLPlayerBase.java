package in.slike.player.v3;

/** Marks the facade that owns the current {@link SLPlayer}. */
public interface SLPlayerBase {
}
