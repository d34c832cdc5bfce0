/*
 * Loads the selected family member's visits from the server and turns them into schedule rows,
 * each with the action its button offers. Loading state, the row list and livestream decisions are
 * exposed as LiveData that the screen observes, while each cancellation returns its own LiveData.
 * Requests are made for the user currently selected in the shared UserSession.
 */
package com.weldaza.fma.feature.profile

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.data.remote.ApiClient
import com.weldaza.fma.core.functional.ComposeResult
import com.weldaza.fma.core.functional.Outcome
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.profile.presentation.LivestreamEvent
import com.weldaza.fma.feature.profile.presentation.ScheduleEmptyState
import com.weldaza.fma.feature.profile.presentation.VisitDetailsUiModel
import com.weldaza.fma.feature.profile.presentation.VisitEntityPresentationState
import entity.EnrollmentVisit
import entity.VisitBooking
import kotlinx.coroutines.launch
import mapper.toEnrollmentVisit
import org.json.JSONArray
import signin.UserSession
import visitaction.ScheduleAction
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/** How long before its start a livestream opens. */
private const val LIVESTREAM_OPENS_EARLY_MS = 15 * 60 * 1000L

class ProfileScheduleViewModel(context: Context, private val api: ApiClient, private val session: UserSession) : ViewModel() {
    /**
     * Starts from the booking_flow_enabled resource and is held in an AtomicBoolean, which callers
     * of bookingFlowFlag can read and change.
     */
    private val bookingFlow = AtomicBoolean(context.resources.getBoolean(R.bool.booking_flow_enabled))
    private val loading = MutableLiveData(false)
    private val visits = MutableLiveData<Outcome<List<VisitEntityPresentationState>>>()
    private val livestreamEvents = MutableLiveData<LivestreamEvent>()

    fun loadingState(): LiveData<Boolean> = loading

    fun visits(): LiveData<Outcome<List<VisitEntityPresentationState>>> = visits

    fun livestreamEvents(): LiveData<LivestreamEvent> = livestreamEvents

    /** Whether tapping an unbooked visit opens the booking flow. */
    fun bookingFlowFlag() = bookingFlow

    fun bookingUri(visit: EnrollmentVisit): Uri = Uri.parse("corephysiopilates://book?visitId=${visit.id}")

    fun visitDetailsUri(visit: EnrollmentVisit): Uri = Uri.parse("corephysiopilates://visits/${visit.id}")

    fun loadSchedule() {
        // With no selected user nothing happens, and loading stays as it was.
        val userId = session.selectedUser.value?.id ?: return
        loading.value = true
        viewModelScope.launch {
            // A failed request and a body that is not a JSON array both end up as a Failure.
            val result = SuspendComposeResult.from { JSONArray(api.get("users/$userId/visits")) }
            visits.value = when (result) {
                is ComposeResult.Success -> Outcome.Success(
                    (0 until result.value.length()).map { result.value.getJSONObject(it).toEnrollmentVisit() }.toRows()
                )
                is ComposeResult.Failure -> Outcome.Failure(result.exception)
            }
            // Cleared only after visits is set, so observers see the result before loading goes
            // false.
            loading.value = false
        }
    }

    fun requestLivestream(visit: EnrollmentVisit, url: String, onChanged: () -> Unit) {
        val now = System.currentTimeMillis()
        // Times are epoch milliseconds. For a visit starting at 10:00, the event is TooEarly
        // before 9:45, Ended after the visit's end, and Open in between, with both bounds counting
        // as Open.
        livestreamEvents.value = when {
            now < visit.start - LIVESTREAM_OPENS_EARLY_MS -> LivestreamEvent.TooEarly
            now > visit.end -> LivestreamEvent.Ended
            else -> LivestreamEvent.Open(Uri.parse(url))
        }
        onChanged()
    }

    /** Cancels the booking (or leaves the waitlist) on the server; a refusal is a ServiceException. */
    fun cancelVisit(visit: EnrollmentVisit, onChanged: () -> Unit): LiveData<Outcome<Boolean>> {
        val outcome = MutableLiveData<Outcome<Boolean>>()
        val userId = session.selectedUser.value?.id
        viewModelScope.launch {
            // Runs on viewModelScope, so leaving the screen cancels the request.
            val result = SuspendComposeResult.from { api.post("users/$userId/visits/${visit.id}/cancel") }
            // Runs before outcome is set, on success and failure alike.
            onChanged()
            outcome.value = when (result) {
                is ComposeResult.Success -> Outcome.Success(true)
                is ComposeResult.Failure -> Outcome.Failure(result.exception)
            }
        }
        return outcome
    }

    private fun List<EnrollmentVisit>.toRows(): List<VisitEntityPresentationState> {
        // An empty list still yields one row, which the adapter shows with its book-a-class
        // button.
        if (isEmpty()) return listOf(VisitEntityPresentationState.Empty(ScheduleEmptyState.EmptyScheduleButton))
        val now = System.currentTimeMillis()
        // The formats use the default locale and are built once per list.
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        return map { visit ->
            val action = when {
                visit.livestreamUrl != null -> ScheduleAction.LivestreamAction(visit.livestreamUrl)
                visit.end < now -> ScheduleAction.ContextScheduleAction
                visit.booking is VisitBooking.BookingUnbooked -> ScheduleAction.NoScheduleAction
                else -> ScheduleAction.CancelScheduleAction(visit.cancellabilityStatus)
            }
            val start = Date(visit.start)
            VisitEntityPresentationState.Available(
                visit, action, VisitDetailsUiModel(
                    visit.id, visit.metrics, visit.name, visit.staffName, visit.locationName,
                    dateFormat.format(start),
                    timeFormat.format(start),
                )
            )
        }
    }
}
