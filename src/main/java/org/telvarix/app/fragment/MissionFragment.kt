package org.telvarix.app.fragment

import org.telvarix.app.R

/** The Mission page: the charity's mission, from strings.xml. */
class MissionFragment : PageFragment(R.layout.fragment_mission) {
    companion object {
        fun newInstance(param1: String, param2: String) = MissionFragment().withParams(param1, param2)
    }
}
