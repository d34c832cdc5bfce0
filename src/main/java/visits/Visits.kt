package visits

import entity.EnrollmentStatus
import entity.EnrollmentVisit
import entity.VisitBooking

/**
 * True only for a confirmed booking whose status is Waitlisted; unbooked visits give false.
 */
fun EnrollmentVisit.isWaitlisted() = (booking as? VisitBooking.BookingConfirmed)?.details?.status == EnrollmentStatus.Waitlisted
