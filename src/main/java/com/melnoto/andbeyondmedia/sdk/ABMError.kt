package com.melnoto.andbeyondmedia.sdk

/** An ad error handed to the SDK's listeners. */
data class ABMError(val code: ErrorCode, val message: String? = null)
