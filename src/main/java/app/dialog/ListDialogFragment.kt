/*
 * Shows a single-choice list dialog whose rows are picked by an integer entry id stored in the
 * arguments. onCreateDialog calls buildItems, wraps the result in ItemAdapter and reports a tapped
 * row's Item to the OnItemSelectedListener. Most ids pair a string resource array with an int
 * resource array. Ids 7 and 9 format the IntArray given to newInstanceWithList, and 10 uses
 * AmountType entries. setYears can swap the rows through the adapter after creation, and onDismiss
 * runs an optional callback held, like the selection listener, only in a field.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R
import model.AmountType

class ListDialogFragment : DialogFragment()
{
    /**
     * The click listener looks up the tapped position here, so this array must stay in the same
     * order as the adapter's rows.
     */
    var items: Array<Item>? = null
        private set
    private var dismissCallback: (() -> Unit)? = null

    private var adapter: ItemAdapter? = null
    /**
     * Assigned only inside onCreateDialog when buildItems returns non-null, so reading it
     * otherwise throws UninitializedPropertyAccessException.
     */
    lateinit var listener: DialogInterface.OnClickListener
    private var selectionListener: OnItemSelectedListener? = null

    interface OnItemSelectedListener
    {
        fun onItemSelected(item: Item)
    }

    fun setSelectionListener(listener: OnItemSelectedListener)
    {
        selectionListener = listener
    }

    fun setOnDismissCallback(callback: () -> Unit)
    {
        dismissCallback = callback
    }

    /**
     * Each number is truncated by toInt, and -1 becomes the all-years row. For example, [-1,
     * 2023.0] gives Item(-1, text_AllYears) and Item(2023, year-formatted label). getString needs
     * the fragment attached to a context.
     */
    fun setYears(listYear: List<Number>)
    {
        items = listYear.map {
            val year = it.toInt()
            // -1 stands for the entry that is not a single year
            val label =
                if (year == -1)
                {
                    getString(R.string.text_AllYears)
                }
                else
                {
                    getString(R.string.text_YearFormat, year)
                }

            Item(year, label)
        }.toTypedArray()

        // Before onCreateDialog the adapter is null, so only the field changes, and onCreateDialog
        // later overwrites it with buildItems' result.
        items?.let {
            adapter?.setItems(it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        // A missing entry_id reads as 0, which buildItems maps to null, so the dialog shows no
        // list.
        val params = arguments
        val message: CharSequence
        val title: String
        val entryId: Int
        if (params != null)
        {
            message = params.getString("message", "")
            title = params.getString("title", "")
            entryId = params.getInt("entry_id", 0)
        }
        else
        {
            message = ""
            title = ""
            entryId = 0
        }

        val builder = AlertDialog.Builder(requireActivity(), R.style.Theme_ListDialog)
        builder.setTitle(title)
        if (message.isNotEmpty())
        {
            builder.setMessage(message)
        }

        items = buildItems(entryId)
        // When buildItems returns null (id 0, an unknown id, or 7 without entry_list), no adapter
        // or click listener is set and only the title and message appear.
        items?.let {
            adapter = ItemAdapter(requireActivity(), it)

            listener = DialogInterface.OnClickListener { _, position ->
                val selectedItem = items?.getOrNull(position)
                if (selectedItem != null)
                {
                    selectionListener?.onItemSelected(selectedItem)
                }
            }
            builder.setAdapter(adapter, listener)
        }

        val dialog = builder.create()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface)
    {
        // The callback runs after the base dismissal handling.
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }

    /**
     * For the label/value resource pairs, the value at each label's index is read with
     * values[index]. Each int array must therefore be at least as long as its label array, or the
     * call throws.
     */
    private fun buildItems(entryId: Int): Array<Item>?
    {
        return when (entryId)
        {
            // Ids 1 and 5 build labels from the numbers alone, each formatted into a string
            // resource.
            1 ->
            {
                val values = resources.getIntArray(R.array.entry1_values)
                values.map {
                    val text = getString(R.string.text_Entry1Format, it)
                    Item(it, text)
                }.toTypedArray()
            }

            5 ->
            {
                val maxMonths = resources.getIntArray(R.array.entry5_values).map {
                    val text = getString(R.string.text_MonthFormat, it)
                    Item(it, text)
                }.toTypedArray()
                maxMonths
            }

            // Ids 2 and 3 share the pairing code and differ only in which resource pair is chosen.
            2, 3 ->
            {
                val (labelsRes, valuesRes) = if (entryId == 2)
                {
                    R.array.entry2_labels to R.array.entry2_values
                }
                else
                {
                    R.array.entry3_labels to R.array.entry3_values
                }

                val labels = resources.getStringArray(labelsRes)
                val values = resources.getIntArray(valuesRes)
                labels.mapIndexed { index, text ->
                    val value = values[index]
                    Item(value, text)
                }.toTypedArray()
            }
            // Ids 4 and 6 produce identical rows from the same resource pair.
            4, 6 ->
            {
                val labels = resources.getStringArray(R.array.entry4_labels)
                val values = resources.getIntArray(R.array.entry4_values)
                labels.mapIndexed { index, text ->
                    val value = values[index]
                    Item(value, text)
                }.toTypedArray()
            }
            7 ->
            {
                // Returns null when no entry_list argument exists, which leaves the dialog without
                // a list.
                arguments?.getIntArray("entry_list")?.map {
                    val text = getString(R.string.text_YearFormat, it)
                    Item(it, text)
                }?.toTypedArray()
            }
            8 ->
            {
                val labels = resources.getStringArray(R.array.entry8_labels)
                val values = resources.getIntArray(R.array.entry8_values)
                labels.mapIndexed { index, text ->
                    val value = values[index]
                    Item(value, text)
                }.toTypedArray()
            }
            // Formats like setYears, but a missing entry_list yields an empty array rather than
            // null.
            9 ->
            {
                val years = arguments?.getIntArray("entry_list")
                val items = mutableListOf<Item>()

                years?.forEach {
                    if (it == -1)
                    {
                        val item = Item(it, getString(R.string.text_AllYears))
                        items.add(item)
                    }
                    else
                    {
                        val item = Item(it, getString(R.string.text_YearFormat, it))
                        items.add(item)
                    }
                }

                items.toTypedArray()
            }

            10 ->
            {
                // The value is the enum ordinal, so reordering AmountType changes the value
                // reported for each row.
                val group_1 =
                    Item(AmountType.INCOME_AND_EXPENSE.ordinal, resources.getString(AmountType.INCOME_AND_EXPENSE.labelRes()))
                val group_2 = Item(AmountType.ONLY_SUM_AMOUNT.ordinal, resources.getString(AmountType.ONLY_SUM_AMOUNT.labelRes()))
                arrayOf(group_1, group_2)
            }

            else ->
            {
                null
            }
        }
    }

    /**
     * value is what a selection reports, and label is the text shown in the row.
     */
    class Item(val value: Int, val label: String)

    companion object
    {
        // Stores no entry_list, so ids 7 and 9 give no rows with this factory.
        fun newInstance(title: String, entryId: Int): ListDialogFragment
        {
            val fragment = ListDialogFragment()
            val args = Bundle().apply {
                putInt("entry_id", entryId)
                putString("title", title)
            }
            fragment.arguments = args

            return fragment
        }

        fun newInstanceWithList(title: String, entryId: Int, list: IntArray): ListDialogFragment
        {
            val fragment = ListDialogFragment()
            val args = Bundle().apply {
                putInt("entry_id", entryId)
                putString("title", title)
                putIntArray("entry_list", list)
            }
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * getCount and getView read this adapter's own items field. setItems therefore changes what is
     * shown without touching the array handed to ArrayAdapter.
     */
    private class ItemAdapter(context: Context, private var items: Array<Item>) :
        ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, items)
    {

        fun setItems(items: Array<Item>)
        {
            this.items = items
            notifyDataSetChanged()
        }

        override fun getCount(): Int
        {
            return items.count()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
        {
            // Inflates a new row on every call. The layout must contain R.id.text, or the !! below
            // throws.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.za_simple_list_item, null)
            val nameTextView: TextView = view.findViewById<TextView>(R.id.text)!!
            nameTextView.text = items[position].label
            return view
        }
    }
}
