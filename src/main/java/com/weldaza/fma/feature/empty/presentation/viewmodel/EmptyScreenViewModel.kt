/*
 * Holds the empty screen's message config and Retry click as LiveData. showNoNetwork and showError
 * post from any thread, while onRetryClick sets the value directly and so must run on the main
 * thread.
 */
package com.weldaza.fma.feature.empty.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldaza.corephysiopilates.R
import emptystate.EmptyStateConfig

/** What the empty screen shows, and its Retry button. */
class EmptyScreenViewModel {
    val config = MutableLiveData<EmptyStateConfig>()
    private val retryClicked = MutableLiveData(false)

    fun retry(): LiveData<Boolean> = retryClicked

    fun onRetryClick() = retryClicked.setValue(true)

    fun showNoNetwork() = config.postValue(EmptyStateConfig(R.string.no_network, showIconImages = true))

    fun showError(config: EmptyStateConfig) = this.config.postValue(config)
}
