/*
 * Staff display data: first name, full name, styled bio text and an optional picture URL.
 */
package entity

import android.text.Spanned

data class StaffEntity(val name: String, val fullName: String, val bio: Spanned, val imageUrl: String?)
