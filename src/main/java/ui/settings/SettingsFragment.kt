/*
 * Shows the Settings screen: it inflates its binding, hides the host's navigation, makes its
 * toolbar the action bar, and wires a support row and an analytics switch. The switch is loaded
 * from PreferenceStore under KEY_SHARE_ANALYTICS, defaulting to off, before its listener is
 * attached. Each later toggle writes the preference back and passes the same value to
 * AnalyticsConsent. The Up arrow asks the MainActivity host to refresh its fragment.
 */
package ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.dialogs.AnalyticsConsent
import preferences.PreferenceStore
import app.ui.base.BaseFragment2
import app.ui.binding.SettingsBinding
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.openPrivacyPolicy
import com.fenbevik.obvito.ui.main.MainActivity

/**
 * Settings
 */
class SettingsFragment : BaseFragment2() {

    /**
     * Set only in onCreateView and read by every setup step and handler that touches the view.
     */
    private lateinit var binding: SettingsBinding

    //region Overrides of BaseFragment2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = SettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.setNavigationVisible(false)
        // Must run before setupListeners. The switch's saved state is applied first, so restoring
        // it does not fire onShareAnalyticsChanged and write the same value back.
        setupToolbar()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This cast is not nullable, so the screen expects a MainActivity host. Any other host
            // throws ClassCastException when Up is pressed.
            android.R.id.home -> (activity as MainActivity).refreshFragment()
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region Menu setup

    /**
     * Sets up the AppBar's toolbar
     */
    private fun setupToolbar() {
        // Needed so the Up arrow enabled below reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // On/Off status of the "Share analytics" item
        binding.uiShareAnalytics.apply {
            // A missing key reads as false, so analytics sharing shows unchecked until the user
            // turns it on.
            isChecked =
                PreferenceStore.getInstance(requireContext()).getBoolean("KEY_SHARE_ANALYTICS", false)
        }

        context?.let { context ->
            val color = context.getAccentColor()
            // SRC_IN recolors the navigation icon to the accent color while keeping its shape.
            // This is skipped when there is no icon or no context.
            binding.toolbar.navigationIcon?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
        }
    }

    /**
     * Sets up the Listener
     */
    private fun setupListeners() {
        binding.apply {
            uiSettingsItemSupport.setOnClickListener(::onSupportClick)
            uiShareAnalytics.setOnCheckedChangeListener(::onShareAnalyticsChanged)
        }
    }

    //endregion

    //region Handlers

    /**
     * "Support" item handler
     */
    private fun onSupportClick(v: View) {
        // Opens the privacy policy. This is skipped when the fragment has no context.
        context?.let { it.openPrivacyPolicy() }
    }

    //endregion

    //region Handlers

    /**
     * "Share analytics" item's listener
     */
    private fun onShareAnalyticsChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The preference is saved first, then consent is updated with the same flag.
        // requireContext throws if the fragment is detached when the switch changes.
        PreferenceStore.getInstance(requireContext()).putBoolean("KEY_SHARE_ANALYTICS", isChecked)
        AnalyticsConsent(requireContext()).setPersonalizedAds(isChecked)
    }

    //endregion
}
