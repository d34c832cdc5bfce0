package com.weldaza.fma.feature.familyaccounts.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import signin.Account
import signin.UserSession

/**
 * Reads the shared UserSession, so every holder sees the same selection.
 */
class UserViewModel(private val session: UserSession) : ViewModel() {
    /** The family member whose schedule is shown. */
    fun selectedUser(): LiveData<Account> = session.selectedUser
}
