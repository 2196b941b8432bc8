/*
 * Backs up and restores this app's ledger data as a 15-column CSV. Backup builds the text in
 * buildBackupCsv from BackupFileFinder.loadRecords, then either shares a file written to
 * app-specific storage or writes it to a document the user creates through backupLauncher. Restore
 * can start from a found backup file (FileListDialog, then onFileSelected), from a file picked
 * through restoreLauncher (onCsvSelected), or from an incoming text/ share intent in onCreate.
 * Each of these ends in importCsvFile, which parses rows into TransactionRecord objects, calls the
 * CategoryRecordSaver clear methods and inserts category, daily and fixed-cost entities. The
 * backupRequested field decides which dialog reopens after a permission grant. The isStopped and
 * pendingResultDialog fields hold back the backup result dialog until onResume.
 */
package com.fenbevik.obvito.others.backup

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.children
import com.google.gson.Gson
import com.fenbevik.obvito.BaseActivity
import com.fenbevik.obvito.R
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rc.AppPreferences
import rc.AppUtils
import rc.DataType
import rc.DateFormatType
import rc.DialogHelper
import rc.LanguageSettings
import rc.ResultDialog
import uc.CategoryEntity
import uc.CategoryExporter
import uc.CategoryRecordSaver
import uc.DailyRecordEntity
import uc.DailyRecordExporter
import uc.FixedCostEntity
import uc.FixedCostExporter
import yc.BackupFileFinder
import yc.FileListDialog
import yc.TransactionRecord
import xc.ValueConverter
import tc.ActivityBackUpRestoreBinding

/**
 * BackUp & Restore 画面
 */
class BackUpRestoreActivity : BaseActivity(), FileListDialog.OnFileSelectListener {

    /**
     * The view is inflated the first time binding is read, which is the setContentView call in
     * onCreate.
     */
    private val binding: ActivityBackUpRestoreBinding by lazy {
        ActivityBackUpRestoreBinding.inflate(layoutInflater)
    }

    /**
     * The restore background thread sets this, and the UI callback then reads it to choose between
     * the success and failure message. It is reset to false before each import, so an earlier
     * failure does not carry over.
     */
    private var restoreFailed = false
    /**
     * Set by the two buttons before the permission check, so that onRequestPermissionsResult can
     * reopen the dialog the user tapped.
     */
    private var backupRequested = false // バックアップのリクエスト有無
    /**
     * Filled by searchBackupFiles with root-directory results first, then app-directory results,
     * and returned by getBackupFileList.
     */
    private var backupFilePaths: List<String> = listOf()
    /**
     * Holds a backup result dialog that could not be shown because the activity was stopped.
     * onResume shows it and clears it.
     */
    private var pendingResultDialog: ResultDialog? = null
    /**
     * True between onStop and the next onResume. While it is true, startBackupExport leaves its
     * dialog in pendingResultDialog.
     */
    private var isStopped = false // 処理遷移検出 true:遷移中 false:遷移完了
    /**
     * An activity field, so it keeps growing across rows and across imports in the same activity
     * instance. Each edited category appends its id, and the whole list is stored again as JSON.
     */
    private val editedCategoryIds = ArrayList<String>()

