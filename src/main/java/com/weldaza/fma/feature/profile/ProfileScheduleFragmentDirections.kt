/*
 * Builds the navigation action to the metrics screen, putting the args under the key "args" that
 * PerformanceMetricsFragment reads back.
 */
package com.weldaza.fma.feature.profile

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.feature.performancemetrics.presentation.state.PerformanceMetricsScreenArgs

object ProfileScheduleFragmentDirections {
    fun actionToPerformanceMetrics(args: PerformanceMetricsScreenArgs): NavDirections = object : NavDirections {
        override val actionId = R.id.actionToPerformanceMetrics
        override val arguments = bundleOf("args" to args)
    }
}
