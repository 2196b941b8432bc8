/*
 * Shows one page of a theme picker: a preview image and a background colour, both chosen from the
 * page position passed in through newInstance. onCreate reads the position from the arguments, and
 * onViewCreated reduces it modulo 20. Positions past 19 therefore wrap onto the same twenty
 * themes, e.g. 23 shows theme3.
 */
package com.fenbevik.obvito.others

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.R

class ChangeThemePageFragment : BaseFragment() {

    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses !!, so the fragment must be created through newInstance or otherwise be given
        // arguments.
        position = arguments!!.getInt(ARGS_POSITION)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_change_theme_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.imageTheme).setImageResource(getThemeImage(position % 20))
        requireView().findViewById<ConstraintLayout>(R.id.clBackground).setBackgroundColor(getColorViewPager(position % 20))
    }

    /**
     * Positions 10, 11 and 12 get their own dark background colours, and every other position
     * falls back to one shared colour.
     */
    private fun getColorViewPager(position: Int) =
        when(position) {
            10 -> ContextCompat.getColor(requireContext(), R.color.color_bg_storyblack)
            11 -> ContextCompat.getColor(requireContext(), R.color.color_bg_longnight)
            12 -> ContextCompat.getColor(requireContext(), R.color.color_bg_monotoneblack)
            else -> {
                ContextCompat.getColor(requireContext(), R.color.whitef8f8f8)
            }
        }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Looks up the mipmap resources theme0 to theme19 by name and returns the id at the given
     * index. getIdentifier yields 0 for a name with no resource, and an index outside 0..19
     * throws.
     */
    private fun getThemeImage(position: Int): Int {
        val listImagesTheme = arrayListOf<Int>()
        for (i in 0..19) {
            listImagesTheme.add(
                resources.getIdentifier("theme$i", "mipmap", context?.packageName)
            )
        }
        return listImagesTheme[position]
    }

    companion object {

        private const val ARGS_POSITION = "position"

        fun newInstance(position: Int): ChangeThemePageFragment {
            val fragment = ChangeThemePageFragment()
            val args = Bundle()
            args.putInt(ARGS_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }
}
