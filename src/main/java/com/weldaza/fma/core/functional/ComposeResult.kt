/*
 * Result wrappers: `from` runs a suspending block and captures any Exception as a Failure.
 */
package com.weldaza.fma.core.functional

import kotlin.coroutines.cancellation.CancellationException

sealed class ComposeResult<out T> {
    data class Success<T>(val value: T) : ComposeResult<T>()
    data class Failure(val exception: Throwable) : ComposeResult<Nothing>()
}

object SuspendComposeResult {
    suspend fun <T> from(block: suspend () -> T): ComposeResult<T> = try {
        ComposeResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ComposeResult.Failure(e)
    }
}

sealed class Outcome<out T> {
    data class Success<T>(val value: T) : Outcome<T>()
    data class Failure(val error: Throwable) : Outcome<Nothing>()
}
