/*
 * Wires the app's dependencies with Koin and starts Koin when the process's Application is
 * created, so anything injected afterwards resolves from appModule.
 */
package com.weldaza.fma

import android.app.Application
import com.weldaza.fma.core.data.remote.ApiClient
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.profile.ProfileScheduleViewModel
import com.weldaza.fma.feature.staff.StaffDetailViewModel
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import signin.UserSession

val appModule = module {
    // These are singletons: one request queue and one session are shared by every consumer,
    // including Avatar, which fetches the client from the global context.
    single { ApiClient(androidContext()) }
    single { UserSession() }
    // A factory, so each injection builds a new GetStaff around the shared client.
    factory { GetStaff(get()) }
    viewModel { StaffDetailViewModel(get()) }
    viewModel { ProfileScheduleViewModel(androidContext(), get(), get()) }
    viewModel { UserViewModel(get()) }
}

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // One Koin per process; a new Application in the same process (as under Robolectric) replaces it.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }
}
