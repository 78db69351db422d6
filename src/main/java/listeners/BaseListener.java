package listeners;

/** Base of the ad SDK's feed callbacks. */
public abstract class BaseListener {
}
