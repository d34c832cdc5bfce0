package com.weldaza.fma.core.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import model.Staff

/**
 * The staff that [StaffPickerDialog] offers and the current choice (empty means everyone). The
 * caller shows the dialog while [isOpen]; [reset] ends the picking and closes it.
 */
class StaffPickerState(val staff: List<Staff>, var selectedStaff: List<Staff> = listOf()) {
    /**
     * Only isOpen is Compose state. Changing selectedStaff does not recompose anything.
     */
    var isOpen by mutableStateOf(false)

    /**
     * Closes the dialog and keeps selectedStaff as it is.
     */
    fun reset() {
        isOpen = false
    }
}

data class WrappedItem(val index: Int, val label: String)
