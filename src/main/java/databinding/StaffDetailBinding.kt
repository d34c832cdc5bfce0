/*
 * Finds the staff detail layout's views once, when the binding is created. It then ties them to
 * the view model's LiveData: name, bio, loading indicator, empty screen and its message, plus the
 * Retry button, which reports to the empty screen's view model.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.feature.staff.StaffDetailViewModel

/** The binding of layout staff_detail: once both [viewModel] and [lifecycleOwner] are set, the views follow the view model. */
class StaffDetailBinding(val root: View) {
    class IncludeToolbar(val toolbar: Toolbar)

    val includeToolbar = IncludeToolbar(root.requireViewById(R.id.toolbar))
    val composeView: ComposeView = root.requireViewById(R.id.composeView)
    private val fullName: TextView = root.requireViewById(R.id.fullName)
    private val bio: TextView = root.requireViewById(R.id.bio)
    private val loading: View = root.requireViewById(R.id.loading)
    private val emptyScreen: View = root.requireViewById(R.id.emptyScreen)
    private val emptyMessage: TextView = root.requireViewById(R.id.emptyMessage)

    /**
     * Assigning either property reruns bind. bind does nothing until both are set, and it
     * registers a fresh set of observers each time both are present.
     */
    var viewModel: StaffDetailViewModel? = null
        set(value) { field = value; bind() }
    var lifecycleOwner: LifecycleOwner? = null
        set(value) { field = value; bind() }

    private fun bind() {
        val vm = viewModel ?: return
        val owner = lifecycleOwner ?: return
        vm.fullName.observe(owner) { fullName.text = it }
        vm.bio.observe(owner) { bio.text = it }
        vm.isLoading.observe(owner) { loading.isVisible = it }
        vm.showEmptyError.observe(owner) { emptyScreen.isVisible = it }
        // messageRes is a string resource id, so setText resolves it.
        vm.emptyScreenViewModel.config.observe(owner) { emptyMessage.setText(it.messageRes) }
        root.requireViewById<Button>(R.id.retry).setOnClickListener { vm.emptyScreenViewModel.onRetryClick() }
    }

    companion object {
        /**
         * Inflated with no parent, so the root's layout parameters from XML are not applied until
         * the caller attaches it.
         */
        fun inflate(inflater: LayoutInflater) = StaffDetailBinding(inflater.inflate(R.layout.staff_detail, null, false))
    }
}
