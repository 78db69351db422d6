/*
 * Mutable holder for a click's action, link, data, HTML parameters and metadata, all null by
 * default.
 */
package com.seldelix.entity.campaign

data class GrxInappNotificationClickData (
    var clickAction: String? = null,
    var clickActionLink: String? = null,
    var clickActionData:String? = null,
    var customHtmlParams: Map<String, Any>? = null,
    var inappNotificationMetaData: GrxInappNotificationMetaData? = null
)
