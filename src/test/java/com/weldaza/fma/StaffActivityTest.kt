/*
 * Robolectric tests of StaffActivity opened for a staff id at site 5001 in region AU. They cover a
 * loaded profile with its screen-view breadcrumb and back button. They also cover a 404 that a
 * retry clears once the staff member is added to the server's data, and a launch with no server at
 * all.
 */
package com.weldaza.fma

import android.content.Intent
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.feature.staff.StaffActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class StaffActivityTest {
    /**
     * Nullable so the no-network test can run without a server; stop then does nothing.
     */
    private var server: StubServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    private fun launch(staffId: Long): StaffActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), StaffActivity::class.java)
            .putExtra("staffId", staffId).putExtra("siteId", "5001").putExtra("region", "AU")
        return Robolectric.buildActivity(StaffActivity::class.java, intent).setup().get()
    }

    private fun StaffActivity.texts() = texts(window.decorView)

    @Test
    fun showsTheStaffMemberAndBackCloses() {
        server = StubServer().start()
        val activity = launch(102)
        waitFor { "Tom Becker" in activity.texts() }
        assertTrue(activity.texts().containsAll(listOf("Staff", "Reformer specialist who loves slow, precise work on posture and core strength.")))
        // Equality with the last breadcrumb requires exactly these two attributes: the region
        // extra and the source name "fma".
        assertEquals(NewRelicLog.BreadcrumbType.SCREEN_VIEW to mapOf("region" to "AU", "source" to "fma"), NewRelicLog.breadcrumbs.last())
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it.contentDescription == "Back" }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownStaffShowsErrorAndRetryLoadsIt() {
        server = StubServer().start()
        val activity = launch(103)
        waitFor { "The details couldn't be loaded." in activity.texts() }
        // The server looks staff up on every request, so appending to its live data lets the retry
        // succeed without a restart.
        server!!.data.getJSONArray("staff").put(JSONObject("""{"siteId":"5001","id":103,"firstName":"Ana","lastName":"Silva","bio":"New"}"""))
        activity.requireViewById<Button>(R.id.retry).performClick()
        waitFor { "Ana Silva" in activity.texts() }
        // The error text must be gone once the retry has loaded the profile.
        assertFalse("The details couldn't be loaded." in activity.texts())
    }

    @Test
    fun unreachableServerShowsNoNetwork() {
        // No server is started, so the request cannot connect. texts reads only the activity's own
        // window, so the message is expected in its layout, not in a dialog.
        val activity = launch(101)
        waitFor { "No internet connection." in activity.texts() }
    }
}
