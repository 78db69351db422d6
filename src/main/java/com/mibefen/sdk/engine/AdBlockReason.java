package com.mibefen.sdk.engine;

/** Why MibeFen blocked or reported an ad. */
public class AdBlockReason {
    private final String reason;

    public AdBlockReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
