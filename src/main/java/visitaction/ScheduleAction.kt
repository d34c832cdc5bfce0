package visitaction

import entity.Instructor

/** The action a schedule row offers. */
sealed class ScheduleAction {
    data class InstructorScheduleAction(val instructor: Instructor) : ScheduleAction()
    data object ContextBookAction : ScheduleAction()
    data object ContextScheduleAction : ScheduleAction()
    data class LivestreamAction(val url: String) : ScheduleAction()
    data object NoScheduleAction : ScheduleAction()
}
