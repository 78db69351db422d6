/*
 * Groups string constants; several differ only in letter case, so each is a distinct value.
 */
package `in`.slike.player.v3core.commoncore

class PerformanceTime {
    companion object {
        const val pfm = "pfm";
        const val pfa = "pfa";
        const val PFM = "PFM";
        const val PFa = "PFa";
        const val uar = "uar";
        const val pfM = "pfM";
        const val pfc = "pfc";
    }
}
