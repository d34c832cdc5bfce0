/*
 * Robolectric tests of the schedule in BottomNavigationActivity against a StubServer, checking
 * each visit kind's action, confirmation dialog, server effect and logged breadcrumb. Helpers
 * launch the activity and wait for the list, find a row by its title, click its button and confirm
 * the newest alert. Another helper reaches into the server's live visit data for user 1 to change
 * a visit between loads. Every wait goes through waitFor, which fails the test with "timed out" if
 * its condition never holds.
 */
package com.weldaza.fma

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import signin.Account
import signin.UserSession

/**
 * The h2000dp qualifier gives a screen tall enough for the RecyclerView to lay out every row at
 * once. row searches only attached children, so an off-screen row would not be found.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ScheduleTest {
    /**
     * JUnit makes a new instance per test, so each test gets a server on a fresh copy of
     * data.json. The server is stopped afterwards, which frees its fixed port for the next test.
     */
    private val server = StubServer().start()
    private lateinit var activity: BottomNavigationActivity

    @After
    fun stop() = server.stop()

    /**
     * setup runs the activity through create, start and resume. Waiting for shown, by default a
     * visit title, means the schedule has loaded before the test goes on.
     */
    private fun launch(uri: String? = null, shown: String = "Live Mat Flow") {
        val intent = Intent(getApplicationContext(), BottomNavigationActivity::class.java).setData(uri?.let(Uri::parse))
        activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        waitFor { shown in texts(activity.window.decorView) }
    }

    private fun row(name: String): View {
        val list = activity.requireViewById<RecyclerView>(R.id.scheduleList)
        // Searches only the list's attached children; first throws NoSuchElementException when no
        // row has that title.
        return (0 until list.childCount).map(list::getChildAt).first { it.requireViewById<TextView>(R.id.title).text == name }
    }

    private fun click(name: String, button: Int = R.id.action) {
        row(name).requireViewById<Button>(button).performClick()
        // A condition that holds at once just idles the main looper once, running whatever the
        // click posted, such as a dialog.
        waitFor { true }
    }

    /**
     * Taps the positive button of the newest alert, then waits until until holds; this is how
     * tests wait out the server round trip.
     */
    private fun confirm(until: () -> Boolean) {
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        waitFor(until)
    }

    /**
     * Returns the live object inside the server's data, so a put here changes what the next
     * request sees.
     */
    private fun visit(id: Long) = server.data.getJSONObject("visits").getJSONArray("1").let { visits ->
        (0 until visits.length()).map(visits::getJSONObject).first { it.getLong("id") == id }
    }

    /**
     * Depth-first search returning the first view of type, the view itself included, or null.
     */
    private fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    @Test
    fun cancellingRemovesTheRow() {
        launch()
        click("Reformer Flow")
        assertEquals("Cancel your booking for Reformer Flow?", dialogMessage())
        // The row must vanish from the screen, and the last recorded breadcrumb must carry the
        // succeeded status.
        confirm { "Reformer Flow" !in texts(activity.window.decorView) }
        assertEquals("succeeded", NewRelicLog.breadcrumbs.last().second["status"])
    }

    @Test
    fun eachKindOfVisitGetsItsConfirmation() {
        launch()
        // Rows are clicked without closing earlier dialogs; latestDialog reads the newest one each
        // time.
        click("Core Mat")
        assertEquals("The cancellation window has passed; a late cancel fee may apply." to "Late cancel",
            dialogMessage() to latestDialog().getButton(BUTTON_POSITIVE).text)
        click("Barre Pilates")
        assertEquals("Leave the waitlist for Barre Pilates?", dialogMessage())
        click("Physio Assessment")
        assertEquals("This visit can't be cancelled in the app. Call the studio at 02 5550 9876.", dialogMessage())
        // Confirming the not-cancellable visit is expected to start a dial intent rather than a
        // cancel.
        confirm { true }
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun refusedCancelShowsNotAllowed() {
        launch()
        // Changed only on the server after the list loaded, so the app still offers a cancel. The
        // server's 409 refusal must then surface as the not-allowed message and a failed
        // breadcrumb.
        visit(12).put("cancel", "NotCancellable")
        click("Reformer Flow")
        confirm { dialogMessage() == "This booking can't be cancelled." }
        assertEquals("failed", NewRelicLog.breadcrumbs.last().second["status"])
    }

    @Test
    fun reviewIsSentAndShownInTheRow() {
        launch()
        click("Reformer Basics", R.id.action)
        val dialog = (activity.supportFragmentManager.findFragmentByTag("RateReviewDialog") as DialogFragment).dialog!!
        // Sets the review dialog's first RatingBar and EditText directly before confirming; the
        // rating 5 is expected to show as five stars.
        dialog.window!!.decorView.find(RatingBar::class.java)!!.rating = 5f
        dialog.window!!.decorView.find(EditText::class.java)!!.setText("Lovely")
        // Joining makes in a substring test, so the stars and the text must sit together in one
        // view, possibly among other text.
        confirm { "★★★★★ Lovely" in texts(row("Reformer Basics")).joinToString("\n") }
        // Checks that the review reached the server's data, not just the screen.
        assertEquals("Lovely", visit(16).getJSONObject("review").getString("text"))
    }

    @Test
    fun deepLinkOpensTheReviewOfItsVisit() {
        // The link's objectId names visit 16; the test passes once the review dialog fragment is
        // added.
        launch("corephysiopilates://schedule?objectId=16")
        waitFor { activity.supportFragmentManager.findFragmentByTag("RateReviewDialog") != null }
    }

    @Test
    fun livestreamOpensInACustomTabOnlyWhileOn() {
        launch()
        click("Live Mat Flow")
        assertEquals(Uri.parse("https://live.example.com/mat-flow"), shadowOf(activity).nextStartedActivity.data)
        // 3_600_000 ms is one hour, so the stream now starts an hour ahead. Each relaunch builds a
        // new activity that loads the edited times.
        visit(18).put("start", System.currentTimeMillis() + 3_600_000)
        launch()
        click("Live Mat Flow")
        assertEquals("This livestream hasn't started yet.", dialogMessage())
        // A start two hours ago and an end one second ago put the whole stream in the past.
        visit(18).put("start", System.currentTimeMillis() - 7_200_000).put("end", System.currentTimeMillis() - 1000)
        launch()
        click("Live Mat Flow")
        assertEquals("This livestream has ended.", dialogMessage())
    }

    @Test
    fun rowsOpenTheirLinksAndMetrics() {
        launch()
        // Taps the row itself, not its button. The test expects an unbooked visit to link to
        // booking with its id, and a booked one to its visit page.
        row("Open Reformer").performClick()
        assertEquals(Uri.parse("corephysiopilates://book?visitId=11"), shadowOf(activity).nextStartedActivity.data)
        row("Reformer Flow").performClick()
        assertEquals(Uri.parse("corephysiopilates://visits/12"), shadowOf(activity).nextStartedActivity.data)
        click("Strength Circuit", R.id.metrics)
        waitFor { "Average heart rate 128 bpm, 410 kcal" in texts(activity.window.decorView).joinToString("\n") }
    }

    @Test
    fun userChangeReloadsAndEmptyScheduleSelectsBook() {
        launch()
        val session = GlobalContext.get().get<UserSession>()
        // The session comes from Koin's global container; changing selectedUser must reload the
        // list for that account.
        session.selectedUser.value = Account(2, "Sam Chen")
        waitFor { "Kids Pilates" in texts(activity.window.decorView) }
        session.selectedUser.value = Account(3, "Mia Chen")
        waitFor { "No upcoming visits" in texts(activity.window.decorView) }
        // The empty state is found like a visit row, by its title and action button; its action
        // must switch the bottom navigation to the book tab.
        click("No upcoming visits")
        assertEquals(R.id.book_nav, activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun loadErrorShowsTheErrorDisplay() {
        // With the server stopped before launch nothing answers, so the launch waits for the text
        // Schedule instead of a visit title.
        server.stop()
        launch(shown = "Schedule")
        // runCatching absorbs the failures of reading a dialog before one exists, so polling
        // continues until the no-network message appears.
        waitFor { runCatching { dialogMessage() }.getOrNull() == "No internet connection." }
    }
}
