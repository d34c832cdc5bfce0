package mapper

import android.text.Html
import entity.StaffEntity
import org.json.JSONObject

/** The staff member's picture, or an empty string when there is none. */
fun getImageUrl(staff: StaffEntity): String = staff.imageUrl.orEmpty()

/**
 * Missing firstName or lastName throws JSONException; a missing bio gives empty text; an empty
 * imageUrl becomes null.
 */
fun JSONObject.toStaffEntity() = StaffEntity(
    name = getString("firstName"),
    fullName = "${getString("firstName")} ${getString("lastName")}",
    bio = Html.fromHtml(optString("bio"), Html.FROM_HTML_MODE_COMPACT),
    imageUrl = optString("imageUrl").ifEmpty { null }
)
