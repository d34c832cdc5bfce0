package items

import model.Location

/** A location row; [distance] is already in the unit of the default locale, or empty when unknown. */
data class LocationListItem(val location: Location, val distance: String = "")
