package org.telvarix.app.fragment

import org.telvarix.app.R

/** The Aim page: the charity's aim, from strings.xml. */
class AimFragment : PageFragment(R.layout.fragment_aim) {
    companion object {
        fun newInstance(param1: String, param2: String) = AimFragment().withParams(param1, param2)
    }
}
