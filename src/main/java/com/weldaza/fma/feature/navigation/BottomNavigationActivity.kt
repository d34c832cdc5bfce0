package com.weldaza.fma.feature.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.profile.ProfileScheduleFragment

/** The app's start: the schedule, with the bottom navigation's Book and Schedule tabs. */
class BottomNavigationActivity : BmaAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The NavHostFragment comes from this layout, so setGraph can only follow setContentView.
        setContentView(R.layout.activity_bottom_navigation)
        // A deep link's objectId reaches the schedule as its start argument.
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
            .setGraph(R.navigation.main_nav, ProfileScheduleFragment.createFragment(intent.data).arguments)
    }

    companion object {
        /**
         * The uri travels as the intent's data. No NEW_TASK flag is set, so the context should be
         * an Activity.
         */
        fun openDeepLink(context: Context, uri: Uri) =
            context.startActivity(Intent(context, BottomNavigationActivity::class.java).setData(uri))
    }
}
