/*
 * Shows a list of languages and, once the user confirms from the toolbar menu, saves the chosen
 * language index and a matching default currency index to preferences and restarts MainActivity.
 * setViews fills the RecyclerView with a LanguagesAdapter that starts from the stored index and
 * registers this fragment as its click listener. onPrepareOptionsMenu starts the confirm item
 * disabled with a grey title. When the adapter reports a tap, onItemClicked enables the item and
 * recolors the title with the icon color. The menuItem and spanString fields carry state between
 * those callbacks, so a tap only changes the menu after onPrepareOptionsMenu has run.
 */
package com.fenbevik.obvito.others

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenbevik.obvito.BaseActivity
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.CurrencyUtils
import com.fenbevik.obvito.Languages
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.PrefUtils
import com.fenbevik.obvito.R
import com.fenbevik.obvito.getColorIcon

class LanguageFragment : BaseFragment(), ItemClicked {

    private var mAdapter: LanguagesAdapter? = null
    private var menuItem: MenuItem? = null
    private var spanString: SpannableString? = null

    companion object {
        fun newInstance() = LanguageFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_languages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViews()
    }

    private fun setViews() {
        setHasOptionsMenu(true)
        (activity as? MainActivity)?.showBottomNavigation(false)
        (activity as? AppCompatActivity)?.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as? AppCompatActivity)?.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        context?.apply {
            // Falls back to index 0 when nothing has been saved yet; the value decides which row
            // shows the tick at first.
            val posLanguageSelected = PrefUtils.getInstance(this)
                .getValue("KEY_LANGUAGE_SETTING", 0)
            requireView().findViewById<RecyclerView>(R.id.languagesList).layoutManager =
                LinearLayoutManager(this)
            mAdapter = LanguagesAdapter(
                this,
                this@LanguageFragment as ItemClicked,
                posLanguageSelected
            )
            requireView().findViewById<RecyclerView>(R.id.languagesList).adapter = mAdapter

            // Resolves the theme attribute colorBack so the container matches the theme;
            // typeKey.data holds the resolved color.
            val typeKey = TypedValue()
            theme.resolveAttribute(R.attr.colorBack, typeKey, true)
            requireView().findViewById<LinearLayout>(R.id.container).setBackgroundColor(typeKey.data)
        }
        context?.let {
            val iconColor = it.getColorIcon()
            requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setColorFilter(
                iconColor,
                PorterDuff.Mode.SRC_IN
            )
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> (activity as MainActivity).backScreen()
            R.id.action_change_language -> {
                context?.apply {
                    // getLanguageSelected clamps a negative selection to 0, so a valid index is
                    // always stored.
                    PrefUtils.getInstance(this)
                        .putValue("KEY_LANGUAGE_SETTING", mAdapter?.getLanguageSelected() ?: 0)
                    // The default currency comes from the Languages entry at the same index as the
                    // list row, so the adapter's row order and the enum's order must stay the
                    // same.
                    PrefUtils.getInstance(this).putValue(
                        "KEY_SETTING_INDEX_CURRENCY",
                        CurrencyUtils.getIndexCurrencyUnitDefault(
                            Languages.values()[mAdapter?.getLanguageSelected() ?: 0]
                        )
                    )
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("EXTRA_OPEN_SETTING", true)
                    intent.putExtra("EXTRAS_CHANGE_THEME_AND_LANGUAGE", true)
                    // Set before startActivity so the value is already in place when MainActivity
                    // starts again.
                    BaseActivity.mTypeStartApp = "TYPE_START_AFTER_SETTING"
                    // CLEAR_TOP removes any activities above an existing MainActivity in the task,
                    // so the restart does not leave the old settings screens stacked on top.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }

            }
        }
        // Both handled items still fall through to the superclass, which decides the return value.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_language_setting, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menuItem = menu.findItem(R.id.action_change_language)
        menuItem?.isEnabled = false
        // The title text is taken from the first item in the menu and then applied to the
        // action_change_language item.
        val item = menu.getItem(0)
        spanString = SpannableString(item?.title.toString())
        val end = spanString?.length
        // The grey span covers the whole title, from 0 to its length.
        spanString?.setSpan(ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, end!!, 0)
        menuItem?.title = spanString
        super.onPrepareOptionsMenu(menu)
    }

    override fun onItemClicked(pos: Int) {
        menuItem?.isEnabled = true

        // Adds an icon-colored span over the same full range of the stored string, and reassigning
        // the title makes the menu show the change.
        spanString?.length?.let { end ->
            spanString?.setSpan(context?.getColorIcon()?.let { ForegroundColorSpan(it) }, 0, end, 0)
        }
        menuItem?.title = spanString
    }
}
