/*
 * Reads staff_nav's start arguments from a Bundle. A missing staffId becomes 0, and a missing
 * siteId or region becomes an empty string.
 */
package com.weldaza.fma.feature.staff

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of staff_nav's start destination. */
data class StaffDetailArgs(val staffId: Long, val siteId: String, val region: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = StaffDetailArgs(
            bundle.getLong("staffId"), bundle.getString("siteId").orEmpty(), bundle.getString("region").orEmpty()
        )
    }
}
