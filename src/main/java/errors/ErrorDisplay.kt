/*
 * Shows any throwable as an alert message with one OK button that just dismisses it.
 */
package errors

import android.app.Activity
import com.android.volley.NoConnectionError
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import dialogs.AlertDialogBuilder

object ErrorDisplay {
    fun show(activity: Activity?, error: Throwable) {
        activity ?: return
        // Both no-network exception types map to no_network. Any other error uses its own message,
        // or the loading-error string when it has none.
        val message = if (error is NoNetworkException || error is NoConnectionError) {
            activity.getString(R.string.no_network)
        } else {
            error.message ?: activity.getString(R.string.class_detail_loading_error)
        }
        AlertDialogBuilder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
