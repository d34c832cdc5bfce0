/*
 * Builds attribute maps for analytics and records schedule events as breadcrumbs. The constant
 * objects hold the string values that callers pass as origin, action, category and event.
 */
package analytics

import com.mindbodyonline.lumber.breadcrumb.NewRelicLog

fun screenViewAttributes(region: String): Map<String, Any?> = mapOf("region" to region)

object Analytics {
    // Every argument goes into one attribute map under its own key. errorMessage stays in the map
    // even when it is null, and the three flags default to false.
    fun logEvent(
        origin: String, type: NewRelicLog.BreadcrumbType, action: String, category: String, event: String,
        cancelType: String, status: String, hasStatusDetails: Boolean = false, hasSpotReservation: Boolean = false,
        isEnrollment: Boolean = false, errorMessage: String? = null
    ) = NewRelicLog.recordBreadcrumb(
        type, mapOf(
            "origin" to origin, "action" to action, "category" to category, "event" to event,
            "cancelType" to cancelType, "status" to status, "hasStatusDetails" to hasStatusDetails,
            "hasSpotReservation" to hasSpotReservation, "isEnrollment" to isEnrollment, "errorMessage" to errorMessage
        )
    )
}

object AnalyticsActions {
    const val leaveWaitlist = "leave_waitlist"
    const val cancelBooking = "cancel_booking"
}

object AnalyticsCategories {
    const val schedule = "schedule"
}

object AnalyticsOrigins {
    const val profileSchedule = "profile_schedule"
}

object AnalyticsEvents {
    const val cancelVisit = "cancel_visit"
}
