package com.weldaza.fma.feature.staff

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/**
 * This class handles just the display and navigation between different fragments related to
 * staff functions.
 */
class StaffActivity : BmaAppCompatActivity() {
    /**
     * The staff graph is set from code, not the layout, so the activity's intent extras become the
     * start destination's arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff)
        (supportFragmentManager.findFragmentById(R.id.staffNavHostFragment) as NavHostFragment)
            .navController.setGraph(R.navigation.staff_nav, intent.extras)
    }

}
