package com.seldelix.entity.campaign.response;

/**
 * A campaign's properties object. Java, so Moshi reads it by reflection; its keys are not used.
 */
public class Properties {
}
