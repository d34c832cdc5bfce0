package browser

import android.content.Context
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.weldaza.corephysiopilates.R

/** Gives the tab the app's colour. */
fun CustomTabsIntent.Builder.branded(context: Context): CustomTabsIntent.Builder = setDefaultColorSchemeParams(
    CustomTabColorSchemeParams.Builder().setToolbarColor(ContextCompat.getColor(context, R.color.brand)).build()
)
