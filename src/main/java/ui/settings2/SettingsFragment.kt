/*
 * Shows the app's language list in a settings screen and saves the chosen language. onViewCreated
 * calls setupViews, which reads the stored language index from PreferenceStore, passes it to
 * SettingsOptionAdapter and themes the toolbar. onPrepareOptionsMenu disables the save item and
 * shows its title in grey. When the adapter reports a tap through onOptionSelected, the item is
 * enabled and its title is recoloured with the accent colour. Pressing save stores the language
 * index and a currency index derived from it, then restarts MainActivity with extras that ask it
 * to reopen settings.
 */
package ui.settings2

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialogs.NumberKeyboardMapper
import app.ui.base.BaseFragment2
import app.ui.binding.FragmentSettingsBinding
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getFontScale
import com.fenbevik.obvito.ui.main.MainActivity
import model.AppLanguage
import preferences.PreferenceStore
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.id as IdRes
import com.fenbevik.obvito.R.menu as MenuRes
class SettingsFragment : BaseFragment2(), OptionSelectionListener {
    companion object {
        fun create(): SettingsFragment = SettingsFragment()
    }

    /**
     * Assigned in onCreateView; setupViews runs from onViewCreated, so the binding always exists
     * by the time it is used.
     */
    private lateinit var binding: FragmentSettingsBinding
    private var adapter: SettingsOptionAdapter? = null
    /**
     * Both fields stay null until onPrepareOptionsMenu runs, so a tap before the menu is prepared
     * only reaches the null-safe calls and changes nothing.
     */
    private var languageMenuItem: MenuItem? = null
    private var titleSpan: SpannableString? = null

    private fun setupViews() {
        // Without this flag the fragment gets none of the menu callbacks below, and the save item
        // would never appear.
        setHasOptionsMenu(true)
        (activity as? MainActivity)?.setNavigationVisible(false)

        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        context?.let {
            // Defaults to 0, the first AppLanguage entry, when nothing has been stored yet; the
            // adapter marks this row as selected.
            val languageSelected = PreferenceStore.instance(it).getInt("KEY_LANGUAGE_SETTING", 0)
            adapter = SettingsOptionAdapter(it, this, languageSelected)
            binding.recyclerView.layoutManager = LinearLayoutManager(it)
            binding.recyclerView.adapter = adapter

            val typedValue = TypedValue()
            // With resolveRefs set to true, typedValue.data holds the final colour int rather than
            // a resource reference.
            it.theme.resolveAttribute(AttrRes.colorSurface, typedValue, true)
            val color = typedValue.data
            binding.appBar.setBackgroundColor(color)

            // SRC_IN replaces the icon's own colour with the accent colour and keeps the icon's
            // shape.
            binding.toolbar.navigationIcon?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    it.getAccentColor(), BlendModeCompat.SRC_IN
                )
        }
    }

    override fun onOptionSelected(index: Int) {
        languageMenuItem?.isEnabled = true
        // Adds an accent foreground span over the whole title, on top of the grey span set in
        // onPrepareOptionsMenu.
        titleSpan?.let { spannedString ->
            val length = spannedString.length
            titleSpan?.setSpan(
                context?.let { ForegroundColorSpan(it.getAccentColor()) },
                0,
                length,
                0
            )
        }
        // The title is assigned again so the menu item draws the changed span.
        languageMenuItem?.title = titleSpan
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuRes.settings, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                (activity as? MainActivity)?.refreshFragment()
            }

            IdRes.save -> {
                context?.let {
                    // getSelectedPosition turns a negative selection into 0, and a missing adapter
                    // also stores 0.
                    PreferenceStore.instance(it).put("KEY_LANGUAGE_SETTING", adapter?.getSelectedPosition() ?: 0)
                    // The currency index comes from the AppLanguage entry at the same position;
                    // for example, position 2 looks up AppLanguage.values()[2].
                    PreferenceStore.instance(it).put(
                        "KEY_SETTING_INDEX_CURRENCY",
                        NumberKeyboardMapper.getCurrencySettingIndex(AppLanguage.values()[adapter?.getSelectedPosition() ?: 0])
                    )

                    val intent = Intent(it, MainActivity::class.java)
                    intent.putExtra("EXTRA_OPEN_SETTING", true)
                    intent.putExtra("EXTRAS_CHANGE_THEME_AND_LANGUAGE", true)
                    // CLEAR_TOP removes the activities above an existing MainActivity, so the
                    // restart shows the new language and theme.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        }

        // Both handled items still fall through to the superclass, and its return value is passed
        // on.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        languageMenuItem = menu.findItem(IdRes.save)
        // The menu is prepared again after each invalidation, which resets the item to disabled
        // and grey until the next tap.
        languageMenuItem?.isEnabled = false

        // The title text comes from the menu's first item, found by its position.
        titleSpan = SpannableString(menu.getItem(0)?.title.toString())
        titleSpan?.apply {
            val length = this.length
            var color = Color.parseColor("#a4a4a4")
            setSpan(ForegroundColorSpan(color), 0, length, 0)
            // The scale factor is relative to the current size; for example, a font scale of 1.2
            // draws the title at 120%.
            setSpan(RelativeSizeSpan(requireContext().getFontScale()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        languageMenuItem?.title = titleSpan
        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
