/*
 * Shows one of three web pages (terms, privacy policy or help/FAQ) inside a WebView, chosen by a
 * screen-name string passed in the launching intent. onCreate reads that name, applies the stored
 * theme and its colors, loads the page and then wires the buttons. An inner WebViewClient keeps
 * every link inside the WebView, injects a theme-colored stylesheet on the help page, and after
 * each load reports back so the refresh spinner stops and the reload, back and forward icons are
 * re-tinted. Only the help screen shows the extra toolbar, whose contact button leads through a
 * confirmation dialog to an email intent.
 */
package com.fenbevik.obvito.others

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenbevik.obvito.BaseActivity
import com.fenbevik.obvito.R
import rc.AppPreferences
import rc.AppUtils
import tc.CommonWebViewBinding
import xc.ValueConverter

class CommonWebViewActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Setting values, taken from the theme switch in applyTheme, for which the done, contact
         * and close buttons use fontSecondary instead of colorPrimary; for example setting 10
         * selects ThemeStoryBlack and is in this list.
         */
        private val darkThemeIds = arrayListOf(7, 8, 9, 10, 11, 12, 13, 17)
    }

    private val binding: CommonWebViewBinding by lazy { CommonWebViewBinding.inflate(layoutInflater) }

    // Cleared after the first page start; later redirects to the policy page close the screen
    private var firstLoad = true
    private var screenName: String? = null
    private var contactUsMenuItem: MenuItem? = null
    /**
     * Raw stored theme setting; it must be assigned before applyThemeColors or
     * applyNavigationColors run, because both test it against darkThemeIds.
     */
    private var themeSetting: Any? = null

    /**
     * Japanese ("ja") selects the Japanese help center and any other language code gets the
     * English one; a name other than the three known screens yields an empty string.
     */
    private fun getUrlForScreen(screenName: String?): String {
        val language = AppPreferences.getLanguageCode(getString(R.string.locale))
        return when (screenName) {
            "Term" -> String.format("https://app-maker.example/android/%s/tos.html", language)
            "PrivacyPolicy" -> "https://app-maker.example/policyredirect.html"
            "HelpFAQ" -> if (language == "ja") {
                "https://help.app-maker.example/hc/ja"
            } else {
                "https://help.app-maker.example/hc/en-us"
            }
            else -> ""
        }
    }

    /**
     * Nothing is sent until the user confirms the dialog; OK then builds a plain-text ACTION_SEND
     * intent whose body starts with blank lines followed by a bracketed signature of OS release,
     * device name and the literal app version "3.8".
     */
    private fun sendContactEmail() {
        val osVersion = Build.VERSION.RELEASE
        AppUtils.showConfirmDialog(
            this,
            "",
            getString(R.string.emailConfirmDialog),
            getString(R.string.dialog_button_ok),
            getString(R.string.dialog_button_cancel),
            {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app-maker.example"))
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.subjectContactQuestion, getString(R.string.app_name), getString(R.string.nameOperating))
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "\n\n\n\n[Android: " + osVersion + ", " +
                            getString(R.string.iosNameOfDeviceMailSignature) + ": " + ValueConverter.getDeviceName() +
                            ", " + getString(R.string.versionOfApplicationMailSignature) + ": " + "3.8" + "]"
                )
                intent.type = "text/plain"
                startActivity(intent)
            }
        )
    }

    private fun setClickListeners() {
        binding.doneButton.setOnClickListener(this)
        binding.contactButton.setOnClickListener(this)
        binding.reloadButton.setOnClickListener(this)
        binding.backButton.setOnClickListener(this)
        binding.forwardButton.setOnClickListener(this)
        binding.closeButton.setOnClickListener(this)
    }

    /**
     * Runs before loadPage so that the colors loadPage and the page-finished callback resolve from
     * the theme come from the chosen style.
     */
    private fun applyTheme() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Pull-to-refresh only triggers a reload; the spinner is stopped later by the
        // page-finished callback.
        binding.swipeRefreshLayout.setOnRefreshListener { binding.webView.reload() }
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Any value outside 0 to 19, or a missing setting, falls to the else branch and gets the
        // same style as 0.
        themeSetting = AppPreferences.getSetting(this, "theme_setting")
        when (themeSetting) {
            0 -> setTheme(R.style.ThemeSimpleorange)
            1 -> setTheme(R.style.ThemeSkyBlue)
            2 -> setTheme(R.style.ThemeShineRed)
            3 -> setTheme(R.style.ThemeGardenGreen)
            4 -> setTheme(R.style.ThemeSmartPeak)
            5 -> setTheme(R.style.ThemeSolidBlue)
            6 -> setTheme(R.style.ThemeOrangeSunset)
            7 -> setTheme(R.style.ThemeCarrot)
            8 -> setTheme(R.style.ThemeSummerBlue)
            9 -> setTheme(R.style.ThemePeachRose)
            10 -> setTheme(R.style.ThemeStoryBlack)
            11 -> setTheme(R.style.ThemeLongNight)
            12 -> setTheme(R.style.ThemeMonotoneBlack)
            13 -> setTheme(R.style.ThemeForestGreen)
            14 -> setTheme(R.style.ThemeFreshMint)
            15 -> setTheme(R.style.ThemeDreamyPink)
            16 -> setTheme(R.style.ThemeSoftlyPink)
            17 -> setTheme(R.style.ThemeMochaAndMilk)
            18 -> setTheme(R.style.ThemeBlueWind)
            19 -> setTheme(R.style.ThemeSimpleGray)
            else -> setTheme(R.style.ThemeSimpleorange)
        }
        // The header and close button are colored only after setTheme, so attribute lookups return
        // the new theme's values.
        applyThemeColors()
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorStatusBar, typedValue, true)
        window.statusBarColor = typedValue.data
        theme.resolveAttribute(R.attr.fontSecondary, typedValue, true)
        theme.resolveAttribute(R.attr.color_text_StatusBar, typedValue, true)
        window.decorView.systemUiVisibility = typedValue.data
    }

    /**
     * Used only for the help screen: the close button is swapped for done and contact, and the
     * title is re-constrained through fields f and g to the ids of those two buttons.
     */
    private fun showHelpFaqLayout() {
        binding.webViewToolbar.visibility = View.VISIBLE
        binding.closeButton.visibility = View.GONE
        binding.doneButton.visibility = View.VISIBLE
        binding.contactButton.visibility = View.VISIBLE
        val params = binding.titleText.layoutParams as ConstraintLayout.LayoutParams
        params.f = binding.doneButton.id
        params.g = binding.contactButton.id
        binding.titleText.layoutParams = params
        applyNavigationColors()
    }

    /**
     * A screen name matching none of the cases sets no title and loads nothing, but the
     * WebViewClient is still attached.
     */
    private fun loadPage() {
        var colorTitle: Int? = null
        when (screenName) {
            "Term" -> {
                binding.titleText.text = getString(R.string.others_title_terms)
                binding.webView.loadUrl(getUrlForScreen(screenName))
            }
            "HelpFAQ" -> {
                showHelpFaqLayout()
                binding.titleText.text = getString(R.string.others_title_help)
                binding.webView.loadUrl(getUrlForScreen(screenName))
                val typedValue = TypedValue()
                theme.resolveAttribute(R.attr.colorSecondary, typedValue, true)
                // Only the help screen sets colorTitle, so only its pages receive the injected
                // stylesheet; terms and policy pass null.
                colorTitle = typedValue.data
            }
            "PrivacyPolicy" -> {
                binding.titleText.text = getString(R.string.others_title_policy)
                binding.webView.loadUrl(getUrlForScreen(screenName))
            }
        }
        // Runs after every finished load: reload goes back to colorPrimary (it is greyed on
        // click), and back and forward are tinted colorPrimary when history allows that step,
        // otherwise grey.
        binding.webView.webViewClient = PageLoadWebViewClient(colorTitle) {
            binding.swipeRefreshLayout.isRefreshing = false
            binding.reloadButton.setColorFilter(AppUtils.getAttrColor(this, R.attr.colorPrimary))
            if (binding.webView.canGoBack()) {
                binding.backButton.setColorFilter(AppUtils.getAttrColor(this, R.attr.colorPrimary))
            } else {
                binding.backButton.setColorFilter(ContextCompat.getColor(this, R.color.gray9A9A9A))
            }
            if (binding.webView.canGoForward()) {
                binding.forwardButton.setColorFilter(AppUtils.getAttrColor(this, R.attr.colorPrimary))
            } else {
                binding.forwardButton.setColorFilter(ContextCompat.getColor(this, R.color.gray9A9A9A))
            }
        }
    }

    private fun applyThemeColors() {
        binding.headerBar.setBackgroundColor(AppUtils.getAttrColor(this, R.attr.colorStatusBar))
        binding.titleText.setTextColor(AppUtils.getAttrColor(this, R.attr.fontSecondary))
        if (darkThemeIds.contains(themeSetting)) {
            binding.closeButton.setColorFilter(AppUtils.getAttrColor(this, R.attr.fontSecondary))
        } else {
            binding.closeButton.setColorFilter(AppUtils.getAttrColor(this, R.attr.colorPrimary))
        }
    }

    /**
     * Back and forward start grey because nothing has loaded yet; the page-finished callback
     * recolors them.
     */
    private fun applyNavigationColors() {
        binding.headerBar.setBackgroundColor(AppUtils.getAttrColor(this, R.attr.colorStatusBar))
        binding.titleText.setTextColor(AppUtils.getAttrColor(this, R.attr.fontSecondary))
        binding.webViewToolbar.setBackgroundColor(AppUtils.getAttrColor(this, R.attr.toolbarWebViewBackground))
        binding.forwardButton.setColorFilter(ContextCompat.getColor(this, R.color.gray9A9A9A))
        binding.backButton.setColorFilter(ContextCompat.getColor(this, R.color.gray9A9A9A))
        if (darkThemeIds.contains(themeSetting)) {
            binding.doneButton.setTextColor(AppUtils.getAttrColor(this, R.attr.fontSecondary))
            binding.contactButton.setTextColor(AppUtils.getAttrColor(this, R.attr.fontSecondary))
        } else {
            binding.doneButton.setTextColor(AppUtils.getAttrColor(this, R.attr.colorPrimary))
            binding.contactButton.setTextColor(AppUtils.getAttrColor(this, R.attr.colorPrimary))
        }
    }

    /**
     * Views are matched by identity against the bound buttons; done and close both end the screen,
     * and back and forward do nothing when there is no history in that direction.
     */
    override fun onClick(view: View?) {
        when (view) {
            binding.doneButton -> finish()
            binding.contactButton -> sendContactEmail()
            binding.reloadButton -> {
                binding.reloadButton.setColorFilter(ContextCompat.getColor(this, R.color.gray9A9A9A))
                binding.webView.reload()
            }
            binding.backButton -> if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            }
            binding.forwardButton -> if (binding.webView.canGoForward()) {
                binding.webView.goForward()
            }
            binding.closeButton -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A missing extra becomes an empty string, which matches none of the screen cases in
        // loadPage or onCreateOptionsMenu.
        screenName = intent.getStringExtra("EXTRA_TO_SCREEN_NAME") ?: ""
        applyTheme()
        loadPage()
        setClickListeners()
    }

    /**
     * The first menu item's title is tinted with the menu title color and set on the contact item,
     * which is then shown only for the help screen.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_setting, menu)
        val title = menu?.getItem(0)?.title.toString()
        val styledTitle = SpannableString(title)
        val color = AppUtils.getMenuTitleColor(this)
        styledTitle.setSpan(ForegroundColorSpan(color), 0, styledTitle.length, 0)
        contactUsMenuItem = menu?.findItem(R.id.action_contact_us)
        contactUsMenuItem?.title = styledTitle
        when (screenName) {
            "Term" -> contactUsMenuItem?.isVisible = false
            "PrivacyPolicy" -> contactUsMenuItem?.isVisible = false
            "HelpFAQ" -> contactUsMenuItem?.isVisible = true
        }
        return true
    }

    /**
     * Back walks the WebView history first and leaves the screen only when there is nothing left
     * to go back to.
     */
    override fun handleBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.handleBackPressed()
        }
    }

    /**
     * Holds the optional heading color and the callback that loadPage uses to update the buttons
     * once a page is done.
     */
    inner class PageLoadWebViewClient(
        private val colorTitle: Int?,
        private val pageFinishedCallback: () -> Unit
    ) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Injects a stylesheet that tints headings and arrows with the theme color (alpha dropped)
            colorTitle?.let {
                // toHexString gives ARGB, so dropping two characters leaves RGB; for example
                // 0xFF3366CC becomes "ff3366cc" and then "3366cc".
                val color = Integer.toHexString(it).substring(2)
                val style = ".privacy a, .header { color: #$color !important; } " +
                        ".faq ul li .title .arrow { -webkit-mask: url(arrow.svg) no-repeat 50% 50%; " +
                        "mask: url(arrow.svg) no-repeat 50% 50%; background-size: 0; " +
                        "background-color: #$color; }"
                // The CSS is wrapped in single quotes inside the script, so it must not contain a
                // single quote itself.
                val script = "var style = document.createElement('style'); style.innerHTML = " +
                        "'$style'; document.head.appendChild(style)"
                view?.evaluateJavascript(script, null)
            }
            // Called whether or not a color was injected, so the button state updates on every
            // screen.
            pageFinishedCallback()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Because firstLoad is cleared only after this check, the first load of the policy
            // redirect page does not close the screen; any later start on that page does.
            if (url == "https://app-maker.example/policyredirect.html" && !firstLoad) {
                finish()
            }
            firstLoad = false
        }

        /**
         * Returning true after loading the URL here keeps every navigation inside this WebView
         * rather than handing it to another app, and each such load fires onPageStarted again.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.url?.let { view?.loadUrl(it.toString()) }
            return true
        }
    }
}
