/*
 * Shows the selected user's schedule of visits in a list and turns taps on its rows into
 * navigation, cancellation, review and livestream actions. The schedule is loaded from
 * ProfileScheduleViewModel when the view is created, on swipe-to-refresh and whenever the shared
 * UserViewModel reports a user change, and each Outcome it emits either replaces the adapter's
 * rows or shows an error. The listener lambdas are handed to ProfileScheduleVisitAdapter, which
 * calls back with an adapter position that later steps use to fetch the row and refresh it. An
 * "objectId" argument from a deep link is kept until the first successful render, then used once
 * to offer a review dialog. Cancellation goes through a confirmation dialog, a one-shot
 * observation of the view model's result, removal of the row and analytics events.
 */
package com.weldaza.fma.feature.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import analytics.Analytics
import analytics.AnalyticsActions
import analytics.AnalyticsCategories
import analytics.AnalyticsEvents
import analytics.AnalyticsOrigins
import browser.branded
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.data.remote.exception.ServiceException
import com.weldaza.fma.core.functional.Outcome
import com.weldaza.fma.exception.ApplicationException
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.feature.performancemetrics.presentation.state.PerformanceMetricsScreenArgs
import com.weldaza.fma.feature.profile.presentation.LivestreamEvent
import com.weldaza.fma.feature.profile.presentation.ReviewState
import com.weldaza.fma.feature.profile.presentation.ScheduleEmptyState
import com.weldaza.fma.feature.profile.presentation.VisitDetailsUiModel
import com.weldaza.fma.feature.profile.presentation.VisitEntityPresentationState
import com.weldaza.fma.views.fragments.dialogs.RateReviewDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mindbodyonline.domain.ProgramType
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import databinding.FragmentProfileScheduleBinding
import dialogs.AlertDialogBuilder
import entity.CancellabilityStatus
import entity.EnrollmentStatus
import entity.EnrollmentVisit
import entity.VisitBooking
import errors.ErrorDisplay
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import tracking.CancelStatuses
import tracking.CancelTypes
import visitaction.ScheduleAction
import visits.isWaitlisted
import visitstate.hasObjectId

class ProfileScheduleFragment : Fragment(R.layout.fragment_profile_schedule) {

    companion object Factory {
        /**
         * Builds the fragment from an optional deep link, and always attaches a bundle even when
         * there is no link; for example "...?objectId=42" stores 42 under "objectId", while a
         * missing parameter leaves the bundle empty.
         */
        fun createFragment(deepLinkDataUri: Uri?): Fragment {
            val queryParameter: String? = deepLinkDataUri?.getQueryParameter("objectId")
            return ProfileScheduleFragment().apply {
                val bundle = Bundle()
                // A non-numeric "objectId" query value is ignored, so the schedule opens without it.
                queryParameter?.toLongOrNull()?.let { bundle.putLong("objectId", it) }
                arguments = bundle
            }
        }
    }

    private val viewModel: ProfileScheduleViewModel by viewModel()
    private val sharedViewModel: UserViewModel by sharedViewModel()

    /**
     * Set in onViewCreated when a deep-linked object is waiting and cleared on the first render
     * that receives visits, so the review dialog is offered at most once per argument.
     */
    private var pendingObjectSelection: Boolean = false

    /**
     * Created in onViewCreated; the listeners and render methods index into it by adapter
     * position, so nothing may reach it before the view exists.
     */
    private lateinit var visitAdapter: ProfileScheduleVisitAdapter

    /**
     * Routes a row's action button to its handler; position is the adapter position used to look
     * the row up again and refresh it afterwards. Both context actions open the same review
     * dialog.
     */
    private val visitActionClickListener: (ScheduleAction, Int) -> Unit = { action, position ->
        when (action) {
            is ScheduleAction.CancelScheduleAction -> {
                handleCancellability(action.cancellabilityStatus, position)
            }
            is ScheduleAction.ContextBookAction -> {
                showRateReviewDialog(index = position)
            }
            is ScheduleAction.ContextScheduleAction -> {
                showRateReviewDialog(index = position)
            }
            is ScheduleAction.LivestreamAction -> {
                openLivestream(action.url, position)
            }
            ScheduleAction.NoScheduleAction -> Logger.log("No action clicked")
        }
    }

