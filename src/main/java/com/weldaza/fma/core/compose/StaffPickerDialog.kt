/*
 * Shows a dialog for choosing staff members from state.staff, with an all-staff row above one
 * checkbox row per member. Checkbox flags live in checkedList, indexed in parallel with
 * state.staff. The all-staff toggle writes every flag, and each member toggle recomputes the
 * all-staff flag. Applying turns the flags back into Staff objects and passes them to
 * onStaffSelected, where an empty list stands for every member. Every closing path calls onDismiss
 * and then state.reset().
 */
package com.weldaza.fma.core.compose

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.compose.theme.AppColors
import model.Staff

@Composable
fun StaffPickerDialog(
    modifier: Modifier = Modifier,
    state: StaffPickerState,
    onStaffSelected: (List<Staff>) -> Unit,
    onDismiss: () -> Unit = {}
) {

    val context = LocalContext.current

    // An empty selection is treated as everyone, so the dialog opens with all rows checked. This
    // mirrors the apply step, which reports a full selection as an empty list.
    val showAllItemsAsSelected = state.selectedStaff.isEmpty()
    val allStaffCheckedState = remember { mutableStateOf(showAllItemsAsSelected) }
    val checkedList = remember {
        // One flag per position in state.staff, so index i here always refers to state.staff[i]. A
        // member counts as checked when everything is shown as selected or when selectedStaff
        // contains it.
        state.staff.indices.map { index -> showAllItemsAsSelected || state.selectedStaff.contains(state.staff[index]) }
    }.toMutableList()

    AlertDialog(
        onDismissRequest = {
            onDismiss()
            state.reset()
        },

        confirmButton = {
            TextButton(
                onClick = {
                    val selected = mutableListOf<Staff>()
                    checkedList.forEachIndexed { i: Int, isChecked: Boolean ->
                        if (isChecked) {
                            selected.add(state.staff[i])
                        }
                    }

                    if (selected.size == 0) {
                        // With no box checked nothing is reported and the dialog stays open; a
                        // toast asks the user to pick someone.
                        Toast.makeText(
                            context,
                            R.string.please_select_item,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // if selected == all items
                        onStaffSelected(if (selected.size == state.staff.size) listOf() else selected)
                        // After reporting, the caller is told to close and the picker state is
                        // cleared. For example, selecting all 3 of 3 members reports listOf(),
                        // while selecting 2 of 3 reports those 2 in staff order.
                        onDismiss()
                        state.reset()
                    }
                }

            ) {
                Text(
                    text = stringResource(R.string.apply),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colors.primary
                )
            }

        },

        dismissButton = {
            TextButton(
                onClick = {
                    onDismiss()
                    state.reset()
                }
            ) {
                Text(
                    text = stringResource(R.string.cancel),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colors.primary
                )
            }
        },

        title = {
            Text(
                text = stringResource(R.string.select_staff_title),
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                color = MaterialTheme.colors.primary
            )
        },

        text = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                StaffPickerListItem(
                    itemTitle = stringResource(R.string.all_staff),
                    checkedState = allStaffCheckedState.value,
                ) {
                    // Flipping the all-staff row copies its new value into every member flag, so
                    // turning it on checks all rows and turning it off clears them all.
                    allStaffCheckedState.value = !allStaffCheckedState.value
                    checkedList.forEachIndexed { index, _ ->
                        checkedList[index] = allStaffCheckedState.value
                    }
                }

                // Keying the list on the all-staff value rebuilds every member row when that value
                // changes. Each row's remembered checkbox state is then created again from the
                // updated checkedList.
                key(allStaffCheckedState.value) {
                    LazyColumn(
                        modifier = Modifier,
                    ) {
                        // WrappedItem carries the position alongside the name so a row can read
                        // and write checkedList by index.
                        items(
                            items = state.staff.mapIndexed { i: Int, staff: Staff ->
                                WrappedItem(
                                    index = i,
                                    label = staff.name
                                )
                            }
                        ) {
                            StaffPickerListItem(
                                itemTitle = it.label,
                                checkedState = checkedList[it.index],
                            ) {
                                checkedList[it.index] = !checkedList[it.index]
                                // The all-staff row follows the member rows and is checked only
                                // when every flag is true, for example after ticking the last
                                // unchecked member. Because that changes the key above, the member
                                // rows are rebuilt too.
                                allStaffCheckedState.value = checkedList.all { it }
                            }
                        }
                    }
                }
            }
        },
        modifier = modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colors.surface
    )

}

@Composable
private fun StaffPickerListItem(
    itemTitle: String,
    checkedState: Boolean,
    onCheckedChanged: () -> Unit,
) {

    // The row keeps its own checked value, seeded once from checkedState. Later changes to
    // checkedState reach it only when the row is created anew, as the key block does.
    val localCheckedState = remember { mutableStateOf(checkedState) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Tapping anywhere on the row flips the local value and notifies the caller, the
                // same as the checkbox's own callback.
                localCheckedState.value = !localCheckedState.value
                onCheckedChanged()
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = itemTitle,
                modifier = Modifier.align(Alignment.CenterStart)
            )

            // Label and checkbox share one full-width Box, pinned to opposite ends, so the name
            // sits at the start and the checkbox at the end.
            Checkbox(
                checked = localCheckedState.value,
                onCheckedChange = {
                    localCheckedState.value = it
                    onCheckedChanged()
                },
                modifier = Modifier.align(Alignment.CenterEnd),
                colors = CheckboxDefaults.colors(
                    checkedColor = AppColors.primary(),
                    uncheckedColor = AppColors.primary(),
                    checkmarkColor = AppColors.onPrimary(),
                    disabledColor = AppColors.disabled(),
                    disabledIndeterminateColor = AppColors.disabled()
                )
            )
        }
    }

}
