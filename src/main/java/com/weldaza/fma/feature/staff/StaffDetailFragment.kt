/*
 * Shows one staff member's details. onCreateView inflates the data-bound layout, logs a
 * screen-view breadcrumb for the region passed in the navigation arguments, and wires the
 * toolbar's back navigation. onViewCreated then asks StaffDetailViewModel to load the staff member
 * by the staffId and siteId arguments, loads again when the empty screen reports a retry, and
 * redraws the Compose avatar whenever a new staff value arrives. The binding exists only between
 * onCreateView and onDestroyView, so code outside that window must reach it through null-safe
 * calls.
 */
package com.weldaza.fma.feature.staff

import analytics.screenViewAttributes
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.feature.common.navigation.setUpNavigation
import com.weldaza.fma.views.fragments.FMAFragment
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog
import databinding.StaffDetailBinding
import logging.EventFactory
import logging.logBreadcrumb
import mapper.getImageUrl
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The purpose of this class is to handle the Layout and Viewing of a StaffMember.
 */
class StaffDetailFragment : FMAFragment() {

    /**
     * Nullable so it can be released in onDestroyView while the fragment instance itself outlives
     * its view.
     */
    private var binding: StaffDetailBinding? = null
    private val viewModel: StaffDetailViewModel by viewModel()
    private val navArgs: StaffDetailArgs by navArgs()

    private fun trackScreenView(region: String) {
        with(EventFactory) {
            logSource.logger.logBreadcrumb(
                NewRelicLog.BreadcrumbType.SCREEN_VIEW,
                screenViewAttributes(region),
                logSource
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StaffDetailBinding.inflate(inflater)
        // The region argument becomes the screen-view attributes passed to logBreadcrumb.
        trackScreenView(navArgs.region)
        binding!!.viewModel = viewModel
        // Using the view's lifecycle lets the layout's binding expressions observe the view
        // model's LiveData and stop when the view is destroyed.
        binding!!.lifecycleOwner = viewLifecycleOwner
        val toolbar = binding!!.includeToolbar.toolbar
        toolbar.setUpNavigation(findNavController(), activity)
        toolbar.setNavigationContentDescription(getString(R.string.back))
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding the destroyed view hierarchy
        // while it sits on the back stack; the next onCreateView builds a new one.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.includeToolbar?.toolbar?.title = context?.getString(R.string.staff)

        // Runs on every view creation, so returning to this fragment from the back stack fetches
        // the staff again.
        viewModel.loadStaff(navArgs.staffId, navArgs.siteId)
        // Only a true emission starts another load, and it reuses the same ids from the navigation
        // arguments.
        viewModel.emptyScreenViewModel.retry().observe(viewLifecycleOwner) { retryClicked ->
            if (retryClicked) viewModel.loadStaff(navArgs.staffId, navArgs.siteId)
        }
        // Each new staff value replaces the whole Compose content, so the avatar always shows the
        // most recently loaded member.
        viewModel.staff.observe(viewLifecycleOwner) { staff ->
            binding?.composeView?.setContent {
                Avatar(
                    imageUrl = getImageUrl(staff),
                    size = dimensionResource(R.dimen.staff_bio_profile_pic),
                    contentDescription = getString(R.string.profile_picture),
                    textColor = colorResource(id = R.color.pictureDefaultTextColor),
                    backgroundColor = colorResource(id = R.color.pictureDefaultBackground),
                    name = staff.name,
                )
            }
        }
    }
}
