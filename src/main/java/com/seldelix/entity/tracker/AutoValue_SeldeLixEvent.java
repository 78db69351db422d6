/*
 * Immutable value class for one tracker event, holding a name, two flags, an optional user id and
 * a property map. The constructor rejects only a null name and stores the other references as
 * given. equals, hashCode and toString all cover the same five fields, so two events built from
 * equal values are equal and hash alike.
 */
package com.seldelix.entity.tracker;

import java.util.Map;

final class AutoValue_SeldeLixEvent extends SeldeLixEvent {

    private final String eventName;
    private final boolean autoCollectedEvent;
    private final boolean backGroundEvent;
    private final String userId;
    private final Map<String, Object> properties;

    AutoValue_SeldeLixEvent(
            String eventName,
            boolean autoCollectedEvent,
            boolean backGroundEvent,
            String userId,
            Map<String, Object> properties) {
        if (eventName == null) {
            throw new NullPointerException("Null eventName");
        }
        this.eventName = eventName;
        this.autoCollectedEvent = autoCollectedEvent;
        this.backGroundEvent = backGroundEvent;
        this.userId = userId;
        // The map is kept by reference and getProperties returns that same object, so a caller who
        // changes it afterwards changes this event's contents and its hash.
        this.properties = properties;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public boolean isAutoCollectedEvent() {
        return autoCollectedEvent;
    }

    @Override
    public boolean isBackGroundEvent() {
        return backGroundEvent;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, with the map rendered by its own toString.
        return "SeldeLixEvent{"
                + "eventName=" + eventName + ", "
                + "autoCollectedEvent=" + autoCollectedEvent + ", "
                + "backGroundEvent=" + backGroundEvent + ", "
                + "userId=" + userId + ", "
                + "properties=" + properties
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SeldeLixEvent) {
            SeldeLixEvent that = (SeldeLixEvent) o;
            // Any SeldeLixEvent is compared through its getters, so other subclasses can be equal.
            // eventName needs no null check because the constructor rejects null.
            return (this.eventName.equals(that.getEventName()))
                    && (this.autoCollectedEvent == that.isAutoCollectedEvent())
                    && (this.backGroundEvent == that.isBackGroundEvent())
                    && ((this.userId == null) ? (that.getUserId() == null) : this.userId.equals(that.getUserId()))
                    && ((this.properties == null) ? (that.getProperties() == null) : this.properties.equals(that.getProperties()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in the next field's hash. For eventName
        // "a" (hash 97), the first two steps give 1000003 ^ 97 = 999970.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.eventName.hashCode();
        h$ *= 1000003;
        // True contributes 1231 and false 1237, the same values that Boolean.hashCode uses.
        h$ ^= this.autoCollectedEvent ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.backGroundEvent ? 1231 : 1237;
        h$ *= 1000003;
        // A null field contributes 0, which matches the null-equals-null rule in equals.
        h$ ^= (userId == null) ? 0 : this.userId.hashCode();
        h$ *= 1000003;
        h$ ^= (properties == null) ? 0 : this.properties.hashCode();
        return h$;
    }

}
