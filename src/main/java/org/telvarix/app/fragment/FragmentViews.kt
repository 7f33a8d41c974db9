package org.telvarix.app.fragment

import android.support.v4.app.Fragment
import android.view.View

/** The fragment's view; throws once it is gone, as VideosFragment's callbacks expect. */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