    /**
     * Both launchers are registered in property initializers, so they exist before the activity is
     * started, as the Activity Result API requires.
     */
    private val restoreLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCsvSelected)
    /**
     * Receives the result of the ACTION_CREATE_DOCUMENT picker that launchCreateDocument opens.
     */
    private val backupLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onBackupDestinationSelected)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // statusbarTop
        setSupportActionBar(binding.toolbar)
        supportActionBar?.t(true)
        supportActionBar?.s(true)
        supportActionBar?.r(true)

        // Statusbar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        applyEdgeToEdge()

        // 外部アプリから遷移した場合
        intent.type?.let {
            // Only a MIME type that starts with "text/" leads to an import. Any other non-null
            // type shows the restore failure message. An intent without a type skips this block
            // entirely.
            if (it.startsWith("text/")) { // MimeTypeがtext
                // インポート確認
                (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
                    // This shows the import confirmation first and does not restore right away. A
                    // stream extra that is missing or not a Uri does nothing.
                    importCsvFile(uri = it, null)
                }
            } else {
                DialogHelper.showMessage(
                    this@BackUpRestoreActivity,
                    getString(R.string.NoticeTitle),
                    getString(R.string.MessageRestoreFail),
                )
            }
        }

        window.decorView.systemUiVisibility = AppUtils.getThemeColor(
            this,
            R.attr.color_text_StatusBar
        )

        // ステータスバーの色を変更
        window.statusBarColor =
            AppUtils.getThemeColor(this, R.attr.colorStatusBar)

        //ツールバーの設定
        binding.apply {
            toolbar.setBackgroundColor(
                AppUtils.getThemeColor(
                    this@BackUpRestoreActivity,
                    R.attr.colorStatusBar
                )
            )
            toolbar.navigationIcon?.setColorFilter(
                AppUtils.getThemeColor(
                    this@BackUpRestoreActivity,
                    R.attr.color_icon_statusBar
                ), PorterDuff.Mode.SRC_IN
            )
            toolbar.setTitleTextColor(
                AppUtils.getThemeColor(
                    this@BackUpRestoreActivity,
                    R.attr.fontSecondary
                )
            )
            // The toolbar's back arrow simply closes the screen.
            toolbar.setNavigationOnClickListener { finish() }
        }

        // Listeners and theme colours are applied after the toolbar setup and after any
        // share-intent import has been started.
        bindClickListeners()
        applyThemeColors()
    }

    /**
     * Neither button acts until checkStoragePermission returns true. When it returns false, the
     * dialog opens later from onRequestPermissionsResult.
     */
    private fun bindClickListeners() {
        binding.btnBackup.setOnClickListener {
            backupRequested = true // バックアップリクエスト
            if (checkStoragePermission()) {
                showBackupDialog()
            }
        }

        binding.btnRestore.setOnClickListener {
            backupRequested = false // リストアリクエスト
            if (checkStoragePermission()) {
                showRestoreDialog()
            }
        }
    }

    /**
     * テーマに合わせて画面の色を設定
     */
    private fun applyThemeColors() {
        // Only two levels are walked: each direct LinearLayout child gets the back colour. Inside
        // it, TextViews get the primary font colour and LinearLayouts get the border colour.
        // Deeper views are left as they are.
        binding.llContentMainBackUp.setBackgroundColor(
            AppUtils.getThemeColor(this, R.attr.colorSpace)
        )
        for (section in binding.llContentMainBackUp.children) {
            if (section is LinearLayout) {
                section.setBackgroundColor(AppUtils.getThemeColor(this, R.attr.colorBack))
                for (item in section.children) {
                    if (item is TextView) {
                        item.setTextColor(AppUtils.getThemeColor(this, R.attr.fontPrimary))
                        continue
                    }
                    if (item is LinearLayout) {
                        item.setBackgroundColor(
                            AppUtils.getThemeColor(this, R.attr.colorSettingBorder)
                        )
                    }
                }
            }
        }
        binding.viewBottomSpace.setBackgroundColor(
            AppUtils.getThemeColor(this, R.attr.colorSpace)
        )
    }

    /**
     * Exposes the paths that searchBackupFiles collected. The list is empty until a search has
     * finished.
     */
    fun getBackupFileList(): List<String> {
        return backupFilePaths
    }

    /**
     * LocalBackUp用のwrite処理
     */
    private fun createBackupFile(): File? {
        val calender: Calendar = Calendar.getInstance()
        val time: Date = calender.time
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        val formattedTimeStamp = timeStamp.format(time)
        val baseFolder: File? = this.getExternalFilesDir(null)

        // The name takes a second-level timestamp, in the form
        // backup_obvito_yyyy_MM_dd_HH_mm_ss.csv, inside the app's external files directory, so
        // names from different seconds do not collide.
        return try {
            val newFile = File(baseFolder?.path, "backup_obvito_${formattedTimeStamp}.csv")
            newFile.createNewFile()
            val fileWriter: Writer = FileWriter(newFile)
            // The whole CSV is built in memory by buildBackupCsv and then appended in a single
            // call.
            fileWriter.append(buildBackupCsv())

            fileWriter.flush()
            fileWriter.close()

            newFile
        } catch (e: Exception) {
            // Any failure, whether in creating, writing or closing the file, yields null. The
            // caller then shows the backup failure message.
            null
        }
    }

    /**
     * backupItem選択時にダイアログ表示
     */
    private fun showBackupDialog() {
        // The positive choice writes a local file and opens the share chooser. The negative choice
        // opens the system create-document picker with a default name of ledgerapp_daily_ followed
        // by the same timestamp format.
        DialogHelper.showChoice(
            this,
            getString(R.string.BackUpTitle),
            getString(R.string.SendEmail),
            getString(R.string.StorageOnSmartPhone),
            onPositive = {
                if (checkStoragePermission()) {
                    val loadingDialog = DialogHelper.createLoadingDialog(this)
                    // The file is written off the main thread. Only the message and the loading
                    // dialog dismissal are posted back to the UI thread.
                    Thread {
                        val backupFile = createBackupFile()
                        if (backupFile != null) {
                            shareBackupFile(backupFile)
                        } else {
                            runOnUiThread {
                                DialogHelper.showMessage(
                                    this,
                                    getString(R.string.NoticeTitle),
                                    getString(R.string.others_backup_failed_message)
                                )
                            }
                        }
                        // Runs on both the success path and the failure path, so the loading
                        // dialog is always closed once the thread finishes.
                        runOnUiThread { loadingDialog.dismiss() }
                    }.start()
                }
            },
            onNegative = {
                val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(
                    Calendar.getInstance().time
                )
                launchCreateDocument("ledgerapp_daily_$timeStamp.csv")
            }
        )
    }

    /**
     * restore/backup用パーミッション許可済みかのチェック
     */
    private fun checkStoragePermission(): Boolean {
        // A stored grant flag in AppPreferences skips the runtime check entirely.
        return if (AppPreferences.isStorageAccessGranted()) {
            true
        } else if (!isPermissionGranted(storagePermission())) {
            // The request is asynchronous. The answer arrives in onRequestPermissionsResult under
            // PERMISSION_REQUEST_CODE_OBVITO.
            ActivityCompat.requestPermissions(
                this@BackUpRestoreActivity,
                storagePermission(),
                PERMISSION_REQUEST_CODE_OBVITO
            )
            // A false result means the caller must not continue now. The flow resumes from
            // onRequestPermissionsResult instead.
            false
        } else {
            true
        }
    }

    private fun shareBackupFile(backupFile: File) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        // The string resource is passed as the FileProvider authority, so it must match the
        // provider declared for the app. The file must lie inside a path that the provider
        // exposes.
        val fileUri = FileProvider.getUriForFile(
            this,
            this.getString(R.string.author_name),
            backupFile
        )
        // The file is attached as EXTRA_STREAM with a CSV MIME type, and a chooser lets the user
        // pick the receiving app.
        shareIntent.type = "text/comma-separated-values"
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        this.startActivity(
            Intent.createChooser(
                shareIntent,
                this.getString(R.string.BoldLabelRestore)
            )
        )
    }

    /**
     * バックアップ先として作成済みドキュメントを選択するためのランチャーを起動
     */
    private fun launchCreateDocument(defaultFileName: String) {
        // The chosen document's Uri comes back through backupLauncher to
        // onBackupDestinationSelected.
        val selectFileIntent: Intent = Intent(
            Intent.ACTION_CREATE_DOCUMENT
        ).apply {
            // 開いているCSVファイルまたは新しいCSVファイルを選択
            this.addCategory(Intent.CATEGORY_OPENABLE)
            // ファイル型を選択
            type = "text/csv"
            // SAFピッカーに表示するデフォルトファイル名を設定
            this.putExtra(Intent.EXTRA_TITLE, defaultFileName)
        }
        // ピッカーの呼び出し
        backupLauncher.launch(selectFileIntent)
    }

    private fun launchFilePicker() {
        val selectFileIntent: Intent = Intent(
            Intent.ACTION_GET_CONTENT
        ).apply {
            // 普通のcsvファイルを選択
            this.type = "text/*"
            this.addCategory(Intent.CATEGORY_OPENABLE)
        }
        // The picked Uri comes back through restoreLauncher to onCsvSelected.
        restoreLauncher.launch(Intent.createChooser(
            selectFileIntent,
            getString(R.string.BoldLabelRestore)
        ))
    }

    /**
     * Searching the file system runs on a worker thread, and the dialog is shown back on the UI
     * thread after backupFilePaths is set.
     */
    private fun searchBackupFiles() {
        val loadingDialog = DialogHelper.createLoadingDialog(this)
        Thread {
            val rootDir = Environment.getExternalStorageDirectory()
            // From Android Q onward, the app's own external files directory is searched as well.
            // On older versions, null is passed for it.
            val externalFilesDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.getExternalFilesDir(null)
            } else {
                null
            }
            val files1 = BackupFileFinder.findBackupFiles(externalFilesDir)
            val files2 = BackupFileFinder.findBackupFiles(rootDir)
            files2.addAll(files1) // externalFilesDirのバックアップファイルも追加
            // The result is stored before the dialog is shown, so the dialog sees the new list
            // through getBackupFileList.
            backupFilePaths = files2.map { file -> file.path }.toMutableList()

            runOnUiThread {
                FileListDialog().show(supportFragmentManager, "")
                loadingDialog.dismiss()
            }
        }.start()
    }

    /**
     * 選択したバックアップ先への書き出しを開始
     */
    private fun onBackupDestinationSelected(result: ActivityResult) {
        // A cancelled picker, or any other non-OK result, ends the flow with no message.
        if (result.resultCode != Activity.RESULT_OK) {
            return
        }
        // The export starts 100 ms later on the main thread. A result without a Uri does nothing.
        Handler(Looper.getMainLooper()).postDelayed({
            result.data?.data?.let { uri ->
                startBackupExport(uri)
            }
        }, 100)
    }

    /**
     * バックアップ実処理
     */
    private fun startBackupExport(uri: Uri) {
        // The loading dialog is created on the main thread before the IO coroutine starts, and
        // only the callback dismisses it.
        val loadingDialog = DialogHelper.createLoadingDialog(this)
        // writeBackupToUri runs on an IO thread. The callback switches to the main thread before
        // it dismisses the loading dialog and uses supportFragmentManager.
        GlobalScope.launch(Dispatchers.IO) {
            writeBackupToUri(uri) { success -> runOnUiThread {
                loadingDialog.dismiss()
                val message = if (success) {
                    getString(R.string.others_backup_success_message)
                } else {
                    getString(R.string.others_backup_failed_message)
                }
                // The dialog is always stored first. It is shown and cleared right away only while
                // the activity is not stopped; otherwise onResume shows it.
                pendingResultDialog = ResultDialog.newInstance(
                    "",
                    message,
                    getString(R.string.dialog_button_ok),
                    ""
                )
                if (!isStopped) {
                    pendingResultDialog?.show(supportFragmentManager, "")
                    pendingResultDialog = null
                }
            } }
        }.start()
    }

    /**
     * restoreの選択したファイルのデータから各保存処理を呼び出し
     */
    private fun onCsvSelected(result: ActivityResult) {
        // Any result other than RESULT_OK is ignored. A null Uri still goes on to the
        // confirmation, and the import then reads a null stream.
        if (result.resultCode == Activity.RESULT_OK) {
            importCsvFile(uri = result.data?.data, null)
        }
    }

    /**
     * Exactly one source is expected: a content Uri (from a picker or a share intent) or an
     * already opened stream (from onFileSelected). When inputStream is not null it is used and the
     * Uri is ignored.
     */
    private fun importCsvFile(uri: Uri?, inputStream: InputStream?) {
        // The import runs only from the onNegative callback; onPositive does nothing.
        DialogHelper.showConfirm(
            this,
            getString(R.string.kmo01Import),
            getString(R.string.dialog_button_cancel),
            getString(R.string.kmo01ImportConfirm),
            onPositive = {},
            onNegative = {
                val csvObject = ArrayList<TransactionRecord>()
                val loadingDialog = DialogHelper.createLoadingDialog(this@BackUpRestoreActivity)
                // 前回の結果を持ち越さない
                restoreFailed = false
                // 大事処理なので、バッググラウンドで処理
                Thread {
                    // Both handles are declared outside the try block so that the finally block
                    // can close them whatever happens.
                    var fileInputStream: InputStream? = null
                    var reader: BufferedReader? = null
                    try {
                        fileInputStream = uri?.let { contentResolver.openInputStream(it) }
                        reader = if (inputStream == null) {
                            BufferedReader(InputStreamReader(fileInputStream))
                        } else {
                            BufferedReader(InputStreamReader(inputStream))
                        }
                        // Lines are read one at a time and parsed with
                        // BackupFileFinder.parseCsvLine. Rows with any token count other than 14
                        // or 15 are dropped without error.
                        var line: String? = reader.readLine()
                        while (line != null) {
                            val tokens = BackupFileFinder.parseCsvLine(line)
                            // アップロードと新バックアップの型に対応
                            if (tokens.size == 14) {
                                // This makes older 14-column files fit: the added "," becomes
                                // dayOffOption, which does not parse as an integer and so becomes
                                // 0.
                                tokens.add(",") // 14個の場合のみdayOffOptionを追加
                            }
                            if (tokens.size == 15) {
                                // CSVはcategoryColorの先頭0が省かれるので6桁になるまで補う
                                var categoryColor = tokens[7]
                                // For example, a stored colour "ff00" becomes "00ff00" after two
                                // passes. A six-character value is left unchanged.
                                while (categoryColor.length < 6) {
                                    categoryColor = "0$categoryColor"
                                }
                                // The header row also passes the 15-token check and becomes a
                                // record. Its inputDate is "inputDate" and its categoryId parses
                                // to 0, so the filters below skip it.
                                csvObject.add(
                                    TransactionRecord(
                                        inputDate = tokens[0],
                                        amount = tokens[1],
                                        memo = tokens[2],
                                        type = tokens[3],
                                        categoryId = tokens[4].toIntOrNull() ?: 0,
                                        categoryName = tokens[5],
                                        categoryIcon = tokens[6],
                                        categoryColor = categoryColor,
                                        categoryIndex = tokens[8].toIntOrNull() ?: 0,
                                        fixedCostSettingId = tokens[9].toLongOrNull() ?: 0L,
                                        fixedCostSettingStartDate = tokens[10],
                                        fixedCostSettingEndDate = tokens[11],
                                        fixedCostSettingFrequency = tokens[12],
                                        fixedCostSettingLastInsertedToDailyData = tokens[13],
                                        dayOffOption = tokens[14].toIntOrNull() ?: 0,
                                    )
                                )
                            }
                            // Reading stops at end of stream. Any read error jumps to the catch
                            // block and marks the restore as failed.
                            line = reader.readLine()
                        }
                        // Rows whose amount is not an integer fail the restore before existing
                        // data is cleared.
                        if (csvObject.any { it.inputDate != "inputDate" && it.amount?.isNotEmpty() == true && it.amount?.toLongOrNull() == null }) {
                            // Thrown before any clearing, so the catch block marks the restore as
                            // failed and the existing data stays in place.
                            throw NumberFormatException()
                        }
                        // もし１件でもデータがとれなければ失敗とする
                        if (csvObject.isEmpty()) {
                            // With no usable rows, nothing is cleared, and the loop and
                            // saveFixedCosts below have nothing to do.
                            restoreFailed = true
                        } else {
                            // 保存ができるデータが一つは取れた場合、既存データ削除処理
                            CategoryRecordSaver.clearCategories(this@BackUpRestoreActivity)
                            CategoryRecordSaver.clearDailyRecords(this@BackUpRestoreActivity)
                            CategoryRecordSaver.clearFixedCosts(this@BackUpRestoreActivity)
                        }
                        // The three savers are created once and reused for every row.
                        val categorySaver = CategoryExporter(this@BackUpRestoreActivity)
                        val dailySaver = DailyRecordExporter(this@BackUpRestoreActivity)
                        val fixedCostSaver = FixedCostExporter(this@BackUpRestoreActivity)
                        // 固定費設定IDの一意化のため
                        val fixedCostMap = HashMap<Long, TransactionRecord>()
                        // Each row can produce a category, a daily record and a fixed-cost entry
                        // independently, based on its own fields.
                        csvObject.forEach { csv ->
                            if (csv.categoryId != null && csv.categoryId > 0) {
                                // Only positive category ids are saved. Rows with 0 (for example,
                                // an unparsable id), negative or null ids add no category.
                                saveCategoryRecord(csv, categorySaver)
                            }
                            if (csv.inputDate != "inputDate" && csv.categoryName != null && csv.amount?.isNotEmpty() == true) {
                                // Daily records need a non-empty amount and a non-null category
                                // name. The header row is excluded by its literal inputDate.
                                saveDailyRecord(csv, dailySaver)
                            }
                            if (csv.inputDate?.isNotEmpty() == true && csv.inputDate != "inputDate" && csv.fixedCostSettingStartDate?.isNotEmpty() == true) {
                                // Keying by fixedCostSettingId keeps one entry per id: if rows
                                // with ids 5, 5 and 7 appear, the later row with id 5 replaces the
                                // first, leaving two entries. A null id is mapped to 0.
                                fixedCostMap[csv.fixedCostSettingId ?: 0L] = csv
                            }
                        }

                        // 実際に処理をする
                        saveFixedCosts(fixedCostMap.values, fixedCostSaver)
                    } catch (e: Exception) {
                        // 例外発生時は失敗とする
                        restoreFailed = true
                    } finally {
                        // The reader wraps the stream it was built on. Errors while closing are
                        // only printed and do not change restoreFailed.
                        try {
                            reader?.close()
                            fileInputStream?.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // The message is chosen on the UI thread from restoreFailed, which the worker
                    // thread set above.
                    runOnUiThread {
                        if (restoreFailed) {
                            DialogHelper.showMessage(
                                this@BackUpRestoreActivity,
                                getString(R.string.NoticeTitle),
                                getString(R.string.MessageRestoreFail)
                            )
                        } else {
                            DialogHelper.showMessage(
                                this@BackUpRestoreActivity,
                                getString(R.string.NoticeTitle),
                                getString(R.string.MessageRestoreSuccess)
                            )
                        }
                        loadingDialog.dismiss()
                    }
                }.start()
            },
        )
    }

    /**
     * Insert errors are printed and swallowed, so one bad category neither stops the import nor
     * marks it failed.
     */
    private fun saveCategoryRecord(csv: TransactionRecord, saver: CategoryExporter) {
        val categoryEntity = CategoryEntity().apply {
            index = csv.categoryIndex ?: 0
            // The colour is stored with a leading "#" and in upper case: "00ff00" becomes
            // "#00FF00".
            color = "#${csv.categoryColor?.uppercase()}"
        }

        // アイコンがある場合の処理
        if (csv.categoryIcon != null) {
            // The icon token is converted to a code and then back to a name through ValueConverter
            // before it is stored.
            val iconName =
                ValueConverter.iconName(ValueConverter.iconCode(csv.categoryIcon), this)
            categoryEntity.icon = iconName

            val gson = Gson()
            // バックアップ前のcategoryNameからデフォルトを変更していた場合は編集済みとして記録
            if (csv.categoryName != AppUtils.getCategoryName(this, csv.categoryId)) {
                // A category counts as edited only when its restored name differs from
                // AppUtils.getCategoryName for the same id and a category with that id exists in
                // AppPreferences.getCategories.
                val categoryEntity = AppPreferences.getCategories(this).find {
                    (csv.categoryId != null) && (it.categoryId.toInt() == csv.categoryId)
                }
                if (csv.categoryId == categoryEntity?.categoryId?.toInt()) {
                    // The id is stored as a string. Repeated imports can add the same id more than
                    // once.
                    editedCategoryIds.add("" + csv.categoryId)
                    val editedCategoryIdsJson = gson.toJson(editedCategoryIds)
                    // Each edit rewrites the stored JSON under KEY_CATEGORY_EDITED with the full
                    // list accumulated so far.
                    val sharedPreferences = LanguageSettings.get(this)
                    // Save the JSON string to SharedPreferences
                    sharedPreferences.putString(KEY_CATEGORY_EDITED, editedCategoryIdsJson)
                }
            }
        }

        categoryEntity.apply {
            // The id, name and type are assigned after the icon logic, from the same row. A null
            // id becomes 0.
            categoryId = (csv.categoryId ?: 0).toLong()
            name = "${csv.categoryName}"
            type = ValueConverter.parseDayOffOption(csv.type.toString())
        }
        try {
            saver.insert(categoryEntity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one DailyRecordEntity per qualifying row. Insert errors are printed and swallowed, as
     * for categories.
     */
    private fun saveDailyRecord(csv: TransactionRecord, saver: DailyRecordExporter) {
        val dailyEntity = DailyRecordEntity().apply {
            csv.inputDate?.let { inputDate ->
                // 不整合はdefaultのnow
                date = ValueConverter.parseDate(inputDate)?.time
                    ?: AppPreferences.now().timeInMillis
            }
            // A non-integer amount throws here. importCsvFile rejects such rows before any
            // existing data is cleared.
            amount = csv.amount?.toLong() ?: 0L
            memo = "${csv.memo ?: ""}"
            // The ids -1 and -2, and null, are stored as category 0. Any other id, including 0, is
            // kept as it is.
            categoryId = if (csv.categoryId == -1 || csv.categoryId == -2 || csv.categoryId == null) {
                0
            } else {
                csv.categoryId
            }
            csv.type?.let {
                this.type = ValueConverter.parseDayOffOption(it)
            }
            fixedCostSettingId = csv.fixedCostSettingId ?: 0L
            // The timestamps are set to the restore time rather than any time from the backup, and
            // createdAt and updatedAt use separate now() calls.
            createdAt = AppPreferences.now().timeInMillis
            updatedAt = AppPreferences.now().timeInMillis
            dataType = DataType.DATA_TYPE.code.toLong()
        }
        try {
            saver.insert(dailyEntity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives one record per fixedCostSettingId from importCsvFile. Each record is inserted and
     * then scheduled.
     */
    private fun saveFixedCosts(csv: Collection<TransactionRecord>, saver: FixedCostExporter) {
        // 一件もなければ処理なし
        if (csv.isEmpty()) {
            return
        }
        // CSVの繰り返し頻度の文字列がどの言語のものかを判定
        var categoryArr = listOf<String>()
        // The language is decided from the first record's frequency string only. The loop stops at
        // the first locale whose list contains it. If none match, the list for the last
        // DateFormatType value remains.
        for (index in DateFormatType.values()) {
            categoryArr =
                AppUtils.getCategoryNames(this, Locale(index.language, index.country))
            if (categoryArr.contains(csv.first().fixedCostSettingFrequency)) {
                break
            }
        }

        // Each entity is built in full before the frequency check, but it is saved only when its
        // frequency string is in the chosen list.
        csv.forEach { fc ->
            val fixedCostEntity = FixedCostEntity().apply {
                categoryId =
                    if (fc.categoryId == -1 || fc.categoryId == -2 || fc.categoryId == null) {
                        0
                    } else {
                        fc.categoryId
                    }
                fc.amount?.let { amount = it.toLong() }
                memo = "${fc.memo}"
                fc.type?.let { type = ValueConverter.parseDayOffOption(it) }
                fc.dayOffOption?.let { dayOff = it }
                fixedCostSettingId = fc.fixedCostSettingId ?: 0L
                // A start date that is missing or does not parse falls back to the current time.
                startDate = ValueConverter.parseDate(fc.fixedCostSettingStartDate ?: "")?.time
                // バックアップ上は始まっているので
                    ?: AppPreferences.now().timeInMillis
                // endDate is assigned only when the parsed end date is above 0. An end date that
                // is empty or does not parse leaves endDate unassigned.
                if ((ValueConverter.parseDate(fc.fixedCostSettingEndDate ?: "")?.time
                        ?: 0L) > 0L
                ) {
                    endDate =
                        ValueConverter.parseDate(fc.fixedCostSettingEndDate ?: "")?.time
                            ?: AppPreferences.now().timeInMillis
                }
            }
            if (categoryArr.contains(fc.fixedCostSettingFrequency)) {
                // The stored frequency is the position in the locale's list. For example, in a
                // list ["A","B","C"], the string "B" gives frequency 1.
                fixedCostEntity.frequency = categoryArr.indexOf(fc.fixedCostSettingFrequency)
                // Scheduling uses the id as an Int and the dayOff value. Failures in the insert or
                // the schedule are printed and skipped.
                try {
                    saver.insert(fixedCostEntity)
                    saver.schedule(
                        fixedCostEntity.fixedCostSettingId.toInt(),
                        fixedCostEntity.dayOff
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 実際の保存処理の実行
     */
    private fun writeBackupToUri(uri: Uri, callback: (Boolean) -> Unit) {
        // Runs on the IO dispatcher from startBackupExport. The callback is called exactly once,
        // after the streams are closed.
        var success = false
        try {
            val csvContent = buildBackupCsv()
            // Both use blocks close the writer and the stream even when writing throws. An
            // exception leaves success as false.
            contentResolver.openOutputStream(uri).use { output ->
                output?.let {
                    // success becomes true only when the content is appended and flushed without
                    // error. A null output stream leaves it false.
                    PrintWriter(OutputStreamWriter(it)).use { writer ->
                        writer.append(csvContent)
                        success = !writer.checkError()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        callback(success)
    }

    /**
     * restore時のファイルの選択ダイアログ
     */
    private fun showRestoreDialog() {
        // The positive choice searches storage for backup files. The negative choice opens the
        // system file picker. Both lead to importCsvFile.
        DialogHelper.showChoice(
            this,
            getString(R.string.RestoreTitle),
            getString(R.string.AutomaticSearch),
            getString(R.string.SelectFileDirectly),
            onPositive = {
                searchBackupFiles()
            },
            onNegative = {
                launchFilePicker()
            }
        )
    }

    /**
     * backup保存用にcsvの1行を生成し、ファイル本体を生成
     */
    private fun buildBackupCsv(): String {
        // The output layout must stay in step with importCsvFile, which expects these 15 columns
        // in this order.
        val csvContent = StringBuilder()

        // The header is written as an ordinary row. On restore it parses to 15 tokens and is
        // skipped by its literal "inputDate" value.
        csvContent.append("inputDate,amount,memo,type,categoryId,categoryName,categoryIcon,categoryColor,categoryIndex,fixedCostSettingId,fixedCostSettingStartDate,fixedCostSettingEndDate,fixedCostSettingFrequency,fixedCostSettingLastInsertedToDailyData,dayOffOption")
        csvContent.append('\n')

        // One line is written per record from BackupFileFinder.loadRecords. Only memo and
        // categoryName are quoted; other fields are written as they are.
        for (data in BackupFileFinder.loadRecords(this)) {
            csvContent.append(data.inputDate)
            csvContent.append(',')
            csvContent.append(data.amount.toString())
            csvContent.append(',')
            // Inner quotes are doubled and line breaks become a literal backslash-n, so a memo of
            // say "hi" is written as "say ""hi""" on a single line.
            csvContent.append("\"${data.memo?.replace("\"", "\"\"")?.replace("\n", "\\n")}\"")
            csvContent.append(',')
            csvContent.append(data.type)
            csvContent.append(',')
            csvContent.append(data.categoryId.toString())
            csvContent.append(',')
            // Quotes are doubled as in memo, but line breaks in category names are not replaced.
            csvContent.append("\"${data.categoryName?.replace("\"", "\"\"")}\"")
            csvContent.append(',')
            csvContent.append(data.categoryIcon)
            csvContent.append(',')
            csvContent.append(data.categoryColor)
            csvContent.append(',')
            csvContent.append(data.categoryIndex.toString())
            csvContent.append(',')
            // A null id is written as an empty field. The importer's toLongOrNull turns that back
            // into 0.
            csvContent.append(data.fixedCostSettingId?.toString() ?: "") // スペース状態
            csvContent.append(',')
            csvContent.append(data.fixedCostSettingStartDate)
            csvContent.append(',')
            csvContent.append(data.fixedCostSettingEndDate)
            csvContent.append(',')
            csvContent.append(data.fixedCostSettingFrequency)
            csvContent.append(',')
            csvContent.append(data.fixedCostSettingLastInsertedToDailyData)
            csvContent.append(',')
            csvContent.append(data.dayOffOption?.toString() ?: "") // スペース状態
            csvContent.append('\n')
        }

        return csvContent.toString()
    }

    /**
     * パーミッションがすでに許可されているかのパーミッション許可処理の呼び出しのチェック
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array does nothing. For PERMISSION_REQUEST_CODE_OBVITO any denial stops
        // here. Otherwise the dialog the user originally tapped is reopened, selected by
        // backupRequested.
        if (grantResults.isNotEmpty()) {
            // Denials are checked only for this activity's own request code. Any other code with
            // non-empty results reopens a dialog straight away.
            if (requestCode == PERMISSION_REQUEST_CODE_OBVITO){
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) return
                }
            }
            if(backupRequested){
                showBackupDialog()
            }else{
                showRestoreDialog()
            }
        }
    }

    /**
     * A result dialog that was deferred while the activity was stopped is shown here, and the flag
     * is cleared so later results show immediately.
     */
    override fun onResume() {
        super.onResume()
        // 結果ダイアログ表示保留状態があれば、画面遷移が完了しているので、dialogを表示する
        pendingResultDialog?.show(supportFragmentManager, "")
        // 処理完了したのでnullにする
        pendingResultDialog = null
        // 遷移中のフラグを解除
        isStopped = false
    }

    /**
     * From here until onResume, startBackupExport defers its dialog instead of showing it.
     */
    override fun onStop() {
        super.onStop()
        // 遷移&finish時に呼ばれる。新規activityが表示されるので、ダイアログ表示を保留する
        isStopped = true
    }

    /**
     * The selected path is opened as a FileInputStream before the confirmation, and importCsvFile
     * reads from that stream instead of a Uri.
     */
    override fun onFileSelected(selectedFile: String) {
        // 選択されたファイルからリストア
        importCsvFile(uri = null, inputStream = FileInputStream(File(selectedFile)))
    }

    companion object {
        /**
         * Must match the check in onRequestPermissionsResult, where denials are tested only for
         * this code.
         */
        private const val PERMISSION_REQUEST_CODE_OBVITO = 123
        /**
         * Preference key under which saveCategoryRecord stores the JSON list of edited category
         * ids.
         */
        private const val KEY_CATEGORY_EDITED = "KEY_CATEGORY_EDITED"
    }
}
