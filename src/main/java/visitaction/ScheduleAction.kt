/*
 * Only the cancel and livestream variants carry data, the cancellability status and the stream
 * URL. The other three are singletons, so a when over all five needs no else.
 */
package visitaction

import entity.CancellabilityStatus

/** The action a schedule row offers. */
sealed class ScheduleAction {
    data class CancelScheduleAction(val cancellabilityStatus: CancellabilityStatus) : ScheduleAction()
    data object ContextBookAction : ScheduleAction()
    data object ContextScheduleAction : ScheduleAction()
    data class LivestreamAction(val url: String) : ScheduleAction()
    data object NoScheduleAction : ScheduleAction()
}
