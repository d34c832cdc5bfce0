/*
 * Builds an EnrollmentVisit from one server visit object. Every visit becomes Reviewable, holding
 * its review or null, and absent optional objects become null.
 */
package mapper

import com.mindbodyonline.domain.ProgramType
import com.weldaza.fma.feature.profile.presentation.ReviewState
import entity.BookingDetails
import entity.CancellabilityStatus
import entity.EnrollmentStatus
import entity.EnrollmentVisit
import entity.Review
import entity.Studio
import entity.VisitBooking
import entity.VisitMetrics
import org.json.JSONObject

fun JSONObject.toEnrollmentVisit(): EnrollmentVisit {
    // Picks the booking kind: "unbooked" gives BookingUnbooked, and any other value gives a
    // BookingConfirmed whose status enrollmentStatus derives.
    val status = getString("status")
    // Missing required keys throw JSONException, and names outside the enums make valueOf throw. A
    // missing or empty spot or livestream becomes null.
    return EnrollmentVisit(
        id = getLong("id"),
        name = getString("name"),
        programType = ProgramType.valueOf(getString("type")),
        booking = if (status == "unbooked") VisitBooking.BookingUnbooked
        else VisitBooking.BookingConfirmed(BookingDetails(enrollmentStatus(status), optString("spot").ifEmpty { null })),
        cancellabilityStatus = CancellabilityStatus.valueOf(getString("cancel")),
        studio = Studio(getString("phone")),
        staffName = getString("staff"),
        locationName = getString("location"),
        start = getLong("start"),
        end = getLong("end"),
        livestreamUrl = optString("livestream").ifEmpty { null },
        reviewState = ReviewState.Reviewable(
            optJSONObject("review")?.let { Review(it.getInt("rating"), it.getString("text")) }
        ),
        metrics = optJSONObject("metrics")?.let { VisitMetrics(it.getLong("id"), it.getString("summary")) },
    )
}

/**
 * Reached only for statuses other than "unbooked". For example, "waitlisted" gives Waitlisted,
 * while "late" is kept as EnrollmentStatusDetails("late").
 */
private fun enrollmentStatus(status: String) = when (status) {
    "booked" -> EnrollmentStatus.Booked
    "waitlisted" -> EnrollmentStatus.Waitlisted
    else -> EnrollmentStatus.EnrollmentStatusDetails(status)
}
