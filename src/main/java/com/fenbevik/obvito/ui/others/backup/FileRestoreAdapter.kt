/*
 * Shows a list of strings as radio buttons and lets the user pick one. setItems replaces the list
 * and redraws every row. A click stores that row's position in selectedPosition, passes its string
 * to the listener, then redraws all rows so onBindViewHolder checks only the chosen one.
 */
package com.fenbevik.obvito.ui.others.backup

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.FileRestoreItemBinding

class FileRestoreAdapter(private var listener: ((String) -> Unit)?)
    : RecyclerView.Adapter<FileRestoreAdapter.FileRestoreViewHolder>() {

    private var items: List<String> = emptyList()
    /**
     * Adapter position of the chosen row; NO_POSITION means no row is checked.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<String>) {
        this.items = list
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    inner class FileRestoreViewHolder(val binding: FileRestoreItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(fileRestore: String) {
            binding.radioButton.text = fileRestore
            // Holders are recycled, so the check is cleared here and onBindViewHolder then sets
            // the real state.
            binding.radioButton.isChecked = false

            binding.radioButton.setOnClickListener {
                selectedPosition = bindingAdapterPosition
                binding.radioButton.isChecked = true

                listener?.invoke(fileRestore)
                // A full redraw is what unchecks the previously chosen row, since only
                // onBindViewHolder compares against selectedPosition.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileRestoreViewHolder {
        val binding = FileRestoreItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FileRestoreViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FileRestoreViewHolder, position: Int) {
        holder.bind(items[position])
        holder.binding.radioButton.isChecked = (position == selectedPosition)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
