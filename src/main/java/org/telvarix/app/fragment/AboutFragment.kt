package org.telvarix.app.fragment

import org.telvarix.app.R

/** The About page: the charity app's purpose, from strings.xml. */
class AboutFragment : PageFragment(R.layout.fragment_about) {
    companion object {
        fun newInstance(param1: String, param2: String) = AboutFragment().withParams(param1, param2)
    }
}
