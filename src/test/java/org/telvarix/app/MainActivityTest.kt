/*
 * Drives MainActivity under Robolectric and checks its pages through the first VideosFragment's
 * web view and the shadows of platform classes. JUnit makes a new instance for each test, so the
 * field initializers build a fresh activity for every test. They then move to page 0 and take that
 * page's web view and the web and chrome clients installed on it. Each test calls those clients
 * directly to stand in for events from a loaded page, then reads the dialogs, toasts, downloads
 * and activity results back from Robolectric shadows. The main looper is idled after each pager
 * move or dialog click, so queued work has run before the asserts.
 */
package org.telvarix.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.telvarix.app.fragment.VideosFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs create, start and resume, so the pager and its first page exist before the
     * fields below read them.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val videos = page(0) as VideosFragment
    private val web = videos.web_view!!
    /**
     * These are the clients the page installed on its view, so calling them takes the same path
     * that a real page load would.
     */
    private val client = shadowOf(web).webViewClient
    private val chrome = shadowOf(web).webChromeClient
    private val url = "https://charity-site.example/videos"

    /**
     * Making the page current and idling lets the pager create and attach its fragment. The tag
     * has the form FragmentPagerAdapter gives its pages, "android:switcher:<pager id>:<position>",
     * and the !! fails the test if no fragment carries it.
     */
    private fun page(position: Int): Fragment {
        activity.findViewById<ViewPager>(R.id.pager).currentItem = position
        idle()
        return activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:$position")!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Takes the most recent dialog, so a test must open one before calling press or back.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    /**
     * Cancelling stands in for the back key: it fires the dialog's cancel path rather than a
     * button.
     */
    private fun back() {
        dialog().cancel()
        idle()
    }

    /**
     * Looks only inside page 0's view, so that view must still exist.
     */
    private fun shown(id: Int) = videos.view!!.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun startShowsSevenPagesFromVideos() {
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        assertTrue(pager.adapter is HomePagerAdapter)
        // Seven pages: web pages at 0 to 2, text pages at 3 to 5 and the donation page at 6, as
        // the later tests use them.
        assertEquals(7, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        assertTrue(page(0) is VideosFragment)
    }

    @Test
    fun webPagesLoadTheirUrls() {
        // Pages 0 to 2 are all VideosFragment instances, each loading its own start URL.
        listOf(url, "https://charity-site.example/gallery-1", "https://www.dawateislami.net/bookslibrary/")
            .forEachIndexed { i, expected -> assertEquals(expected, shadowOf((page(i) as VideosFragment).web_view).lastLoadedUrl) }
    }

    @Test
    fun spinnerRunsFromPageStartToFinishAndPullReloads() {
        client.onPageStarted(web, url, null)
        assertTrue(videos.swipelay!!.isRefreshing)
        client.onPageFinished(web, url)
        assertFalse(videos.swipelay!!.isRefreshing)
        // SwipeRefreshLayout has no getter for its listener, so the test reads the private field
        // to fire a pull-to-refresh. That refresh must reload the page exactly once.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(videos.swipelay, "mListener").onRefresh()
        assertEquals(1, shadowOf(web).reloadInvocations)
        // Moving two pages away takes page 0 outside the one page the pager keeps on each side by
        // default, so its view is torn down. The last call has no assert and passes only if a late
        // page start then throws nothing.
        page(1)
        page(2)
        client.onPageStarted(web, url, null)
    }

    @Test
    fun pageErrorShowsErrorTextUntilNextStart() {
        // An error hides the web view behind the error text, and the next page start swaps them
        // back.
        client.onReceivedError(web, -2, "offline", url)
        assertTrue(shown(R.id.error_page))
        assertFalse(shown(R.id.web_view))
        client.onPageStarted(web, url, null)
        assertFalse(shown(R.id.error_page))
        assertTrue(shown(R.id.web_view))
    }

    @Test
    fun alertAndConfirmDialogs() {
        // Each result gets a no-op receiver. The shadow records whether cancel() ran, and result
        // is true only after confirm().
        val alert = JsPromptResult {}
        assertTrue(chrome.onJsAlert(web, url, "Welcome", alert))
        assertEquals("Welcome", dialog().findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("OK", dialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        back()
        assertTrue(shadowOf(alert).wasCancelled())
        val yes = JsPromptResult {}
        chrome.onJsConfirm(web, url, "Sure?", yes)
        // Positive confirms, while negative and back both cancel.
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(yes.result)
        val no = JsPromptResult {}
        chrome.onJsConfirm(web, url, "Sure?", no)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(shadowOf(no).wasCancelled())
        val dismissed = JsPromptResult {}
        chrome.onJsConfirm(web, url, "Sure?", dismissed)
        back()
        assertTrue(shadowOf(dismissed).wasCancelled())
    }

    @Test
    fun promptStartsWithDefaultAndGivesBackTheField() {
        // null leaves the field as it was filled, so OK gives back the default "Ali". "" clears
        // the field, so OK gives back an empty string rather than the default.
        for ((typed, expected) in listOf(null to "Ali", "" to "")) {
            val result = JsPromptResult {}
            chrome.onJsPrompt(web, url, "Name?", "Ali", result)
            val field = dialog().findViewById<FrameLayout>(R.id.custom)!!.getChildAt(0) as EditText
            assertEquals("Ali", field.text.toString())
            typed?.let { field.setText(it) }
            press(DialogInterface.BUTTON_POSITIVE)
            assertEquals(expected, result.stringResult)
        }
    }

    @Test
    fun fullScreenViewShowsAndHides() {
        val video = View(activity)
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback {})
        assertTrue(shown(R.id.fullscreenContainer))
        assertSame(video, videos.view!!.findViewById<FrameLayout>(R.id.fullscreenContainer).getChildAt(0))
        chrome.onHideCustomView()
        assertFalse(shown(R.id.fullscreenContainer))
    }

    @Test
    fun onlyPermittedHostsOpenInside() {
        assertFalse(client.shouldOverrideUrlLoading(web, "https://dawateislami.net/books"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.dawateislami.net/books"))
        assertNull(ShadowToast.getTextOfLatestToast())
        // A host that only ends with the permitted name, with no dot before it, is refused and
        // shown a toast.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://notdawateislami.net/"))
        assertEquals("Not Allowed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadsGoToDownloadManagerOnceStorageIsGranted() {
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Without the storage permission, this call only asks for it and shows a toast; nothing is
        // queued.
        shadowOf(web).downloadListener.onDownloadStart("https://charity-site.example/book.pdf", "ua", "", "application/pdf", 9)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals("Enable storage permission", ShadowToast.getTextOfLatestToast())
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(web).downloadListener.onDownloadStart("https://charity-site.example/book.pdf", "ua", "", "application/pdf", 9)
        // Once permission is granted, the file name guessed from the URL, book.pdf, ends the
        // destination path.
        assertEquals("book.pdf", shadowOf(downloads.getRequest(0)).destination.lastPathSegment)
        // DownloadManager.Request accepts only http and https, so the ftp URL throws inside
        // handleDownload, which returns false. The page shows a toast and the count stays at 1.
        shadowOf(web).downloadListener.onDownloadStart("ftp://charity-site.example/book.pdf", "ua", "", "application/pdf", 9)
        assertEquals("Unable to download", ShadowToast.getTextOfLatestToast())
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun fileChooserResultReachesThePage() {
        val file = Uri.parse("content://files/1")
        // chosen starts non-null, so getting null on cancel proves the callback ran with null
        // rather than never running.
        for ((resultCode, expected) in listOf(Activity.RESULT_OK to arrayOf(file), Activity.RESULT_CANCELED to null)) {
            var chosen: Array<Uri>? = arrayOf()
            chrome.onShowFileChooser(web, { chosen = it }, null)
            val chooser = shadowOf(activity).nextStartedActivityForResult
            // The result goes through MainActivity.onActivityResult, which hands it to every
            // fragment. Robolectric matches it to the recorded request by its intent.
            shadowOf(activity).receiveResult(chooser.intent, resultCode, Intent().setData(file))
            assertArrayEquals(expected, chosen)
        }
    }

    @Test
    fun webViewFollowsTheFragmentLife() {
        // After setup() resumed the activity, the page is expected to have resumed its web view
        // too.
        assertTrue(shadowOf(web).wasOnResumeCalled())
        controller.pause()
        assertTrue(shadowOf(web).wasOnPauseCalled())
        controller.stop().destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    @Test
    fun aboutAimMissionAndContributePages() {
        // Pages 3 to 5 each have a TextView as their root view, showing the matching string.
        listOf(R.string.about_text, R.string.aim_text, R.string.mission_text).forEachIndexed { i, text ->
            assertEquals(activity.getString(text), (page(3 + i).view as TextView).text.toString())
        }
        val donation = page(6).view as WebView
        assertEquals("https://www.instamojo.com/@sample_donations", shadowOf(donation).lastLoadedUrl)
        assertTrue(donation.settings.javaScriptEnabled)
        // ContributeFragment's plain WebViewClient lets any host load inside the view, unlike the
        // host check on the web pages.
        assertFalse(shadowOf(donation).webViewClient.shouldOverrideUrlLoading(donation, "https://pay.example/"))
    }
}
