/*
 * A studio location with a name, a street address and a favorite flag that is off by default.
 */
package model

data class Location(val name: String, val address: String, val isFavorite: Boolean = false)
