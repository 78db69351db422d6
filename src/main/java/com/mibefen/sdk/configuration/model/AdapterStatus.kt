package com.mibefen.sdk.configuration.model

/** Whether the integrated ad network SDK's version lies in the supported range. */
enum class AdapterStatus {
    COMPLETE,
    VERSION_MISMATCH
}
