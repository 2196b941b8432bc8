/*
 * Shows color swatches and tracks a single chosen color. Swatches are drawn from the colors list
 * passed in, while a click reads the color string at the clicked position from mColorList, which
 * is filled from Const.COLORS on attach. Each click stores that string in mColor, rebinds the new
 * and previous rows so only one shows as selected, and passes the color to the listener. getColor
 * and setColor read and overwrite the same value.
 */
package com.fenbevik.obvito.others.category

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.fenbevik.obvito.Const
import com.fenbevik.obvito.R

class CategoryColorAdapter(private val context: Context, private val itemClickListener: RecyclerViewHolder.ItemClickListener, val colors: ArrayList<String>) : RecyclerView.Adapter<CategoryColorAdapter.RecyclerViewHolder>() {

    private var mColorList: ArrayList<String> = arrayListOf()
    private var mRecyclerView: RecyclerView? = null
    private var mChoiceIndex = -1
    /**
     * This starts as the fully transparent color in #AARRGGBB form until a swatch is clicked or
     * setColor is called.
     */
    private var mColor : String = "#00000000"

    /**
     * Setting this only changes the stored index: it neither rebinds rows nor changes mColor.
     */
    var selectedIndex: Int
        get() = mChoiceIndex
        set(index) { mChoiceIndex = index }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView

        /** Get List color */
        Const.COLORS?.let {
            mColorList.addAll(it)
        }
    }

    fun getColor(): String{
        return mColor
    }

    fun setColor(color: String){
        mColor = color
    }


    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val mView = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false)
        mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mRecyclerView != null) {
                    val oldItemChoose = mChoiceIndex
                    // This is -1 (NO_POSITION) if the view is not currently bound, and then mColor
                    // keeps its previous value.
                    mChoiceIndex = mRecyclerView!!.getChildAdapterPosition(mView)
                    if (mChoiceIndex != -1) {
                        mColor = mColorList[mChoiceIndex]
                    }
                    // Rebinding both the new and the old position lets onBindViewHolder move the
                    // selected state from one swatch to the other without redrawing the whole
                    // list.
                    notifyItemChanged(mChoiceIndex)
                    if (oldItemChoose != -1) {
                        notifyItemChanged(oldItemChoose)
                    }
                    // This is called even when the position was -1, and then it passes the earlier
                    // color.
                    itemClickListener.onColorClick(mColor)
                }
            }
        })
        return RecyclerViewHolder(mView)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        holder.viewColor.setBackgroundColor(Color.parseColor(colors[position]))
        holder.itemView.isSelected = position == mChoiceIndex
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutColor: RelativeLayout = itemView.findViewById(R.id.layoutColor)
        val viewColor: View = itemView.findViewById(R.id.viewColor)

        interface ItemClickListener{
            fun onColorClick(color: String)
        }
    }
}
