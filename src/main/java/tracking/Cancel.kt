/*
 * Fixed strings naming a cancellation's progress status and whether it was regular or late.
 */
package tracking

object CancelStatuses {
    const val started = "started"
    const val succeeded = "succeeded"
    const val failed = "failed"
}

object CancelTypes {
    const val late = "late"
    const val regular = "regular"
}
