/*
 * App information screen. Its toolbar has an up arrow, and each row leads somewhere else: the
 * terms and privacy policy open in the web view activity, the review row opens the store page,
 * another row opens the analytics settings fragment, and the share row sends a text message. After
 * setup, the primary colour goes to setColor for views under llContainer with the tag TAG_IMAGE.
 * The navigation icon is tinted with the icon colour. Going back and hiding the bottom navigation
 * both depend on the host being MainActivity.
 */
package com.fenbevik.obvito.others

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenbevik.obvito.BaseActivity
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.MainActivity
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.getColorIcon
import com.fenbevik.obvito.getColorPrimary
import com.fenbevik.obvito.setColor

class AppInFormationFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The options menu must be enabled so the up arrow reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbarAppInFor))
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initListener()
        context?.let {
            // Both colour steps sit inside context?.let, so they are skipped if the fragment has
            // no context.
            val typedValue = it.getColorPrimary()
            context?.let {
                it.setColor(requireView().findViewById<LinearLayout>(R.id.llContainer), "TAG_IMAGE", typedValue)
            }
        }
        context?.let {
            val colorIcon = it.getColorIcon()
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbarAppInFor)
            val icon = toolbar.navigationIcon
            icon?.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun initListener() {
        // The terms and policy rows both call the same web view launcher and pass the ScreenName
        // entry's name as the page key.
        requireView().findViewById<LinearLayout>(R.id.layoutTerms).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.startCommonWebViewActivity(activity as Context, ScreenName.Term.name)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.layoutPolicy).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.startCommonWebViewActivity(activity as Context, ScreenName.PrivacyPolicy.name)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.layoutReview).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.showGooglePlayPage(activity as Context)
            }
        })

        // Opens the analytics settings only when the host is MainActivity; for any other host the
        // tap does nothing.
        requireView().findViewById<LinearLayout>(R.id.layoutAnalytics).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val activity = activity as? MainActivity
                activity?.nextScreen(AnalyticsImprovementFragment(), true)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.layoutShareApp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sets this static marker on BaseActivity before the chooser takes the app to the
                // background.
                BaseActivity.mTypePauseApp = "TYPE_PAUSE_WHEN_SHARE_APP"
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                val contentUrl = Uri.parse("http://play.google.com/store/apps/details?id=com.fenbevik.obvito")
                // The message is the app name, a blank line, then the store URL; the app name is
                // also sent as the subject.
                val message = String.format("%s\n\n%s", getString(R.string.app_name), contentUrl.toString())
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                // The chooser is given an empty title.
                startActivity(Intent.createChooser(sendIntent, ""))
            }
        })
    }

    /**
     * Hides the bottom navigation only under MainActivity, since the as? cast yields null for
     * other hosts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val activity = activity as? MainActivity
        activity?.showBottomNavigation(false)
        super.onActivityCreated(savedInstanceState)
    }
    /**
     * The up arrow returns through MainActivity.backScreen, and the default handling still runs
     * afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val activity = activity as MainActivity
            activity.backScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_information, container, false)
    }
}
