package managers

/** An update of the app that the master feed offers: its version and where to get it. */
class AppUpdate(val versionCode: Int, val message: String?, val url: String?)
