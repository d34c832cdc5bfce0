package visitstate

import com.weldaza.fma.feature.profile.presentation.VisitEntityPresentationState

/**
 * True only when the state is Available and its visit entity has this id.
 */
fun VisitEntityPresentationState.hasObjectId(id: Long) =
    (this as? VisitEntityPresentationState.Available)?.visitEntity?.id == id
