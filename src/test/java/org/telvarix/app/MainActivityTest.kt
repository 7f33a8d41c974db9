package org.telvarix.app

import android.support.v4.view.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.telvarix.app.fragment.VideosFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsSevenPagesFromVideos() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertTrue(pager.adapter is HomePagerAdapter)
        assertEquals(7, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:0") is VideosFragment)
    }
}
