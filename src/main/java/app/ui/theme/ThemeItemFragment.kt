/*
 * Shows one page of the theme carousel: a theme's preview image on a background colour, both
 * chosen from the page position reduced modulo 20. ThemePickerFragment's pager creates one
 * instance per absolute position through newInstance, which stores the position in the arguments.
 * onCreate reads it back, falling back to 0 when it is absent, and onViewCreated applies the image
 * and colours once the binding is inflated.
 */
package app.ui.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui.base.BaseFragment2
import app.ui.binding.OverlayBinding
import com.fenbevik.obvito.R.color as ColorRes
class ThemeItemFragment : BaseFragment2() {
    private var position = 0
    private lateinit var binding: OverlayBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments?.getInt("position") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = OverlayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Absolute pager positions run far past 20, so the index is wrapped. For example, position
        // 2013 gives 13, which loads the mipmap named "theme13" on the default contrastLight
        // background.
        binding.imageView.setImageResource(getThemeImageResId(position % 20))
        binding.imageView.setBackgroundColor(getThemeColor(position % 20))
        binding.container.setBackgroundColor(getThemeColor(position % 20))
    }

    private fun getThemeImageResId(theme: Int): Int {
        val imageName = "theme" + theme
        // getIdentifier returns 0 when no mipmap with this name exists in the package.
        return resources.getIdentifier(imageName, "mipmap", context?.packageName)
    }

    private fun getThemeColor(theme: Int): Int {
        // Only themes 10, 11 and 12 get their own page background. These match what
        // ThemePickerFragment.applyAccentColors paints on its header and content for the same
        // index.
        return when (theme) {
            10 -> ContextCompat.getColor(
                requireContext(),
                ColorRes.pageBackground10
            )
            11 -> ContextCompat.getColor(
                requireContext(),
                ColorRes.pageBackground11
            )
            12 ->  ContextCompat.getColor(
                requireContext(),
                ColorRes.pageBackground12
            )
            else -> {
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.contrastLight
                )
            }
        }
    }

    companion object {
        fun newInstance(position: Int): ThemeItemFragment {
            val fragment = ThemeItemFragment()
            val args = Bundle().apply {
                putInt("position", position)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
