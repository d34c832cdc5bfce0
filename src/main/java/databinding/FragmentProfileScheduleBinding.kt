/*
 * Finds the schedule list and its swipe-to-refresh container in an already inflated view;
 * requireViewById throws at bind time if either id is missing.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.weldaza.corephysiopilates.R

/** The binding of layout fragment_profile_schedule. */
class FragmentProfileScheduleBinding(val root: View) {
    val scheduleList: RecyclerView = root.requireViewById(R.id.scheduleList)
    val swipeRefresh: SwipeRefreshLayout = root.requireViewById(R.id.swipeRefresh)

    companion object {
        fun bind(view: View) = FragmentProfileScheduleBinding(view)
    }
}
