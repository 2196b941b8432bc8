/*
 * Handles configuration when a widget is placed. The result is set to canceled first, and only
 * updateWidgetAndFinish sets it to OK. Premium users skip the screen: the widget is refreshed and
 * confirmed immediately. Other users see an upgrade offer, with a banner when ads apply. Leaving
 * through the toolbar or the upgrade button keeps the canceled result.
 */
package com.fenbevik.obvito.ui.widgetprovider

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.Insets
import androidx.core.view.children
import com.fenbevik.obvito.arch.extensions.isPremiumPurchased
import com.fenbevik.obvito.arch.extensions.resolveThemeAttr
import com.fenbevik.obvito.arch.extensions.setOnDebouncedClickListener
import com.fenbevik.obvito.arch.extensions.setWindowInsetsListener
import com.fenbevik.obvito.arch.extensions.shouldShowAds
import com.fenbevik.obvito.arch.extensions.singleColorStateList
import com.fenbevik.obvito.ui.splash.SplashActivity
import com.fenbevik.obvito.R.attr as AttrRes
import databinding.ActivityWidgetConfigureBinding
import app.ui.base.BaseActivity

class WidgetConfigureActivity : BaseActivity() {

    /**
     * Stays INVALID_APPWIDGET_ID until it is read from the launch intent.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Inflated lazily, so the premium path never creates the layout.
     */
    private val binding by lazy { createBinding(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Under the widget configuration contract, a canceled result makes the host discard the
        // pending widget. Every exit other than updateWidgetAndFinish relies on this default.
        setResult(Activity.RESULT_CANCELED)

        // Missing intent or extras collapse to the invalid id, which ends the activity at once.
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val isAdFree = this.isPremiumPurchased()
        if (isAdFree) {
            updateWidgetAndFinish()
        } else {

            setContentView(binding.root)

            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            setupAds()
            setupWindowInsets()

            applyThemeColors()
            setupListeners()
        }
    }

    // The banner sits under the upgrade offer, unless ads are off.
    private fun setupAds() {
        // addView appends the banner after the existing children of llContainer.
        if (shouldShowAds()) {
            binding.llContainer.addView(createBannerAd())
        }
    }

    private fun setupWindowInsets() {
        val root = binding.root
        root.setWindowInsetsListener { view, insets ->
            applyInsetPadding(binding, view, insets)
        }
    }

    private fun applyThemeColors() {
        binding.root.setBackgroundColor(this.resolveThemeAttr(AttrRes.contentBackground))
        binding.appBarLayout.setBackgroundColor(this.resolveThemeAttr(AttrRes.toolbarBackground))
        binding.toolbar.setBackgroundColor(this.resolveThemeAttr(AttrRes.toolbarBackground))

        // The navigation icon exists because home-as-up was enabled earlier in onCreate; if it
        // were null, no tint would be applied.
        binding.toolbar.navigationIcon?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                this.resolveThemeAttr(AttrRes.toolbarIconTint),
                BlendModeCompat.SRC_IN
            )

        binding.toolbar.setTitleTextColor(this.resolveThemeAttr(AttrRes.toolbarTitleText))

        val textColor = this.resolveThemeAttr(AttrRes.primaryText)
        // Only direct TextView children of llContainer are recolored; nested text keeps its layout
        // color.
        binding.llContainer.children.forEach { view ->
            if (view is TextView) {
                view.setTextColor(textColor)
            }
        }

        binding.btnUpgrade.setTextColor(this.resolveThemeAttr(AttrRes.buttonText))
        binding.btnUpgrade.backgroundTintList = singleColorStateList(this.resolveThemeAttr(AttrRes.buttonTint))
    }

    /**
     * A null provider info means the id is not bound to a provider, so the activity finishes with
     * the canceled result. Otherwise it sends an explicit update broadcast for this single id to
     * the provider component, then returns OK with the id.
     */
    private fun updateWidgetAndFinish() {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(appWidgetId)

        if (appWidgetProviderInfo == null) {
            finish()
            return
        }

        val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null).apply {
            component = appWidgetProviderInfo.provider
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        }
        sendBroadcast(updateIntent)

        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(Activity.RESULT_OK, resultValue)

        finish()
    }

    private fun setupListeners() {
        // Closing from the toolbar leaves the result canceled, so the widget is not added.
        binding.toolbar.setNavigationOnClickListener { view ->
            closeActivity(this, view)
        }

        binding.btnUpgrade.setOnDebouncedClickListener { view ->
            openPremiumUpgrade(this, view)
        }
    }

    companion object {
        fun createBinding(activity: WidgetConfigureActivity): ActivityWidgetConfigureBinding {
            return ActivityWidgetConfigureBinding.inflate(activity.layoutInflater)
        }

        fun applyInsetPadding(
            binding: ActivityWidgetConfigureBinding,
            view: View,
            insets: Insets
        ) {
            // Unlike the tutorial screen, the root takes the bottom inset here, and the app bar
            // takes the top inset.
            view.setPadding(insets.left, view.paddingTop, insets.right, insets.bottom)

            binding.appBarLayout.setPadding(
                binding.appBarLayout.paddingLeft,
                insets.top,
                binding.appBarLayout.paddingRight,
                binding.appBarLayout.paddingBottom
            )
        }

        fun openPremiumUpgrade(activity: WidgetConfigureActivity, view: View) {
            // Restarts the app at SplashActivity in a cleared task, with an action that asks it to
            // open the premium offer. Finishing keeps the canceled result.
            val intent = Intent(activity, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                action = "ACTION_LAUNCH_APP_OPEN_PREMIUM"
            }
            activity.startActivity(intent)
            activity.finish()
        }

        fun closeActivity(activity: WidgetConfigureActivity, view: View) {
            activity.finish()
        }
    }
}
