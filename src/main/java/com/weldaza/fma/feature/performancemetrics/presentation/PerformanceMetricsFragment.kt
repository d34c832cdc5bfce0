/*
 * Shows a past visit's metrics as plain text lines, built from the object that
 * ProfileScheduleFragmentDirections puts under "args".
 */
package com.weldaza.fma.feature.performancemetrics.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.weldaza.fma.feature.performancemetrics.presentation.state.PerformanceMetricsScreenArgs

/** The metrics of a past visit. */
class PerformanceMetricsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(requireContext()).apply {
            // Throws if the arguments or the "args" entry are missing.
            val args = requireArguments().getSerializable("args") as PerformanceMetricsScreenArgs
            setPadding(48, 48, 48, 48)
            // A null summary is dropped, so such a visit shows four lines; the padding is in
            // pixels.
            text = with(args) { listOfNotNull(className, staffName, locationName, "$date $time", summary).joinToString("\n") }
        }
}
