/*
 * Value type for an analytics event with five fields. create passes them in order to
 * AutoValue_SeldeLixEvent, the concrete subclass that holds them and implements the getters.
 */
package com.seldelix.entity.tracker;

import java.util.Map;

/**
 * An analytics event. Values are made with {@link #create}.
 */
public abstract class SeldeLixEvent {

    public abstract String getEventName();

    public abstract boolean isAutoCollectedEvent();

    public abstract boolean isBackGroundEvent();

    public abstract String getUserId();

    public abstract Map<String, Object> getProperties();

    public static SeldeLixEvent create(String eventName, boolean autoCollectedEvent, boolean backGroundEvent,
                                       String userId, Map<String, Object> properties) {
        // The argument order must match the subclass constructor. Swapping the two booleans would
        // still compile.
        return new AutoValue_SeldeLixEvent(eventName, autoCollectedEvent, backGroundEvent, userId, properties);
    }
}
