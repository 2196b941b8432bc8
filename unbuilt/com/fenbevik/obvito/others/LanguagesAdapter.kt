/*
 * Binds one row for each Languages entry. Each row is labeled with the entry's detail text plus
 * the same-index entry of the language_name string array. A tick shows on the row whose index
 * equals posSelected. Tapping a row stores its index, rebinds every row so only that row keeps the
 * tick, and passes the index to the ItemClicked listener.
 */
package com.fenbevik.obvito.others

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.fenbevik.obvito.Languages
import com.fenbevik.obvito.R

import kotlin.math.max

class LanguagesAdapter(val context: Context, val listener: ItemClicked, var posSelected: Int) : RecyclerView.Adapter<LanguagesAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_languages_setting, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return Languages.values().size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val textView: TextView = itemView.findViewById(R.id.language)
        private val bg: ConstraintLayout = itemView.findViewById(R.id.bgItem)
        private val tick: ImageView = itemView.findViewById(R.id.imvTick)

        fun bind(pos: Int) {
            val typeKey = TypedValue()
            itemView.context?.theme?.resolveAttribute(R.attr.colorBack, typeKey, true)!!
            bg.setBackgroundColor(typeKey.data)

            // The language_name array needs at least as many entries as Languages has values, or
            // this index goes out of range.
            textView.text = Languages.values()[pos].detail + " (${context.resources.getStringArray(R.array.language_name)[pos]})"
            bg.setOnClickListener {
                posSelected =pos
                // Rebinding every row is what hides the tick on the row that was selected before.
                notifyDataSetChanged()
                listener.onItemClicked(pos)
            }
            tick.visibility = if (pos == posSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    fun getLanguageSelected() : Int{
        // A negative selection is reported as 0, so -1 becomes 0.
        return max(posSelected, 0)
    }

}
