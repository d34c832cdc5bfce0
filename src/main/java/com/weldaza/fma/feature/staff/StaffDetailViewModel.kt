/*
 * Holds a staff member loaded through GetStaff and exposes it, with fields derived from it and
 * loading and error flags, as read-only LiveData for the staff detail screen. loadStaff raises the
 * loading flag, runs the use case in viewModelScope with its outcome wrapped as a ComposeResult,
 * then either publishes the staff and clears the error flag or points emptyScreenViewModel at a
 * no-network or generic error state. The loading flag is lowered after either outcome.
 */
package com.weldaza.fma.feature.staff

import android.text.Spanned
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.android.volley.NoConnectionError
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.functional.ComposeResult
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import emptystate.EmptyStateConfig
import entity.StaffEntity
import kotlinx.coroutines.launch
import mapper.getImageUrl

class StaffDetailViewModel(
    private val getStaff: GetStaff
) : ViewModel() {

    private val mutableStaff = MutableLiveData<StaffEntity>()
    val staff: LiveData<StaffEntity>
        get() = mutableStaff

    val emptyScreenViewModel = EmptyScreenViewModel()

    /**
     * Derived values are recomputed from each new staff value and have none until the first
     * successful load.
     */
    val fullName: LiveData<String> = mutableStaff.map { it.fullName }

    private val imageUrl: LiveData<String> = mutableStaff.map { getImageUrl(it) }

    val bio: LiveData<Spanned> = mutableStaff.map { it.bio }

    private val mutableLoading = MutableLiveData(false)

    /**
     * Mapping with the identity function exposes the private MutableLiveData only as a read-only
     * LiveData.
     */
    val isLoading: LiveData<Boolean> = mutableLoading.map { it }

    private val mutableShowEmptyError = MutableLiveData(false)

    val showEmptyError: LiveData<Boolean> = mutableShowEmptyError.map { it }

    fun loadStaff(staffId: Long, siteId: String) {
        // postValue hands the value over to the main thread, so the flag is set even when
        // loadStaff is called off the main thread.
        mutableLoading.postValue(true)
        viewModelScope.launch {
            when (
                val result =
                    SuspendComposeResult.from { getStaff(staffId, siteId) }
            ) {
                is ComposeResult.Success -> {
                    // Publishing the staff updates fullName and bio and the fragment's avatar
                    // observer.
                    mutableStaff.postValue(
                        result.value
                    )
                    mutableShowEmptyError.postValue(false)
                }
                is ComposeResult.Failure -> {
                    // Connectivity problems get their own empty screen; anything else shows a loading error
                    when (result.exception) {
                        is NoNetworkException, is NoConnectionError -> {
                            emptyScreenViewModel.showNoNetwork()
                        }
                        else -> {
                            emptyScreenViewModel.showError(
                                EmptyStateConfig(
                                    R.string.class_detail_loading_error,
                                    showIconImages = true
                                )
                            )
                        }
                    }
                    // The empty-error flag is set on every failure; a later successful retry
                    // clears it.
                    mutableShowEmptyError.postValue(true)
                }
            }
            // Placed after the when, so loading stops on success and on failure alike.
            mutableLoading.postValue(false)
        }


    }
}
