package entity

import com.mindbodyonline.domain.ProgramType
import com.weldaza.fma.feature.profile.presentation.ReviewState

/** One of the user's visits: a booked, waitlisted or open class, enrollment or appointment. */
data class EnrollmentVisit(
    val id: Long,
    val name: String,
    val programType: ProgramType,
    val booking: VisitBooking,
    val cancellabilityStatus: CancellabilityStatus,
    val studio: Studio,
    val staffName: String,
    val locationName: String,
    val start: Long,
    val end: Long,
    val livestreamUrl: String?,
    val reviewState: ReviewState,
    val metrics: VisitMetrics?,
)

data class Studio(val phoneNumber: String)

data class Review(val rating: Int, val text: String)

data class VisitMetrics(val id: Long, val summary: String)

/** Whether the visit can still be cancelled, and at what cost. */
enum class CancellabilityStatus { Cancellable, LateCancellable, NotCancellable }

/**
 * Only a confirmed booking carries details; an unbooked visit has no status or spot.
 */
sealed class VisitBooking {
    data object BookingUnbooked : VisitBooking()
    data class BookingConfirmed(val details: BookingDetails) : VisitBooking()
}

/**
 * spotReservation is null when the visit has no reserved spot.
 */
data class BookingDetails(val status: EnrollmentStatus, val spotReservation: String?)

/**
 * Booked and Waitlisted are single objects; any other status keeps the server's text.
 */
sealed class EnrollmentStatus {
    data object Booked : EnrollmentStatus()
    data object Waitlisted : EnrollmentStatus()
    /** Any other status the server reports, in its own words. */
    data class EnrollmentStatusDetails(val description: String) : EnrollmentStatus()
}
