/*
 * Shows backup file names as a single-choice list of radio buttons. A click stores the row index
 * in rdPositionSelected, reports the file name through onClickItem and redraws every row, so
 * onBindViewHolder leaves only the matching row checked.
 */
package com.fenbevik.obvito.others.backup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.fenbevik.obvito.R

import kotlinx.android.synthetic.main.item_list_file.view.*

class ListFileAdapter(private val mContext: Context,
                      var onClickItem: ((String) -> Unit)? = null)
    : RecyclerView.Adapter<ListFileAdapter.MyViewHolder>() {
    var listFileRestore : List<String> = emptyList()
    // -1 means nothing is chosen, so no row is checked until the user taps one.
    internal var rdPositionSelected = -1

    fun setListRadioFile(list: List<String>) {
        listFileRestore = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return listFileRestore.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_list_file, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(listFileRestore[position], position)
        // This runs after bind, which clears the check, so a recycled view never keeps the check
        // from the row it showed before.
        holder.itemView.rdNameFileRestore.isChecked = position == rdPositionSelected
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(fileRestore: String, position: Int) {
            itemView.rdNameFileRestore.text = fileRestore
            itemView.rdNameFileRestore.isChecked = false

            itemView.rdNameFileRestore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // adapterPosition is read when the click happens rather than taken from the
                    // bound position, so it stays correct if rows have moved since binding.
                    rdPositionSelected = adapterPosition
                    itemView.rdNameFileRestore.isChecked = true
                    onClickItem?.invoke(fileRestore)
                    // A full rebind unchecks the previously chosen row, because each row's check
                    // is recomputed from rdPositionSelected.
                    notifyDataSetChanged()
                }
            })
        }
    }
}
