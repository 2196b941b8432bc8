/*
 * Exports the transaction list passed in the fragment arguments as a CSV file that the user places
 * with the system document picker. On creation the list is decoded from JSON and the toolbar and
 * export button are set up. When the helper reports a version below Pie, storage write permission
 * is also requested. Pressing export shows a confirm dialog and then a create-document request.
 * Its result callback writes the CSV text in the charset named by the encoding field and reports
 * success or failure in a dialog.
 */
package com.fenbevik.obvito.ui.others.backup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dialog.AlertDialogFragment
import app.dialogs.AppUtils
import app.dialogs.showCodeChoiceDialog
import app.obvito.db.Transaction
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment2
import databinding.FragmentBackupBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenbevik.obvito.arch.extensions.createColorStateList
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getDialogWidth
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.string as StringRes
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat

class BackupFragment : BaseFragment2() {

    companion object {
        fun newInstance(): BackupFragment = BackupFragment()
    }

    private lateinit var binding: FragmentBackupBinding
    /**
     * Decoded once in loadImportedData and passed as is to exportCsv at write time; stays null
     * when the arguments carry no list.
     */
    private var importedList: ArrayList<Transaction>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AppUtils.helper.isAndroidPieOrLater()) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The export button checks the permission again before writing, so a denial here
                // only shows up when exporting.
                ActivityCompat.requestPermissions(requireActivity(), (requireActivity() as BaseActivity).permissionStorage, 1)
            }
        }
    }

    /**
     * スクリーンのレイアウト生成
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBackupBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After asking MainActivity to refresh, the item still goes to super, so the return
            // value is whatever the base class decides.
            android.R.id.home -> {
                (activity as? MainActivity)?.refreshFragment()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Repeats the hide from onViewCreated on every resume, including the return from the document
     * picker.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setNavigationVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.setNavigationVisible(false)
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        loadImportedData()

        // Export button width follows the dialog width; updateLayoutWidth repeats this so the two
        // stay in step when the layout is recomputed.
        binding.exportButton.layoutParams.width = requireContext().getDialogWidth()

        binding.exportButton.setOnClickListener {
            if (AppUtils.helper.isAndroidPieOrLater()) {
                // export data
                showSaveDialog()
            } else {
                // Below Pie the write needs WRITE_EXTERNAL_STORAGE; without it a dialog explains,
                // and its OK only refreshes the fragment without exporting.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialogFragment.newInstanceWithButtons(getString(StringRes.storagePermissionTitle),getString(StringRes.storagePermissionMessage),getString(StringRes.ok),""
                    ).also { dialogFragment ->
                        dialogFragment.setPositiveListener { _, _ ->
                            (activity as? MainActivity)?.refreshFragment()
                        }
                        dialogFragment.show(childFragmentManager, "")
                    }
                } else {
                    showSaveDialog()
                }

            }
        }

        val upArrow = binding.toolbar.navigationIcon
        upArrow?.setColorFilter(requireContext().getAccentColor(), PorterDuff.Mode.SRC_IN)

        binding.encodingInput.setOnClickListener {
            context?.run {
                // The current text is passed in as the preselected value; the chosen code replaces
                // it and later serves as the charset name for the writer.
                showCodeChoiceDialog(binding.encodingInput.text.toString()) { code ->
                    binding.encodingInput.setText(code)
                }
            }
        }

        binding.exportButton.backgroundTintList = createColorStateList(requireContext().getThemeColor(AttrRes.buttonColor))
    }

    override fun updateLayoutWidth() {
        super.updateLayoutWidth()
        binding.exportButton.layoutParams.width = requireContext().getDialogWidth()
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts, as the
     * Activity Result API requires. A cancelled picker or a null URI does nothing.
     */
    private val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            result.data?.data?.also { uri ->
                // Perform operations on the document using its URI.
                Handler(Looper.getMainLooper()).post {
                    val csv = AppUtils.helper.exportCsv(requireContext(), importedList)
                    try {
                        // use closes the stream even when writing throws; a null stream skips the
                        // block and falls through to the failure dialog below.
                        activity?.contentResolver?.openOutputStream(uri).use { fos ->
                            if (fos != null) {
                                // An unknown charset name in the encoding field throws here, lands
                                // in the catch and so ends in the failure dialog.
                                OutputStreamWriter(fos,binding.encodingInput.text.toString())
                                    .use { outputStreamWriter ->
                                        outputStreamWriter.append(csv)
                                    }
                                AlertDialogFragment.newInstanceWithButtons("",getString(StringRes.exportSucceeded), getString(StringRes.ok),
                                    "").also { dialogFragment ->
                                    dialogFragment.show(childFragmentManager, "")
                                }
                                // Leaves the posted block so the failure dialog below appears only
                                // when success was not reached.
                                return@post
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // 出力先を開けなかった場合も失敗として通知する
                    AlertDialogFragment.newInstanceWithButtons("",getString(StringRes.exportFailed), getString(StringRes.ok),
                        "").also { dialogFragment ->
                        dialogFragment.show(childFragmentManager, "")
                    }
                }
            }
        }
    }

    private fun showSaveDialog() {
        val title = getString(StringRes.exportDialogTitle)
        val message = getString(StringRes.exportDialogMessage)
        val positiveStr = getString(StringRes.exportDialogPositive)
        AlertDialogFragment.newInstanceWithButtons(title,message,positiveStr,null).also { dialogFragment ->
            dialogFragment.setPositiveListener { _, _ ->
                // ファイル名の生成
                val pattern = "yyyy_MM_dd"
                // Gives a zero-padded year_month_day stamp in the default locale, so suggested
                // names sort by date.
                val simpleDateFormat = SimpleDateFormat(pattern)
                val today = simpleDateFormat.format(AppUtils.helper.getStartOfToday().time)
                val fileName = "sampleledger_daily_$today.csv"
                // The name is only a suggestion the picker lets the user change; the actual write
                // happens in importLauncher.
                launchCreateDocument(fileName)
            }
            dialogFragment.show(childFragmentManager, title)
        }
    }

    private fun loadImportedData() {
        if (arguments == null) return
        val dataStr = requireArguments().getString("KEY_LIST_DATA_BACKUP","")
        if (dataStr.isNotEmpty()) {
            // TypeToken keeps the generic element type so Gson builds Transaction objects;
            // malformed JSON makes Gson throw here.
            importedList = Gson().fromJson(dataStr, object : TypeToken<ArrayList<Transaction>>(){}.type)
        }
    }

    private fun launchCreateDocument(name: String) {
        Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // CATEGORY_OPENABLE with text/csv asks for a location whose URI can be opened as a
            // stream by openOutputStream.
            type = "text/csv"
            putExtra(Intent.EXTRA_TITLE, name)
        }.also { intent ->
            importLauncher.launch(intent)
        }
    }
}
