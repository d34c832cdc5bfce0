/*
 * Builds a five-star bar and a text field, prefilled from any existing review, and posts the
 * result for the selected user's visit. On success it writes the review into the visit's review
 * state before calling the listener; on failure it shows the error on the activity.
 */
package com.weldaza.fma.views.fragments.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.data.remote.ApiClient
import com.weldaza.fma.core.functional.ComposeResult
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.profile.presentation.ReviewState
import dialogs.AlertDialogBuilder
import entity.EnrollmentVisit
import entity.Review
import errors.ErrorDisplay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.inject
import signin.UserSession

/** A rating and a text for a visit, sent to the server; the listener runs once it is stored. */
class RateReviewDialog : DialogFragment() {
    private val api: ApiClient by inject()
    private val session: UserSession by inject()
    /**
     * Set only by newInstance; send returns without sending while visit is null.
     */
    private var visit: EnrollmentVisit? = null
    private var review: Review? = null
    private var reviewListener: () -> Unit = {}

    fun setReviewListener(listener: () -> Unit) {
        reviewListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val rating = RatingBar(context).apply {
            // Whole stars only, so toInt loses nothing; an untouched bar sends 0.
            numStars = 5
            stepSize = 1f
            // Prefills from the review given to newInstance, or starts at no stars.
            rating = review?.rating?.toFloat() ?: 0f
        }
        val text = EditText(context).apply {
            setText(review?.text)
            setHint(R.string.review_hint)
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(rating, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(text)
        }
        return AlertDialogBuilder(context).setTitle(visit?.name).setView(layout)
            .setPositiveButton(R.string.send_review) { _, _ -> send(Review(rating.rating.toInt(), text.text.toString())) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /**
     * For example, 4 stars and "Good" send {"rating":4,"text":"Good"}.
     */
    private fun send(newReview: Review) {
        val visit = visit ?: return
        // Taken while the click is handled and the dialog is still attached; the coroutine below
        // keeps this reference.
        val activity = requireActivity()
        val userId = session.selectedUser.value?.id
        val body = JSONObject().put("rating", newReview.rating).put("text", newReview.text)
        // The dialog is gone once a button is pressed, so the request lives with the activity.
        activity.lifecycleScope.launch {
            when (val result = SuspendComposeResult.from { api.post("users/$userId/visits/${visit.id}/review", body) }) {
                is ComposeResult.Success -> {
                    (visit.reviewState as? ReviewState.Reviewable)?.review = newReview
                    reviewListener()
                }
                is ComposeResult.Failure -> ErrorDisplay.show(activity, result.exception)
            }
        }
    }

    companion object {
        /**
         * Visit and review are kept in fields, not in the fragment's arguments.
         */
        fun newInstance(visit: EnrollmentVisit, review: Review?) = RateReviewDialog().apply {
            this.visit = visit
            this.review = review
        }
    }
}
