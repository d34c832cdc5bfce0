package com.weldaza.fma.views.fragments

import androidx.fragment.app.Fragment

/** The base of the app's fragments. */
open class FMAFragment : Fragment()
