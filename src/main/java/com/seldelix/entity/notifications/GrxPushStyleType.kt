package com.seldelix.entity.notifications

/**
 * How a push is laid out; [key] is the style type in the payload.
 */
enum class GrxPushStyleType(var key: String) {
    NONE("none"),
    BIG_TEXT("bigText"),
    BIG_PICTURE("bigPicture")
}
