/*
 * Lists the kinds of action button, each tagged with a string key.
 */
package com.seldelix.entity.notifications

enum class GrxPushActionButtonType(var key: String) {
    NONE("none"),
    SHARE("share")
}
