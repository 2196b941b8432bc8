/*
 * Hosts an in-app browser for one of three pages: terms, help/FAQ, or privacy policy, chosen by
 * the screen-name string in the launching intent. onCreate reads that name, applies the stored
 * theme and header colors, loads the page's URL and installs a CommonWebViewClient. After every
 * page load the client runs a callback that stops the refresh spinner and re-tints the reload,
 * back and forward buttons from the WebView history. On the help screen the client also injects
 * CSS to recolor links. The shared initialLoad flag lets the client close the screen when the
 * privacy redirect page starts again after the first load.
 */
package com.fenbevik.obvito.ui.webview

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

import app.dialogs.AppUtils
import app.dialogs.CategoryHelper
import app.ui.base.BaseActivity
import app.ui.binding.ActivityCommonWebviewBinding

import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.showTwoButtonDialog

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.color as ColorRes
import com.fenbevik.obvito.R.id as IdRes
import com.fenbevik.obvito.R.menu as MenuRes
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.style as StyleRes
/**
 * Implements View.OnClickListener so the header and navigation views all share the single onClick
 * dispatcher below.
 */
class CommonWebViewActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in onCreateOptionsMenu to the help item, whose visibility depends on screenName.
     */
    private var menuItem: MenuItem? = null
    /**
     * Stays true only until the first onPageStarted of any URL, which lets the client tell the
     * first load of the redirect page from a later return to it.
     */
    private var initialLoad = true
    private var screenName: String = ""
    /**
     * Raw stored value matched against Int literals, so a non-Int value, or an Int outside 0..19,
     * falls through to the brownOrange style.
     */
    private var themeSetting: Any? = null

    private val binding: ActivityCommonWebviewBinding by lazy { ActivityCommonWebviewBinding.inflate(layoutInflater) }

    companion object {
        private val settingIndexes = arrayListOf(7, 8, 9, 10, 11, 12, 13, 17)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // A missing extra becomes an empty string, which matches no screen: no URL is loaded and
        // the title is left as it is, but the client is still installed.
        screenName = intent.getStringExtra("EXTRA_TO_SCREEN_NAME") ?: ""

        // setupWebView must run before loadScreenContent, because the help branch resolves
        // linkColor from the theme that setupWebView selects.
        setupWebView()
        loadScreenContent()
        setClickListeners()
    }

    private fun setClickListeners() {
        binding.closeText.setOnClickListener(this)
        binding.contactText.setOnClickListener(this)
        binding.reloadButton.setOnClickListener(this)
        binding.backButton.setOnClickListener(this)
        binding.forwardButton.setOnClickListener(this)
        binding.closeButton.setOnClickListener(this)
    }

    private fun setupWebView() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // The spinner started by a pull is cleared by the onFinished callback once the reloaded
        // page finishes.
        binding.swipeRefreshLayout.setOnRefreshListener {
            reloadWebView()
        }

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        themeSetting = AppUtils.getSetting(this, "theme_setting")

        when (themeSetting) {
            0 -> setTheme(StyleRes.brownOrange)
            1 -> setTheme(StyleRes.softBlue)
            2 -> setTheme(StyleRes.bamboo)
            3 -> setTheme(StyleRes.yellow)
            4 -> setTheme(StyleRes.green)
            5 -> setTheme(StyleRes.pink)
            6 -> setTheme(StyleRes.violet)
            7 -> setTheme(StyleRes.darkRed)
            8 -> setTheme(StyleRes.indigoBlue)
            9 -> setTheme(StyleRes.darkBlue)
            10 -> setTheme(StyleRes.pinkAccent)
            11 -> setTheme(StyleRes.redAccent)
            12 -> setTheme(StyleRes.yellowAccent)
            13 -> setTheme(StyleRes.tealAccent)
            14 -> setTheme(StyleRes.deepOrange)
            15 -> setTheme(StyleRes.darkTeal)
            16 -> setTheme(StyleRes.violetAccent)
            17 -> setTheme(StyleRes.darkGreen)
            18 -> setTheme(StyleRes.orangeAccent)
            19 -> setTheme(StyleRes.cyan)
            else -> setTheme(StyleRes.brownOrange)
        }

        applyThemeColors()
        // The status bar takes the theme's headerColor, and the decor view's system UI flags come
        // from the theme's systemUiVisibility attribute.
        val primaryColorDarkTypedValue = TypedValue()
        theme.resolveAttribute(AttrRes.headerColor, primaryColorDarkTypedValue, true)
        window.statusBarColor = primaryColorDarkTypedValue.data
        val typedValue = TypedValue()
        theme.resolveAttribute(AttrRes.headerTextColor, typedValue, true)
        theme.resolveAttribute(AttrRes.systemUiVisibility, typedValue, true)
        window.decorView.systemUiVisibility = typedValue.data
    }

    private fun reloadWebView() {
        binding.webView.reload()
    }

    private fun showHelpFaqLayout() {
        binding.navigationBar.visibility = View.VISIBLE
        binding.closeButton.visibility = View.GONE
        binding.closeText.visibility = View.VISIBLE
        binding.contactText.visibility = View.VISIBLE

        // Constrains the title between the close and contact texts, which are visible only in this
        // layout.
        val layoutParams = binding.titleText.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftToRight = binding.closeText.id
        layoutParams.rightToLeft = binding.contactText.id
        binding.titleText.layoutParams = layoutParams
        applyHelpColors()
    }

    private fun loadScreenContent() {
        // Only the help branch yields a non-null color (the theme's linkColor), so CSS injection
        // in onPageFinished happens only on that screen.
        val themeColor = when (screenName) {
            "Term" -> {
                binding.titleText.text = getString(StringRes.termsTitle)
                binding.webView.loadUrl(getUrlForScreen(screenName))
                null
            }

            "HelpFAQ" -> {
                showHelpFaqLayout()
                binding.titleText.text = getString(StringRes.helpFaqTitle)
                binding.webView.loadUrl(getUrlForScreen(screenName))
                val primaryColorDarkTypedValue = TypedValue()
                theme.resolveAttribute(AttrRes.linkColor, primaryColorDarkTypedValue, true)
                primaryColorDarkTypedValue.data
            }

            "PrivacyPolicy" -> {
                binding.titleText.text = getString(StringRes.privacyPolicyTitle)
                binding.webView.loadUrl(getUrlForScreen(screenName))
                null
            }

            else -> null
        }

        // Runs after every page finish: it ends the refresh spinner, restores the reload tint that
        // onClick grayed out, and grays back or forward when that history direction is empty.
        binding.webView.webViewClient = CommonWebViewClient(themeColor) {
            binding.swipeRefreshLayout.isRefreshing = false
            binding.reloadButton.setColorFilter(this.getThemeColor(AttrRes.iconColor))

            if (binding.webView.canGoBack()) {
                binding.backButton.setColorFilter(this.getThemeColor(AttrRes.iconColor))
            } else {
                binding.backButton.setColorFilter(ContextCompat.getColor(this, ColorRes.disabledIcon))
            }

            if (binding.webView.canGoForward()) {
                binding.forwardButton.setColorFilter(this.getThemeColor(AttrRes.iconColor))
            } else {
                binding.forwardButton.setColorFilter(ContextCompat.getColor(this, ColorRes.disabledIcon))
            }
        }
    }

    inner class CommonWebViewClient(
        private var themeColor: Int?,
        private val onFinished: () -> Unit,
    ) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Tint links and FAQ arrows with the theme color
            themeColor?.let {
                // Formats the ARGB int as eight hex digits and drops the alpha pair, so 0xFF336699
                // gives "ff336699" and then "336699" for CSS.
                val colorHex = "%08x".format(it).substring(2)
                // Forces link and header text to the color and paints the FAQ arrows through a
                // mask, so the arrow shape takes the background color.
                val css = ".privacy a, .header { color: #$colorHex !important; } .faq ul li .title .arrow { -webkit-mask: url(arrow.svg) no-repeat 50% 50%; mask: url(arrow.svg) no-repeat 50% 50%; background-size: 0; background-color: #$colorHex; }"
                // The CSS is placed inside single quotes in the script, so it must not contain a
                // single quote.
                val js =
                    "var style = document.createElement('style'); style.innerHTML = '$css'; document.head.appendChild(style)"
                view?.evaluateJavascript(js, null)
            }
            // Called whether or not a color was injected, so button state updates on every screen.
            onFinished()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Coming back to the redirect page after the first load closes the screen
            if (url == "https://app-maker.example/policyredirect.html" && !initialLoad) {
                finish()
            }
            initialLoad = false
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?,
        ): Boolean {
            // Returning true after loading the URL here keeps every navigation inside this
            // WebView; a null URL is still consumed and loads nothing.
            val url = request?.url?.toString()
            if (url != null) view?.loadUrl(url)
            return true
        }
    }

    /**
     * Colors the header, title and close icon for the plain layout used by the terms and privacy
     * screens.
     */
    private fun applyThemeColors() {
        binding.headerLayout.setBackgroundColor((this.getThemeColor(AttrRes.headerColor)))
        binding.titleText.setTextColor(this.getThemeColor(AttrRes.headerTextColor))
        binding.closeButton.setColorFilter(this.getThemeColor(AttrRes.headerIconColor))
    }

    /**
     * Back and forward start grayed because no history exists yet; the page-finish callback
     * updates them later.
     */
    private fun applyHelpColors() {
        binding.headerLayout.setBackgroundColor((this.getThemeColor(AttrRes.headerColor)))
        binding.titleText.setTextColor(this.getThemeColor(AttrRes.headerTextColor))
        binding.navigationBar.setBackgroundColor((this.getThemeColor(AttrRes.navigationBarColor)))
        binding.forwardButton.setColorFilter(ContextCompat.getColor(this, ColorRes.disabledIcon))
        binding.backButton.setColorFilter(ContextCompat.getColor(this, ColorRes.disabledIcon))
        binding.closeText.setTextColor((this.getThemeColor(AttrRes.headerIconColor)))
        binding.contactText.setTextColor((this.getThemeColor(AttrRes.headerIconColor)))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(MenuRes.commonWebView, menu)
        val title = menu?.getItem(0)?.title.toString()
        val colorSpan = SpannableString(title)
        val accentColor = this.getAccentColor()
        colorSpan.setSpan(ForegroundColorSpan(accentColor), 0, colorSpan.length, 0)
        menuItem = menu?.findItem(IdRes.helpMenuItem)
        menuItem?.title = colorSpan
        // Only the help screen shows this item; any other name leaves the menu's default
        // visibility.
        when (screenName) {
            "Term" -> {
                menuItem?.isVisible = false
            }

            "HelpFAQ" -> {
                menuItem?.isVisible = true
            }

            "PrivacyPolicy" -> {
                menuItem?.isVisible = false
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        if (v == binding.closeText) {
            finish()
        } else if (v == binding.contactText) {
            showContactDialog()
        } else if (v == binding.reloadButton) {
            // Grayed while reloading; the page-finish callback restores the normal icon color.
            binding.reloadButton.setColorFilter(ContextCompat.getColor(this, ColorRes.disabledIcon))
            binding.webView.reload()
        } else if (v == binding.backButton) {
            // Guarded so a tap with no history does nothing rather than calling goBack.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            }
        } else if (v == binding.forwardButton) {
            if (binding.webView.canGoForward()) {
                binding.webView.goForward()
            }
        } else if (v == binding.closeButton) {
            finish()
        }
    }

    private fun getUrlForScreen(screenName: String): String {
        // The resolved language code selects the URL for the terms and help pages.
        val language = AppUtils.getAppLanguage(getString(StringRes.languageCode))
        return when (screenName) {
            "Term" -> {
                "https://docs-host.example/apps/obvito/android/%s/tos.html"
                    .format(language)
            }

            "PrivacyPolicy" -> {
                "https://app-maker.example/policyredirect.html"
            }

            "HelpFAQ" -> {
                // Only "ja" gets the Japanese help center; every other language uses en-us.
                if (language == "ja") {
                    "https://help-center.example/hc/ja"
                } else {
                    "https://help-center.example/hc/en-us"
                }
            }

            else -> ""
        }
    }

    /**
     * Back first walks the WebView history and leaves the screen only when there is none.
     */
    override fun handleBackPress() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.handleBackPress()
        }
    }

    private fun showContactDialog() {
        // Captured outside the lambda and added to the mail body so support sees the OS release.
        val androidVersion = Build.VERSION.RELEASE
        this.showTwoButtonDialog(
            "",
            getString(StringRes.contactDialogMessage),
            getString(StringRes.contactDialogPositive),
            getString(StringRes.contactDialogNegative),
            {
                // Builds a plain-text ACTION_SEND to the support address with a formatted subject,
                // and startActivity hands it to the user's chosen app.
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app-maker.example"))
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(
                        StringRes.mailSubjectFormat,
                        getString(StringRes.appName), getString(StringRes.mailSubjectTopic)
                    )
                )
                // Leading blank lines leave room for the user's message above the bracketed
                // device, model and version details.
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "\n\n\n\n[Android: $androidVersion, ${getString(StringRes.deviceLabel)}: ${CategoryHelper.deviceName()}, ${getString(StringRes.versionLabel)}: 4.1]"
                )
                intent.type = "text/plain"
                startActivity(intent)
            }
        )
    }
}
