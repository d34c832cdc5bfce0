/*
 * A staff member's numeric id and display name; equality compares both.
 */
package model

data class Staff(val id: Long, val name: String)
