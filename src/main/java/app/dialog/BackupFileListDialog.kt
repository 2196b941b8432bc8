/*
 * A restore-file picker dialog that fills a FileRestoreAdapter with the host's storageDirPaths and
 * remembers the last tapped entry in mFileString. onCreateView inflates the layout; onViewCreated
 * then wires the list and the buttons through requireView(). The window size is set in onStart.
 * onCreateDialog removes the title and makes the dialog non-cancelable, so only Cancel or OK can
 * close it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.R
import com.fenbevik.obvito.ui.others.backup.BackUpRestoreActivity
import com.fenbevik.obvito.ui.others.backup.FileRestoreAdapter

/**
 * Dialog listing restore files as radio rows. OK passes the chosen file name to the host activity,
 * which must implement FileChosenListener.
 */
class BackupFileListDialog : DialogFragment(), View.OnClickListener {
    /**
     * Set in onAttach from the host context and read only when OK is tapped.
     */
    private var fileChosenListener: FileChosenListener? = null
    /**
     * Null until a row is tapped; the adapter callback overwrites it with each new choice.
     */
    private var mFileString: String? = null
    private lateinit var listFileAdapter: FileRestoreAdapter

    override fun onStart() {
        val dialog: Dialog? = dialog
        // The width fills the screen and the height is fixed by the dp520 dimension; the size is
        // applied before super.onStart shows the window.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimension(R.dimen.dp520).toInt()
        )
        dialog?.window?.setGravity(Gravity.CENTER)
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both helpers call requireView(), so they must run after onCreateView has returned the
        // inflated view.
        initViews()
        initEvents()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity does not implement
        // FileChosenListener.
        fileChosenListener = context as FileChosenListener
    }

    private fun initEvents() {
        /** Set on click */
        requireView().findViewById<TextView>(R.id.tvCancelFile)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOkFile)!!.setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_list_file, container, false)
        return view.rootView
    }

    private fun initViews() {
        /** list file external */
        val rvListFile = requireView().findViewById<RecyclerView>(R.id.rvListFile)!!
        rvListFile.layoutManager = LinearLayoutManager(requireContext())
        // The adapter reports the tapped entry's string, which is kept until OK is pressed.
        listFileAdapter = FileRestoreAdapter {
            mFileString = it
        }
        // Uses the same R.id.rvListFile as above, so the adapter goes onto the list that already
        // has the layout manager.
        val rvListFileBatchList = requireView().findViewById<RecyclerView>(R.id.rvListFile)!!
        rvListFileBatchList.adapter = listFileAdapter

        val activity = activity
        // The list stays empty unless the host is a BackUpRestoreActivity.
        if (activity != null && activity is BackUpRestoreActivity) {
            listFileAdapter.setItems(activity.storageDirPaths)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title must be removed before content is set on the dialog, which is why it happens
        // here rather than in onViewCreated.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own background and shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancelFile -> {
                dismiss()
            }
            R.id.tvOkFile -> {
                // OK closes the dialog even when nothing was chosen; in that case no callback is
                // made.
                dismiss()
                mFileString?.let {
                    fileChosenListener?.onFileChosen(it)
                }
            }
            else -> {}
        }
    }

    interface FileChosenListener {
        fun onFileChosen(file: String)
    }
}
