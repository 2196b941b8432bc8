/*
 * Shows the About screen: it inflates its view binding, makes its toolbar the host's action bar,
 * tints the icons and wires each row to a handler. The binding is set in onCreateView and read by
 * every later step, so nothing may use it before the view exists. onViewCreated turns on the
 * options menu and then runs header and listener setup. The Up arrow asks a MainActivity host to
 * refresh its fragment. Row taps open a web page, the privacy policy, a rating flow, the Settings
 * screen or a share chooser.
 */
package ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.dialogs.AppUtils
import com.fenbevik.obvito.R.string as StringRes
import app.ui.base.BaseFragment2
import app.ui.binding.AboutBinding
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getBackgroundColor
import com.fenbevik.obvito.arch.extensions.openPrivacyPolicy
import com.fenbevik.obvito.arch.extensions.tintImagesByTag
import com.fenbevik.obvito.ui.main.MainActivity

/**
 * "About" screen.
 */
class AboutFragment : BaseFragment2() {

    /**
     * Set only in onCreateView. The setup and share code read it, so it must not be touched before
     * the view is created.
     */
    private lateinit var binding: AboutBinding

    //region Overrides of BaseFragment2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = AboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this the fragment gets no onOptionsItemSelected call for the Up arrow that
        // setupHeader enables.
        setHasOptionsMenu(true)
        setupHeader()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // With a host other than MainActivity nothing happens here, and every item still falls
            // through to the base class.
            android.R.id.home -> (activity as? MainActivity)?.refreshFragment()
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region Setup

    /**
     * Sets up all listeners for this view
     */
    private fun setupListeners() {
        binding.apply {
            uiAboutItemTerm.setOnClickListener(::onTermsClick)
            uiAboutItemSupport.setOnClickListener(::onSupportClick)
            // The Rate row is bound to onPrivacyClick, which starts the rating flow through
            // AppUtils.rateApp.
            uiAboutItemRate.setOnClickListener(::onPrivacyClick)
            uiAboutItemUpgrade.setOnClickListener(::onUpgradeClick)
            uiAboutItemShare.setOnClickListener(::onShareClick)
        }
    }

    /**
     * Sets up the header's elements
     */
    private fun setupHeader() {
        (activity as? MainActivity)?.apply {
            // The toolbar must become the support action bar before supportActionBar is read on
            // the next lines. All of this is skipped when the host is not a MainActivity.
            setNavigationVisible(false)
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(true)
        }

        // Tinting needs a context, so it is skipped while the fragment is detached.
        context?.let { context ->
            context.tintImagesByTag(binding.llContainer, "TAG_IMAGE", context.getBackgroundColor())
            // SRC_IN keeps the icon's shape but paints it in the accent color. If the toolbar has
            // no navigation icon, nothing is tinted.
            binding.toolbar.navigationIcon?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getAccentColor(), BlendModeCompat.SRC_IN)
        }
    }

    //endregion

    //region Handlers

    /**
     * "Terms" item handler
     */
    private fun onTermsClick(v: View) {
        AppUtils.openWebPage(v.context, "Term")
    }

    /**
     * "Support" item handler
     */
    private fun onSupportClick(v: View) {
        // Opens the privacy policy. Nothing happens when the fragment has no context.
        context?.let { it.openPrivacyPolicy() }
    }

    /**
     * "Rate" item handler
     */
    private fun onPrivacyClick(v: View) {
        AppUtils.rateApp(v.context)
    }

    /**
     * "Upgrade" item handler
     */
    private fun onUpgradeClick(v: View) {
        (activity as? MainActivity)?.replaceFragment(SettingsFragment(), true)
    }

    /**
     * "Share" item handler
     */
    private fun onShareClick(v: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val mLink = "http://play.google.com/store/apps/details?id=com.example.app"
        val shareLink = Uri.parse(mLink)
        // The body is the subject, a blank line, then the link. For example, a subject S gives
        // "S", two newlines, then the link text.
        val share = String.format("%s\n\n%s", getString(StringRes.share_subject), shareLink.toString())
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringRes.share_subject))
        shareIntent.putExtra(Intent.EXTRA_TEXT, share)
        startActivity(
            Intent.createChooser(
                shareIntent,
                ""
            )
        )
    }

    //endregion
}
