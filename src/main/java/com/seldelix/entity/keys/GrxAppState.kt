/*
 * The two lifecycle states that the app-state subject publishes.
 */
package com.seldelix.entity.keys

enum class GrxAppState {
    FOREGROUND,
    BACKGROUND
}
