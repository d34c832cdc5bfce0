/*
 * Serializable, so the whole object can travel in a Bundle; summary is the only optional field.
 */
package com.weldaza.fma.feature.performancemetrics.presentation.state

import java.io.Serializable

data class PerformanceMetricsScreenArgs(
    val visitId: Long,
    val metricsId: Long,
    val className: String,
    val staffName: String,
    val locationName: String,
    val date: String,
    val time: String,
    val summary: String?,
) : Serializable
