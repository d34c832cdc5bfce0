package com.weldaza.fma

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until [done] holds, while the stub server answers on its own threads. */
fun waitFor(done: () -> Boolean) {
    // 200 rounds of 25 ms sleep, about five seconds, before failing.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

/** The texts shown below [view], in order. */
fun texts(view: View): List<String> = when {
    // Hidden views and everything below them give no text.
    !view.isShown -> listOf()
    view is TextView -> listOf(view.text.toString().trim())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}

/**
 * Throws when no dialog was shown or the latest one is not an AlertDialog.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun dialogMessage() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
