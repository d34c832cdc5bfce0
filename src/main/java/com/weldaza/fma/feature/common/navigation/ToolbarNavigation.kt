package com.weldaza.fma.feature.common.navigation

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController

/** A back arrow that goes up in the graph, or closes the activity at the graph's start. */
fun Toolbar.setUpNavigation(navController: NavController, activity: Activity?) {
    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener {
        // navigateUp is false at the graph's start. With a null activity that tap does nothing.
        if (!navController.navigateUp()) activity?.finish()
    }
}
