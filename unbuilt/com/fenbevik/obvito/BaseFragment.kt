/*
 * Base for the app's fragments: it applies the saved language when attached to a BaseActivity,
 * shows or hides the host MainActivity's ad layout from the stored removed-ads state, and maps a
 * theme index to its primary color.
 */
package com.fenbevik.obvito

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    /**
     * Language is applied only when the host is a BaseActivity; any other host skips it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? BaseActivity)?.let { checkLanguage(it) }
    }

    /**
     * Hàm dùng check trạng thái xem có show ad hay không
     */
    fun checkShowAd() {
        // A missing key yields NOT_CHECK, so before any purchase check has run the ad layout is
        // shown.
        val removedAdsState = PrefUtils(requireContext()).getValue(
            "KEY_REMOVED_ADS_STATE",
            RemovedAdsState.NOT_CHECK.value
        )
        val purchasedAdsState = RemovedAdsState.CHECKED_PURCHASED.value

        // If the host is not MainActivity the cast gives null and neither visibility call runs.
        val mainActivity = activity as? MainActivity
        if (removedAdsState != purchasedAdsState) {
            // Ngay lập tức hiển thị lên màn hình, chưa cần loadAds
            mainActivity?.showOrHideAdsLayout(View.VISIBLE)
        } else {
            mainActivity?.showOrHideAdsLayout(View.GONE)
        }
    }

    /**
     * Positions follow the same 0 to 19 order as setColorThemeStyle in BaseActivity, e.g. 8 gives
     * summer blue; 0 to 6 share the status bar color, and 10 and 11 read primarycolordark
     * resources.
     */
    fun getThemePrimaryColor(position: Int): Int {
        return when (position) {
            // PrimaryColor đều là R.color.color_statusBar
            0,
            1,
            2,
            3,
            4,
            5,
            6 -> {
                resources.getColor(R.color.color_statusBar)
            }

            7 -> {
                resources.getColor(R.color.theme_primarycolor_carrot)
            }
            8 -> {
                resources.getColor(R.color.theme_primarycolor_summerblue)
            }
            9 -> {
                resources.getColor(R.color.theme_primarycolor_peachrose)
            }
            10 -> {
                resources.getColor(R.color.theme_primarycolordark_storyblack)
            }
            11 -> {
                resources.getColor(R.color.theme_primarycolordark_longnight)
            }
            12 -> {
                resources.getColor(R.color.theme_primarycolor_monotoneblack)
            }
            13 -> {
                resources.getColor(R.color.theme_primarycolor_forestgreen)
            }
            14 -> {
                resources.getColor(R.color.theme_primarycolor_freshmint)
            }
            15 -> {
                resources.getColor(R.color.theme_primarycolor_dreamypink)
            }
            16 -> {
                resources.getColor(R.color.theme_primarycolor_softlypink)
            }
            17 -> {
                resources.getColor(R.color.theme_primarycolor_mochaandmilk)
            }
            18 -> {
                resources.getColor(R.color.theme_primarycolor_bluewind)
            }
            19 -> {
                resources.getColor(R.color.theme_primarycolor_simplegray)
            }

            else -> {
                // Any other position returns 0, which as an ARGB color is fully transparent.
                0
            }
        }
    }
}
