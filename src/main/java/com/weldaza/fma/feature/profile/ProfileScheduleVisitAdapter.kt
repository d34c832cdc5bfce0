/*
 * Shows schedule rows in a RecyclerView from its own copy of the list, binding each row's title,
 * details, action button and metrics button. Clicks go to listeners the screen installs with
 * setListeners, and until then they do nothing. clear and addAll redraw the whole list.
 */
package com.weldaza.fma.feature.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.feature.profile.presentation.ReviewState
import com.weldaza.fma.feature.profile.presentation.ScheduleEmptyState
import com.weldaza.fma.feature.profile.presentation.VisitDetailsUiModel
import com.weldaza.fma.feature.profile.presentation.VisitEntityPresentationState
import entity.CancellabilityStatus
import entity.EnrollmentVisit
import visitaction.ScheduleAction
import visits.isWaitlisted

/** The schedule's rows: each visit with the button of its action, or the empty-schedule row. */
class ProfileScheduleVisitAdapter(
    private val context: Context,
    items: List<VisitEntityPresentationState>,
) : RecyclerView.Adapter<ProfileScheduleVisitAdapter.Holder>() {
    private val items = items.toMutableList()
    private var visitClickListener: (EnrollmentVisit) -> Unit = {}
    private var visitActionClickListener: (ScheduleAction, Int) -> Unit = { _, _ -> }
    private var exploreActionClickListener: (ScheduleEmptyState) -> Unit = {}
    private var viewMetricsClickListener: (VisitDetailsUiModel) -> Unit = {}

    /**
     * Looks up the four views once per inflated row; requireViewById throws if item_visit lacks
     * one of them.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.requireViewById(R.id.title)
        val details: TextView = view.requireViewById(R.id.details)
        val action: Button = view.requireViewById(R.id.action)
        val metrics: Button = view.requireViewById(R.id.metrics)
    }

    fun setListeners(
        visitClickListener: (EnrollmentVisit) -> Unit,
        visitActionClickListener: (ScheduleAction, Int) -> Unit,
        exploreActionClickListener: (ScheduleEmptyState) -> Unit,
        viewMetricsClickListener: (VisitDetailsUiModel) -> Unit,
    ) {
        this.visitClickListener = visitClickListener
        this.visitActionClickListener = visitActionClickListener
        this.exploreActionClickListener = exploreActionClickListener
        this.viewMetricsClickListener = viewMetricsClickListener
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addAll(newItems: List<VisitEntityPresentationState>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItem(position: Int): VisitEntityPresentationState? = items.getOrNull(position)

    /**
     * Does not notify the adapter, so the caller has to send the matching notification.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_visit, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Each branch sets the title, the action text, the visibility of details, action and
        // metrics, and the row and button listeners, so a recycled holder keeps nothing from its
        // previous row.
        when (val item = items[position]) {
            is VisitEntityPresentationState.Available -> {
                val visit = item.visitEntity
                // Only a Reviewable state with a stored review adds a line: rating 3 with text
                // "Great" shows as "★★★ Great".
                val review = (visit.reviewState as? ReviewState.Reviewable)?.review
                holder.title.text = visit.name
                holder.details.text = with(item.details) {
                    listOfNotNull("$date $time", staffName, locationName, review?.let { "★".repeat(it.rating) + " " + it.text })
                        .joinToString("\n")
                }
                holder.details.isVisible = true
                // Hidden for NoScheduleAction, though its label is still set.
                holder.action.isVisible = item.action != ScheduleAction.NoScheduleAction
                holder.action.text = context.getString(actionLabel(item.action, visit))
                // The position is read at click time, so it reflects moves since binding; it is -1
                // if the row has been removed.
                holder.action.setOnClickListener { visitActionClickListener(item.action, holder.bindingAdapterPosition) }
                holder.metrics.isVisible = item.details.metrics != null
                holder.metrics.setOnClickListener { viewMetricsClickListener(item.details) }
                holder.itemView.setOnClickListener { visitClickListener(visit) }
            }
            is VisitEntityPresentationState.Empty -> {
                holder.title.setText(R.string.no_visits)
                holder.details.isVisible = false
                // Only EmptyScheduleButton shows the book-a-class button.
                holder.action.isVisible = item.state != ScheduleEmptyState.NoAction
                holder.action.setText(R.string.book_a_class)
                holder.action.setOnClickListener { exploreActionClickListener(item.state) }
                holder.metrics.isVisible = false
                // Clears any listener a recycled visit row may have left.
                holder.itemView.setOnClickListener(null)
            }
        }
    }

    /**
     * A waitlisted visit reads "leave waitlist" even when it is late-cancellable. Livestreams read
     * "join", and every other action, including the context action, gets the review label.
     */
    private fun actionLabel(action: ScheduleAction, visit: EnrollmentVisit) = when (action) {
        is ScheduleAction.CancelScheduleAction -> when {
            visit.isWaitlisted() -> R.string.leave_waitlist
            action.cancellabilityStatus == CancellabilityStatus.LateCancellable -> R.string.late_cancel_booking
            else -> R.string.cancel_booking
        }
        is ScheduleAction.LivestreamAction -> R.string.join_livestream
        else -> R.string.review
    }
}