    private val exploreActionClickListener: (ScheduleEmptyState) -> Unit = { state ->
        when (state) {
            is ScheduleEmptyState.EmptyScheduleButton -> {
                selectBookTab()
            }
            ScheduleEmptyState.NoAction -> Logger.log("No action clicked")
        }
    }

    /**
     * Unbooked visits open the booking flow only while the view model's booking-flow flag is on;
     * every other case, including unbooked visits with the flag off, opens visit details.
     */
    private val visitClickListener: (EnrollmentVisit) -> Unit = { item ->
        if ((item.booking is VisitBooking.BookingUnbooked) && viewModel.bookingFlowFlag().get()) {
            navigateToUri(viewModel.bookingUri(item))
        } else {
            navigateToUri(viewModel.visitDetailsUri(item))
        }
    }

    /**
     * A visit without metrics is sent with metrics id 0L and a null summary rather than being
     * blocked.
     */
    private val viewMetricsClickListener: (VisitDetailsUiModel) -> Unit = { previousVisitView ->
        findNavController().navigate(
            ProfileScheduleFragmentDirections.actionToPerformanceMetrics(
                PerformanceMetricsScreenArgs(
                    previousVisitView.visitId,
                    previousVisitView.metrics?.id ?: 0L,
                    previousVisitView.className,
                    previousVisitView.staffName,
                    previousVisitView.locationName,
                    previousVisitView.date,
                    previousVisitView.time,
                    previousVisitView.metrics?.summary
                )
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = FragmentProfileScheduleBinding.bind(view)
        // getLong returns 0 when the key is absent, so 0 means "no deep-linked object" here.
        pendingObjectSelection = arguments?.getLong("objectId") != 0L

        visitAdapter = ProfileScheduleVisitAdapter(
            context = view.context,
            items = listOf()
        ).apply {
            setListeners(
                visitClickListener = visitClickListener,
                visitActionClickListener = visitActionClickListener,
                exploreActionClickListener = exploreActionClickListener,
                viewMetricsClickListener = viewMetricsClickListener
            )
        }

        binding.scheduleList.adapter = visitAdapter
        // Swipe-to-refresh and user changes reuse the same load call; the loadingState observer
        // below drives the spinner for both.
        binding.swipeRefresh.setOnRefreshListener {
            viewModel.loadSchedule()
        }

        viewModel.loadingState().observe(
            viewLifecycleOwner,
            Observer { isLoading ->
                binding.swipeRefresh.isRefreshing = isLoading
            }
        )
        // A success replaces the whole list, while a failure shows the error and leaves the
        // current rows in place.
        viewModel.visits().observe(
            viewLifecycleOwner,
            Observer { viewState ->
                when (viewState) {
                    is Outcome.Success -> {
                        renderVisits(viewState.value)
                    }
                    is Outcome.Failure -> {
                        showError(viewState.error)
                    }
                }
            }
        )

        // Turns livestream events into either an external Custom Tab or a message dialog
        // explaining why the stream can't be opened.
        viewModel.livestreamEvents().observe(viewLifecycleOwner, Observer { event ->
            when (event) {
                is LivestreamEvent.Open -> {
                    launchLivestream(event.uri)
                }
                LivestreamEvent.Ended -> {
                    showMessageDialog(getString(R.string.live_stream_ended))
                }
                LivestreamEvent.TooEarly -> {
                    showMessageDialog(getString(R.string.live_stream_too_early))
                }
            }

        })

        // LiveData hands its latest value to a new observer, so if selectedUser already holds a
        // user, this observer and the call below can both start a load.
        sharedViewModel.selectedUser().observe(
            viewLifecycleOwner,
            Observer {
                // If there are changes in user, reload schedule
                viewModel.loadSchedule()
            }
        )

        viewModel.loadSchedule()
    }

    /**
     * Each render clears the adapter and adds the new states, so rows never accumulate across
     * reloads.
     */
    private fun renderVisits(presentationState: List<VisitEntityPresentationState>) {
        visitAdapter.clear()
        visitAdapter.addAll(presentationState)
        if (pendingObjectSelection) {
            // The flag is cleared and the argument removed before matching, so even when no visit
            // or several visits match, later reloads and recreated views read 0 and never offer
            // the dialog again.
            pendingObjectSelection = false
            arguments?.getLong("objectId")?.let { objectId ->
                arguments?.remove("objectId")
                val objectList = presentationState.filter { it.hasObjectId(objectId) }
                if (objectList.size == 1) {
                    // Only show this modal if the corresponding visit to get review is not ambiguous only one can come from the deeplink
                    showRateReviewDialog(visitEntityState = objectList.first(), index = null)
                }
            }
        }
    }

    /**
     * navigate(uri) throws IllegalArgumentException when the navigation graph has no matching deep
     * link; that URI is then handed to BottomNavigationActivity, and nothing happens if the
     * fragment has no context.
     */
    private fun navigateToUri(uri: Uri) {
        try {
            findNavController().navigate(uri)
        } catch (e: IllegalArgumentException) {
            context?.let {
                BottomNavigationActivity.openDeepLink(it, uri)
            }
        }
    }

    /**
     * Switches the host's bottom navigation to the book tab; it does nothing if the activity has
     * no such view or it is not a BottomNavigationView.
     */
    private fun selectBookTab() {
        val bottomNavigationView: BottomNavigationView? =
            requireActivity().findViewById<View>(R.id.bottom_navigation) as? BottomNavigationView
        bottomNavigationView?.selectedItemId = R.id.book_nav
    }

    /**
     * Opens the stream in a branded Custom Tab, skipped when the fragment is detached.
     */
    private fun launchLivestream(livestreamUri: Uri) {
        context?.let {
            val customTabIntent = CustomTabsIntent.Builder()
                .branded(it)
                .build()

            customTabIntent.launchUrl(it, livestreamUri)
        }
    }

    /**
     * Rows that are not Available are ignored without feedback; for Available rows the view model
     * receives a callback that redraws the row at itemIndex.
     */
    private fun openLivestream(livestreamUrl: String, itemIndex: Int) {
        val selectedVisit: VisitEntityPresentationState.Available? =
            visitAdapter.getItem(itemIndex) as? VisitEntityPresentationState.Available
        if (selectedVisit != null) {
            viewModel.requestLivestream(
                selectedVisit.visitEntity,
                livestreamUrl,
                { visitAdapter.notifyItemChanged(itemIndex) }
            )
        }
    }

    /**
     * The action is "leave waitlist" for waitlisted visits and "cancel booking" otherwise;
     * hasStatusDetails and hasSpotReservation can only be true for confirmed bookings, since other
     * booking types cast to null.
     */
    private fun logCancelEvent(
        status: String,
        visitEntity: EnrollmentVisit,
        isLate: Boolean = false,
        errorMessage: String? = null
    ) {
        Analytics.logEvent(
            AnalyticsOrigins.profileSchedule,
            BreadcrumbType.FEATURE,
            if (visitEntity.isWaitlisted()) AnalyticsActions.leaveWaitlist else AnalyticsActions.cancelBooking,
            AnalyticsCategories.schedule,
            AnalyticsEvents.cancelVisit,
            if (isLate) CancelTypes.late else CancelTypes.regular,
            status,
            hasStatusDetails = (visitEntity.booking as? VisitBooking.BookingConfirmed)?.details?.status is EnrollmentStatus.EnrollmentStatusDetails,
            hasSpotReservation = (visitEntity.booking as? VisitBooking.BookingConfirmed)?.details?.spotReservation != null,
            isEnrollment = visitEntity.programType == ProgramType.ENROLLMENT,
            errorMessage = errorMessage
        )
    }

    /**
     * Shared plain dialog with one OK button and no action, used for livestream messages and
     * application errors.
     */
    private fun showMessageDialog(message: String) {
        AlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Picks the confirmation or call-the-studio dialog from the program type and cancellability;
     * program types other than appointment, class and enrollment fall to the empty branch and
     * nothing is shown.
     */
    private fun handleCancellability(cancellabilityStatusEntity: CancellabilityStatus, itemIndex: Int) {
        // This is a hard cast: the cancel action is expected to come only from Available rows,
        // and any other state at this index throws ClassCastException.
        val selectedVisit: VisitEntityPresentationState.Available =
            visitAdapter.getItem(itemIndex) as VisitEntityPresentationState.Available

        when (selectedVisit.visitEntity.programType) {
            ProgramType.APPOINTMENT -> {
                if (cancellabilityStatusEntity == CancellabilityStatus.Cancellable) {
                    showCancelConfirmation(
                        positiveButtonLabel = getString(R.string.cancel_booking),
                        message = getString(
                            R.string.appointment_cancel_confirmation_message,
                            selectedVisit.visitEntity.name
                        ),
                        visitEntityState = selectedVisit,
                        visitEntity = selectedVisit.visitEntity,
                        itemIndex = itemIndex,
                        isLate = false
                    )
                } else if (cancellabilityStatusEntity == CancellabilityStatus.LateCancellable) {
                    showCancelConfirmation(
                        positiveButtonLabel = getString(R.string.late_cancel_booking),
                        message = getString(R.string.class_late_cancel_message),
                        visitEntityState = selectedVisit,
                        visitEntity = selectedVisit.visitEntity,
                        itemIndex = itemIndex,
                        isLate = false
                    )
                } else if (cancellabilityStatusEntity == CancellabilityStatus.NotCancellable) {
                    showCallStudioDialog(selectedVisit.visitEntity.studio.phoneNumber)
                }
            }
            ProgramType.ENROLLMENT,
            ProgramType.CLASS -> {
                // For classes and enrollments the waitlist check comes before the cancellability
                // status, so a waitlisted visit always gets the leave-waitlist dialog whatever its
                // status.
                if (selectedVisit.visitEntity.isWaitlisted()) {
                    showCancelConfirmation(
                        positiveButtonLabel = getString(R.string.leave_waitlist),
                        message = getString(
                            R.string.class_remove_waitlist_warning_msg,
                            selectedVisit.visitEntity.name
                        ),
                        visitEntityState = selectedVisit,
                        visitEntity = selectedVisit.visitEntity,
                        itemIndex = itemIndex,
                        isLate = false
                    )
                } else if (cancellabilityStatusEntity == CancellabilityStatus.Cancellable) {
                    showCancelConfirmation(
                        positiveButtonLabel = getString(R.string.cancel_booking),
                        message = getString(
                            R.string.class_cancel_warning_msg,
                            selectedVisit.visitEntity.name
                        ),
                        visitEntityState = selectedVisit,
                        visitEntity = selectedVisit.visitEntity,
                        itemIndex = itemIndex,
                        isLate = false
                    )
                } else if (cancellabilityStatusEntity == CancellabilityStatus.LateCancellable) {
                    showCancelConfirmation(
                        positiveButtonLabel = getString(R.string.late_cancel_booking),
                        message = getString(R.string.class_late_cancel_message),
                        visitEntityState = selectedVisit,
                        visitEntity = selectedVisit.visitEntity,
                        itemIndex = itemIndex,
                        isLate = true
                    )
                } else if (cancellabilityStatusEntity == CancellabilityStatus.NotCancellable) {
                    showCallStudioDialog(selectedVisit.visitEntity.studio.phoneNumber)
                    // Only classes and enrollments log a failed event when cancellation is not
                    // possible; appointments just show the dialog.
                    logCancelEvent(CancelStatuses.failed, selectedVisit.visitEntity, false, "Cancel class error - Not cancellable")
                }
            }
            else -> {
            }
        }
    }

    /**
     * On confirmation it logs a started event for classes and enrollments, asks the view model to
     * cancel, and observes the returned LiveData until the first outcome arrives; dismissing the
     * dialog does nothing.
     */
    private fun showCancelConfirmation(
        positiveButtonLabel: String,
        message: String,
        visitEntityState: VisitEntityPresentationState.Available,
        visitEntity: EnrollmentVisit,
        itemIndex: Int,
        isLate: Boolean = false
    ) {
        // Returns without a dialog when the fragment is detached, since the builder needs a
        // context.
        val context = context ?: return
        AlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(positiveButtonLabel) { _, _ ->
                if (visitEntity.programType == ProgramType.ENROLLMENT || visitEntity.programType == ProgramType.CLASS) {
                    logCancelEvent(CancelStatuses.started, visitEntity, isLate, null)
                }
                val cancelLiveData: LiveData<Outcome<Boolean>> =
                    viewModel.cancelVisit(
                        visitEntity,
                        { visitAdapter.notifyItemChanged(itemIndex) }
                    )
                cancelLiveData.observe(
                    viewLifecycleOwner,
                    { viewState ->
                        when (viewState) {
                            is Outcome.Success -> {
                                // The list may have been reloaded since the dialog opened, so the
                                // visit's row is looked up again; a reload may have dropped it.
                                val index = (0 until visitAdapter.itemCount).indexOfFirst {
                                    visitAdapter.getItem(it)?.hasObjectId(visitEntity.id) == true
                                }
                                if (index >= 0) {
                                    // The adapter's data is changed before notifyItemRemoved so
                                    // the RecyclerView sees a count one lower, matching the
                                    // removal it is told about.
                                    visitAdapter.removeItem(index)
                                    visitAdapter.notifyItemRemoved(index)
                                }
                                if (visitEntity.programType == ProgramType.ENROLLMENT || visitEntity.programType == ProgramType.CLASS) {
                                    logCancelEvent(CancelStatuses.succeeded, visitEntity, isLate, null)
                                }
                            }
                            is Outcome.Failure -> {
                                // A ServiceException is replaced with the fixed not-allowed
                                // message wrapped in ApplicationException, so showError shows it
                                // in the plain message dialog rather than ErrorDisplay.
                                if (viewState.error is ServiceException) {
                                    showError(ApplicationException(getString(R.string.class_cancel_not_allowed)))
                                } else {
                                    showError(viewState.error)
                                }
                                if (visitEntity.programType == ProgramType.ENROLLMENT || visitEntity.programType == ProgramType.CLASS) {
                                    // The failure event records the program type and the raw error
                                    // message, even when the user saw the replaced message.
                                    logCancelEvent(CancelStatuses.failed, visitEntity, isLate, "Cancel ${visitEntity.programType.getName()} error - ${viewState.error.message}")
                                }
                            }
                        }
                        // Removing the observers after the first outcome makes this a one-shot
                        // observation, so any later value on this LiveData cannot remove another
                        // row or log again.
                        cancelLiveData.removeObservers(this.viewLifecycleOwner)
                    }
                )
            }
            .setNegativeButton(R.string.dismiss, null)
            .show()
    }

    /**
     * ACTION_DIAL opens the dialer with the studio number filled in; the user still places the
     * call.
     */
    private fun showCallStudioDialog(phoneNumber: String) {
        val context = context ?: return
        AlertDialogBuilder(context)
            .setMessage(getString(R.string.cannot_cancel_message, phoneNumber))
            .setPositiveButton(R.string.call_menu_title) { _, _ ->
                val intent = Intent().apply {
                    action = Intent.ACTION_DIAL
                    data = Uri.parse("tel: $phoneNumber")
                }
                startActivity(intent)
            }
            .setNegativeButton(R.string.dismiss, null)
            .show()
    }

    /**
     * An explicit state wins over the index; the deep-link path passes a state with a null index,
     * so a review made there triggers no row refresh. Missing rows and rows that are not Available
     * return without a dialog.
     */
    private fun showRateReviewDialog(visitEntityState: VisitEntityPresentationState? = null, index: Int? = null) {
        val visit = visitEntityState ?: index?.let { visitAdapter.getItem(it) } ?: return
        val selectedVisit = visit as? VisitEntityPresentationState.Available ?: return
        val rateReviewDialog = RateReviewDialog.newInstance(
            selectedVisit.visitEntity,
            ((selectedVisit.visitEntity.reviewState as? ReviewState.Reviewable)?.review)
        )
        rateReviewDialog.setReviewListener {
            if (index != null) {
                visitAdapter.notifyItemChanged(index)
            }
        }
        activity?.supportFragmentManager?.let { fragmentManager ->
            rateReviewDialog.show(fragmentManager, "RateReviewDialog")
        }
    }

    /**
     * Every error is logged first; ApplicationException messages go to the plain dialog (an empty
     * message if null) and all other errors go to ErrorDisplay with the current activity.
     */
    private fun showError(error: Throwable) {
        Logger.error(error, "Something went wrong")
        when (error) {
            is ApplicationException -> {
                showMessageDialog(error.message ?: "")
            }
            else -> {
                ErrorDisplay.show(activity, error)
            }
        }
    }
}
