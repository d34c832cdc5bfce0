/*
 * Presentation types for the schedule. LivestreamEvent is what requestLivestream decides, and each
 * VisitEntityPresentationState is one adapter row: either a visit with its action and formatted
 * details, or the empty-schedule prompt.
 */
package com.weldaza.fma.feature.profile.presentation

import android.net.Uri
import entity.EnrollmentVisit
import entity.Review
import entity.VisitMetrics
import visitaction.ScheduleAction

sealed class LivestreamEvent {
    data class Open(val uri: Uri) : LivestreamEvent()
    data object Ended : LivestreamEvent()
    data object TooEarly : LivestreamEvent()
}

/**
 * The review is shared with the visit, so a change through any reference is seen by every row and
 * dialog holding that visit.
 */
sealed class ReviewState {
    /** [review] is the user's own review of the visit; a sent review replaces it. */
    data class Reviewable(var review: Review?) : ReviewState()
}

/**
 * EmptyScheduleButton shows the book button in the empty row; NoAction hides it.
 */
sealed class ScheduleEmptyState {
    data object EmptyScheduleButton : ScheduleEmptyState()
    data object NoAction : ScheduleEmptyState()
}

data class VisitDetailsUiModel(
    val visitId: Long,
    val metrics: VisitMetrics?,
    val className: String,
    val staffName: String,
    val locationName: String,
    val date: String,
    val time: String,
)

/** One row of the schedule. */
sealed class VisitEntityPresentationState {
    data class Available(
        val visitEntity: EnrollmentVisit,
        val action: ScheduleAction,
        val details: VisitDetailsUiModel,
    ) : VisitEntityPresentationState()

    data class Empty(val state: ScheduleEmptyState) : VisitEntityPresentationState()
}
