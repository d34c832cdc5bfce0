/*
 * Robolectric tests of Compose screens and helpers: the staff picker's apply, validation and
 * cancel paths, the location row's distance unit and callbacks, and the string chosen for the
 * review-helpful prompt. Each picker test drives a StaffPickerState through pick, which records
 * every list the dialog hands back. The assertions then read both that list and the state's isOpen
 * flag.
 */
package com.weldaza.fma

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.compose.StaffPickerDialog
import com.weldaza.fma.core.compose.StaffPickerState
import com.weldaza.fma.core.domain.UserRelationToReviewEntity
import com.weldaza.fma.feature.location.LocationPickerListItem
import com.weldaza.fma.feature.reviews.presentation.RatingHelpfulQueryText
import items.LocationListItem
import model.Location
import model.Staff
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ComposeJobsTest {
    @get:Rule
    val compose = createComposeRule()

    private val staff = listOf(Staff(1, "Maya"), Staff(2, "Tom"), Staff(3, "Lena"))

    /**
     * Opens the state before composing and shows the dialog only while isOpen holds. Setting
     * isOpen to false removes the dialog, and setting it true again brings it back.
     */
    private fun pick(state: StaffPickerState): MutableList<List<Staff>> {
        val results = mutableListOf<List<Staff>>()
        state.isOpen = true
        compose.setContent { if (state.isOpen) StaffPickerDialog(state = state, onStaffSelected = { results.add(it) }) }
        return results
    }

    @Test
    fun applyGivesTheTickedStaffOrEmptyForEveryone() {
        val state = StaffPickerState(staff)
        val results = pick(state)
        // From the fresh state, tapping All staff leaves nothing ticked. Apply must then refuse
        // with a toast, report nothing and stay open.
        compose.onNodeWithText("All staff").performClick()
        compose.onNodeWithText("Apply").performClick()
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast())
        assertTrue(results.isEmpty() && state.isOpen)
        compose.onNodeWithText("Tom").performClick()
        compose.onNodeWithText("Apply").performClick()
        assertEquals(listOf(listOf(Staff(2, "Tom"))), results)
        // Lets the closing Apply settle before isOpen is set again, so the dialog is recomposed
        // from the closed state.
        compose.waitForIdle()
        state.isOpen = true
        compose.onNodeWithText("Apply").performClick()
        // After reopening, Apply with nothing changed returns an empty list, which the test name
        // reads as everyone, and closes the dialog.
        assertEquals(listOf<Staff>(), results.last())
        assertFalse(state.isOpen)
    }

    @Test
    fun startsFromTheSelectionAndCancelCloses() {
        val state = StaffPickerState(staff, listOf(Staff(3, "Lena")))
        val results = pick(state)
        compose.onNodeWithText("Maya").performClick()
        compose.onNodeWithText("Apply").performClick()
        // The result follows the staff list's order, not the order of ticking: Lena was
        // preselected and Maya ticked later, yet Maya comes first.
        assertEquals(listOf(Staff(1, "Maya"), Staff(3, "Lena")), results.last())
        state.isOpen = true
        compose.onNodeWithText("Cancel").performClick()
        assertFalse(state.isOpen)
    }

    @Test
    fun locationRowShowsDistanceInLocaleUnitAndCallsBack() {
        val location = Location("Surry Hills", "12 Crown St", isFavorite = true)
        val clicks = mutableListOf<String>()
        // Sets the process-wide default locale, which the test expects to pick the unit. The
        // distance string passes through as given, so "2.5" shows as "2.5 mi near you".
        Locale.setDefault(Locale.US)
        compose.setContent {
            LocationPickerListItem(LocationListItem(location, "2.5"), { l, _ -> clicks.add("favorite " + l.name) }) { l, _ ->
                clicks.add("sign in " + l.name)
            }
        }
        compose.onNodeWithText("12 Crown St").assertIsDisplayed()
        compose.onNodeWithText("2.5 mi near you").assertIsDisplayed()
        compose.onNodeWithText("Sign in").performClick()
        // Expects the second clickable node to be the favorite control; the recorded order of
        // clicks shows which callback each tap reached.
        compose.onAllNodes(hasClickAction())[1].performClick()
        assertEquals(listOf("sign in Surry Hills", "favorite Surry Hills"), clicks)
    }

    @Test
    fun metricLocaleShowsKilometres() {
        Locale.setDefault(Locale.GERMANY)
        // Both callbacks are left at their defaults here; under a German locale the same bare
        // number is expected with km.
        compose.setContent { LocationPickerListItem(LocationListItem(Location("Newtown", "1 King St"), "4")) }
        assertEquals(1, compose.onAllNodesWithText("4 km near you").fetchSemanticsNodes().size)
    }

    @Test
    fun helpfulQueryThanksOnlyForVotes() {
        // A plain function call, so no composed content is needed: either vote gives the thanks
        // string and no vote gives the question.
        assertEquals(R.string.feedback_thanks, RatingHelpfulQueryText(UserRelationToReviewEntity.UpVote))
        assertEquals(R.string.feedback_thanks, RatingHelpfulQueryText(UserRelationToReviewEntity.DownVote))
        assertEquals(R.string.rating_helpful_query, RatingHelpfulQueryText(UserRelationToReviewEntity.NoVote))
    }
}
