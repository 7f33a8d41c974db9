/*
 * Shows a web page in an AdvancedWebView inside a fragment, loading the URL passed as the first
 * argument and tying a pull-to-refresh spinner and an error text to page progress. The fragment
 * registers itself as the view's listener, so the library's page, download and external-page
 * callbacks arrive in the overrides below and toggle the shared mview, swipelay and web_view
 * fields. A WebChromeClient replaces JavaScript alert, confirm and prompt with native dialogs and
 * moves full-screen content into a separate container. Fragment lifecycle and activity results are
 * forwarded to the web view, and downloads depend on a storage-permission check that may request
 * the permission.
 */
package org.telvarix.app.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import im.delight.android.webview.AdvancedWebView

import org.telvarix.app.R

/**
 * Use the [VideosFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class VideosFragment : Fragment(), AdvancedWebView.Listener {
    /**
     * URL read from the arguments in onCreate and loaded by onCreateView; stays null if the
     * fragment was created without arguments.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Root of the inflated layout, kept so the page callbacks can find the error_page text view.
     */
    var mview: View? = null
    var swipelay: SwipeRefreshLayout? = null
    var web_view: AdvancedWebView? = null
    private val TAG = "permission "
    /**
     * Reads back the arguments Bundle stored by newInstance, which the framework keeps across
     * fragment recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments!!.getString(ARG_PARAM1)
            mParam2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the view is rebuilt, the web view from the previous view is destroyed before the
        // field is replaced; on the first call the field is null and the safe call does nothing.
        web_view?.onDestroy()
        // Inflate the layout for this fragment
        mview = inflater.inflate(R.layout.fragment_videos, container, false)
        web_view = mview!!.findViewById(R.id.web_view)
        swipelay = mview!!.findViewById(R.id.swipelay)
        // Registering this fragment as listener routes page, error, download and external-page
        // events from the library into the overrides further down.
        web_view!!.setListener(activity, this)
        Log.e("gd", mParam1)
        // Only these hosts may be navigated to; a link to any other host is reported through
        // onExternalPageRequest instead of loading.
        web_view!!.addPermittedHostname("app-site.example")
        web_view!!.addPermittedHostname("dawateislami.net")
        web_view?.loadUrl(mParam1)
        web_view!!.settings.javaScriptEnabled = true
        // These two file-URL settings exist only from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            web_view!!.settings.allowFileAccessFromFileURLs = false
            web_view!!.settings.allowUniversalAccessFromFileURLs = false
        }
        web_view!!.settings.allowFileAccess = true
        // The spinner started by a pull is switched off again by onPageFinished or onPageError.
        swipelay!!.setOnRefreshListener { web_view!!.reload() }
        web_view!!.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                // Full-screen content such as HTML5 video is placed in fullscreenContainer and
                // made visible; requireView throws if the fragment has no view at that moment.
                requireView().findViewById<FrameLayout>(R.id.fullscreenContainer).addView(view)
                requireView().findViewById<FrameLayout>(R.id.fullscreenContainer).visibility =
                    View.VISIBLE
            }

            // Older overload; the requested orientation is ignored and handling goes through the
            // two-argument version.
            @Deprecated(message = "")
            override fun onShowCustomView(
                view: View,
                requestedOrientation: Int,
                callback: CustomViewCallback
            ) {
                onShowCustomView(view, callback)
            }

            // Empties and hides the container so the normal page shows again.
            override fun onHideCustomView() {
                requireView().findViewById<FrameLayout>(R.id.fullscreenContainer).removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.fullscreenContainer).visibility =
                    View.GONE
                super.onHideCustomView()
            }

            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                // Requires the fragment to be attached to an activity, since activity is
                // force-unwrapped.
                val builder = AlertDialog.Builder(
                    activity!!,
                    R.style.Theme_AppCompat_Light_Dialog
                )
                builder.setMessage(message)
                    .setPositiveButton("OK") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        // OK and Back both settle the alert with cancel(), which lets the page's
                        // blocked alert() call return.
                        result.cancel()
                    }
                    .setOnCancelListener { result.cancel() }
                val alertDialog = builder.create()
                alertDialog.show()
                // Returning true means this client shows the dialog itself, so a button or Back
                // settles the JsResult before the page's JavaScript continues.
                return true
            }

            override fun onJsConfirm(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                val builder = AlertDialog.Builder(
                    activity!!,
                    R.style.Theme_AppCompat_Light_Dialog
                )
                builder.setMessage(message)
                    .setPositiveButton("OK") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        // OK makes the page's confirm() return true; the cancel button or Back
                        // makes it return false.
                        result.confirm()
                    }
                    .setNegativeButton("cancel") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        result.cancel()
                    }
                    .setOnCancelListener { result.cancel() }
                val alertDialog = builder.create()
                alertDialog.show()
                return true
            }

            override fun onJsPrompt(
                view: WebView,
                url: String,
                message: String,
                defaultValue: String,
                result: JsPromptResult
            ): Boolean {
                val builder = AlertDialog.Builder(
                    activity!!,
                    R.style.Theme_AppCompat_Light_Dialog
                )
                // Input field prefilled with the page's default value, black text on light grey
                // with 10-pixel padding so it reads on the light dialog theme.
                val et = EditText(context)
                et.setTextColor(Color.BLACK)
                et.setBackgroundColor(Color.parseColor("#eeeeee"))
                et.setPadding(10, 10, 10, 10)
                et.setText(defaultValue)
                builder.setTitle(message).setView(et)
                    .setPositiveButton("OK") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        // The page's prompt() receives the edited text; cancel or Back makes it
                        // receive null instead.
                        result.confirm(et.text.toString())
                    }
                    .setNegativeButton("cancel") { dialogInterface, i ->
                        dialogInterface.dismiss()
                        result.cancel()
                    }
                    .setOnCancelListener { result.cancel() }
                val alertDialog = builder.create()
                alertDialog.show()
                return true
            }
        }
        return mview
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        // Forwarded so the web view resumes along with the fragment; onPause below pauses the web
        // view before the fragment itself.
        web_view!!.onResume()
    }

    @SuppressLint("NewApi")
    override fun onPause() {
        web_view!!.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the web view when the fragment is destroyed.
        web_view!!.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Passes results on so the library can receive the outcome of activities it started, such
        // as a file chooser.
        web_view!!.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * A new load starts the spinner, shows the web view and hides any error text left from a
     * previous failure.
     */
    override fun onPageStarted(url: String, favicon: Bitmap?) {
        swipelay?.isRefreshing = true
        web_view?.visibility = View.VISIBLE
        mview!!.findViewById<TextView>(R.id.error_page).visibility = View.GONE
    }

    override fun onPageFinished(url: String) {
        swipelay!!.isRefreshing = false
        web_view!!.visibility = View.VISIBLE
        mview!!.findViewById<TextView>(R.id.error_page).visibility = View.GONE
    }

    /**
     * On failure the web view is hidden and error_page shown until the next onPageStarted restores
     * them.
     */
    override fun onPageError(errorCode: Int, description: String, failingUrl: String) {
        swipelay!!.isRefreshing = false
        web_view!!.visibility = View.GONE
        mview!!.findViewById<TextView>(R.id.error_page).visibility = View.VISIBLE
    }

    override fun onDownloadRequested(
        url: String,
        suggestedFilename: String,
        mimeType: String,
        contentLength: Long,
        contentDisposition: String,
        userAgent: String
    ) {
        // On API 23+ without the permission, the check itself raises the request and returns
        // false, so this attempt only shows a toast and the user must trigger the download again
        // after granting.
        if (isStoragePermissionGranted) {
            // handleDownload returns false when the download could not be started, which is
            // reported with a toast.
            if (!AdvancedWebView.handleDownload(context, url, suggestedFilename)) {
                Toast.makeText(context, "Unable to download", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Enable storage permission", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Navigation to a host not added as permitted is not loaded; the user only sees a toast.
     */
    override fun onExternalPageRequest(url: String) {
        Toast.makeText(context, "Not Allowed", Toast.LENGTH_SHORT).show()
    }

    /**
     * A getter with a side effect: from API 23 it checks the runtime permission and, if missing,
     * asks for it with request code 1 and returns false; below API 23 the permission is granted at
     * install time, so it returns true.
     */
    val isStoragePermissionGranted: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.v(TAG, "Permission is granted")
                true
            } else {
                Log.v(TAG, "Permission is revoked")
                ActivityCompat.requestPermissions(
                    activity!!,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                false
            }
        } else {
            Log.v(TAG, "Permission is granted")
            true
        }

    companion object {
        /**
         * Keys under which newInstance stores the two strings and onCreate reads them.
         */
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VideosFragment.
         */
        fun newInstance(param1: String, param2: String): VideosFragment {
            // Passing values through arguments rather than constructor parameters lets the
            // framework recreate the fragment with the same URL.
            val fragment = VideosFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
