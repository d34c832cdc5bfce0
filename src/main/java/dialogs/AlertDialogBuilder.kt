/*
 * Subclasses AppCompat's AlertDialog.Builder without changes, so callers get the standard builder.
 */
package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

class AlertDialogBuilder(context: Context) : AlertDialog.Builder(context)
