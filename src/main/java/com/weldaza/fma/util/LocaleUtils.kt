package com.weldaza.fma.util

import java.util.Locale

object LocaleUtils {
    /** Countries that measure road distances in miles. */
    private val MILES_COUNTRIES = setOf("US", "GB", "LR", "MM")

    /**
     * Case does not matter. A locale with no country counts as metric.
     */
    fun usesMetric(locale: Locale): Boolean = locale.country.uppercase() !in MILES_COUNTRIES
}
