// Stand-in for the maker's domain library, which is not served: the kinds of bookable programs.
package com.mindbodyonline.domain

enum class ProgramType(private val displayName: String) {
    APPOINTMENT("appointment"), ENROLLMENT("enrollment"), CLASS("class");

    fun getName() = displayName
}
