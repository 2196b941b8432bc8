/*
 * Backs up and restores the app's records as CSV text from a settings screen. A backup builds one
 * CSV string from BackupHelper.loadRecords. It then either writes that string to a file in
 * app-specific storage and shares it, or writes it to a document the user creates. A restore reads
 * CSV rows from a picked content URI, from a file found by scanning storage, or from a shared
 * intent stream, then clears and refills the tables on a plain background thread. Results come
 * back to the UI thread as alert dialogs, and pendingDialog with stopped lets an export result
 * wait until the activity is visible again.
 */
package com.fenbevik.obvito.ui.others.backup

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.children
import app.dialog.AlertDialogFragment
import app.dialog.BackupFileListDialog
import app.dialogs.AppUtils
import app.dialogs.CategoryHelper
import app.dialogs.showAlertDialog
import app.dialogs.showConfirmDialog
import app.dialogs.showThreeOptionDialog
import app.dialogs.showTransparentDialog
import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.DatabaseHelper
import app.obvito.db.DbCleaner
import app.obvito.db.FixedCostDao
import app.obvito.db.RecurringEntry
import app.obvito.db.Transaction
import app.ui.base.BaseActivity
import app.ui.binding.ActivityBackUpRestoreBinding
import com.google.gson.Gson
import com.fenbevik.obvito.arch.extensions.getCategoryName
import com.fenbevik.obvito.arch.extensions.getLocalizedStringArray
import com.fenbevik.obvito.arch.extensions.getThemeColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.string as StringRes
import app.obvito.constants.TransactionKind
import model.AppLanguage
import preferences.PreferenceStore
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Also listens for BackupFileListDialog choices, so a path picked there reaches onFileChosen and
 * goes through the same import as a picked URI.
 */
class BackUpRestoreActivity : BaseActivity(), BackupFileListDialog.FileChosenListener {
  private val binding by lazy { ActivityBackUpRestoreBinding.inflate(layoutInflater) }
  /**
   * Set by the two buttons before the permission check, so onRequestPermissionsResult knows
   * whether to reopen the backup or the restore dialog.
   */
  private var backupRequested = false
  /**
   * Written by the import thread and read on the UI thread after that thread finishes; reset to
   * false at the start of each import.
   */
  private var restoreFailed = false
  /**
   * Collects default category ids whose restored name differs from the localized default. It lives
   * as long as the activity, so ids accumulate across imports, and each addition rewrites the
   * whole list to preferences.
   */
  private val editedCategoryIds = ArrayList<String>()

  /**
   * Paths of CSV files found by the storage scan, external storage first and then app storage;
   * filled on a worker thread before the list dialog is shown.
   */
  var storageDirPaths: List<String> = emptyList()
    private set

  /**
   * Receives the result of the content picker opened by the restore dialog's second option; a
   * cancelled pick yields null and is ignored.
   */
  private val getContentLauncher =
          registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onImportPicked(uri)
          }

  /**
   * Receives the CREATE_DOCUMENT result started by launchCreateDocument.
   */
  private val createDocumentLauncher =
          registerForActivityResult(
                  ActivityResultContracts.StartActivityForResult()
          ) { result ->
            onExportResult(result)
          }

  /**
   * Builds the whole backup in memory: a 15-column header, then one line per record in the same
   * column order that importCsv reads back. Memo and categoryName are quoted with inner quotes
   * doubled, so a"b is written as "a""b". Memo newlines become a backslash followed by n, which
   * keeps each record on one line. A null fixedCostSettingId or dayOffOption is written as an
   * empty field.
   */
  private fun buildCsvContent(): String {
    val records = BackupHelper.loadRecords(this)
    val sb = StringBuilder()
    sb.append(
            "inputDate,amount,memo,type,categoryId,categoryName,categoryIcon,categoryColor," +
                    "categoryIndex,fixedCostSettingId,fixedCostSettingStartDate," +
                    "fixedCostSettingEndDate,fixedCostSettingFrequency," +
                    "fixedCostSettingLastInsertedToDailyData,dayOffOption"
    )
    sb.append('\n')
    for (csvRecord in records) {
      sb.append(csvRecord.inputDate)
      sb.append(',')
      sb.append(csvRecord.amount)
      sb.append(',')
      sb.append('"')
              .append(csvRecord.memo?.replace("\"", "\"\"")?.replace("\n", "\\n"))
              .append('"')
      sb.append(',')
      sb.append(csvRecord.type)
      sb.append(',')
      sb.append(csvRecord.categoryId)
      sb.append(',')
      sb.append('"').append(csvRecord.categoryName?.replace("\"", "\"\"")).append('"')
      sb.append(',')
      sb.append(csvRecord.categoryIcon)
      sb.append(',')
      sb.append(csvRecord.categoryColor)
      sb.append(',')
      sb.append(csvRecord.categoryIndex)
      sb.append(',')
      sb.append(csvRecord.fixedCostSettingId?.toString() ?: "")
      sb.append(',')
      sb.append(csvRecord.fixedCostSettingStartDate)
      sb.append(',')
      sb.append(csvRecord.fixedCostSettingEndDate)
      sb.append(',')
      sb.append(csvRecord.fixedCostSettingFrequency)
      sb.append(',')
      sb.append(csvRecord.fixedCostSettingLastInsertedToDailyData)
      sb.append(',')
      sb.append(csvRecord.dayOffOption?.toString() ?: "")
      sb.append('\n')
    }
    return sb.toString()
  }

  private fun ensureStoragePermission(): Boolean {
    if (AppUtils.isAndroidPieOrLater()) {
      return true
    }
    // Below Pie the permission is requested with code 123 and false is returned; the dialog then
    // opens from onRequestPermissionsResult.
    if (!hasPermissions(permissionStorage)) {
      ActivityCompat.requestPermissions(this, permissionStorage, 123)
      return false
    }
    return true
  }

  /**
   * Writes the CSV to a timestamped file in the app-specific external files directory and returns
   * it. Returns null when any step throws, and the caller reports that as a failed backup.
   */
  private fun createBackupFile(): File? {
    val date = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Calendar.getInstance().time)
    var file: File? = null
    val rootDir = getExternalFilesDir(null)
    try {
      val backupFile = File(rootDir?.path, "backup_obvito_$date.csv")
      backupFile.createNewFile()
      val writer = FileWriter(backupFile)
      writer.append(buildCsvContent())
      writer.flush()
      writer.close()
      file = backupFile
    } catch (e: Exception) {
    }
    return file
  }

  /**
   * Shows a transparent progress dialog, then writes on the main dispatcher; RestoreResultCallback
   * dismisses the dialog and reports the outcome.
   */
  private fun exportCsvToUri(c: Uri) {
    val d = showTransparentDialog()
    GlobalScope.launch(Dispatchers.Main) { writeCsvToUri(c, RestoreResultCallback(d, this@BackUpRestoreActivity)) }.start()
  }

  /**
   * Runs on the worker thread from searchBackupFiles. App-specific storage is scanned only on API
   * 29 and later; below that, null is passed for it. The list dialog is posted back to the UI
   * thread to be shown.
   */
  private fun collectStorageFiles(dialog: Dialog) {
    val externalDir = Environment.getExternalStorageDirectory()
    val appDir = if (Build.VERSION.SDK_INT >= 29) getExternalFilesDir(null) else null
    val files1 = BackupHelper.findCsvFiles(appDir)
    val files2 = BackupHelper.findCsvFiles(externalDir)
    files2.addAll(files1)
    storageDirPaths = files2.map { it.path }.toMutableList()
    runOnUiThread { showBackupFileList(dialog) }
  }

  /**
   * The list dialog is shown before the progress dialog is dismissed.
   */
  private fun showBackupFileList(dialog: Dialog) {
    val fragment = BackupFileListDialog()
    fragment.show(supportFragmentManager, "")
    dialog.dismiss()
  }

  private fun searchBackupFiles() {
    val dialog = showTransparentDialog()
    Thread { collectStorageFiles(dialog) }.start()
  }

  private fun bindClickListeners() {
    binding.backUpButton.setOnClickListener { onBackupClick(it) }
    binding.restoreButton.setOnClickListener { onRestoreClick(it) }
  }

  private fun onBackupClick(view: View) {
    backupRequested = true
    if (ensureStoragePermission()) {
      showBackupDialog()
    }
  }

  private fun onRestoreClick(view: View) {
    backupRequested = false
    if (ensureStoragePermission()) {
      showRestoreDialog()
    }
  }

  /**
   * Only a RESULT_OK result is handled; the write is posted 100 ms later on the main looper rather
   * than run inside the callback.
   */
  private fun onExportResult(result: ActivityResult) {
    if (result.resultCode == RESULT_OK) {
      Handler(Looper.getMainLooper()).postDelayed({ dispatchExportUri(result) }, 100)
    }
  }

  /**
   * Takes the document URI from the result intent; a missing intent or URI does nothing.
   */
  private fun dispatchExportUri(result: ActivityResult?) {
    result?.data?.data?.let { uri -> exportCsvToUri(uri) }
  }

  private fun onImportPicked(uri: Uri?) {
    if (uri != null) {
      importCsv(uri, null)
    }
  }

  private fun onCloseClick(view: View) {
    finish()
  }

  /**
   * Restores from either a URI or an already open stream; the stream is used when both are given.
   * Everything after the confirm dialog runs on a new thread, with a transparent dialog shown
   * until the result alert appears.
   */
  private fun importCsv(uri: Uri?, inputStream: InputStream?) {
    // The positive button cancels; the negative one, labelled as the restore, runs it.
    val message = getString(StringRes.restoreConfirmMessage)
    val cancelButton = getString(StringRes.cancel)
    val okButton = getString(StringRes.restoreConfirmButton)
    showConfirmDialog(message, cancelButton, okButton, EmptyAction) {
      val records = ArrayList<CsvObject>()
      val dialog = showTransparentDialog()
      Thread {
                restoreFailed = false
                var reader: BufferedReader? = null
                try {
                  val stream = uri?.let { contentResolver.openInputStream(it) }
                  reader = if (inputStream == null) BufferedReader(InputStreamReader(stream)) else BufferedReader(InputStreamReader(inputStream))
                  var line: String? = reader.readLine()
                  while (line != null) {
                    // Rows that do not end up with 15 values are skipped. The header row does have
                    // 15 and is kept here; later steps filter it out by its inputDate of
                    // inputDate.
                    var values = BackupHelper.parseCsvLine(line)
                    // Rows with 14 columns get a placeholder for the missing last column
                    if (values.size == 14) {
                      // The placeholder is not a number, so that row's dayOffOption becomes 0
                      // below.
                      values.add(",")
                    }
                    if (values.size == 15) {
                      // Left-pad the color code to six digits
                      var type5 = values[7]
                      // For example ff00 becomes 00ff00; values of six or more characters are left
                      // as they are.
                      for (i in values[7].length until 6) {
                        type5 = "0$type5"
                      }
                      // Numeric columns that do not parse fall back to 0. For the header row this
                      // makes categoryId 0, so no category is restored from it.
                      records.add(
                              CsvObject(
                                      values[0],
                                      values[1],
                                      values[2],
                                      values[3],
                                      values[4].toIntOrNull() ?: 0,
                                      values[5],
                                      values[6],
                                      type5,
                                      values[8].toIntOrNull() ?: 0,
                                      values[9].toLongOrNull() ?: 0,
                                      values[10],
                                      values[11],
                                      values[12],
                                      values[13],
                                      values[14].toIntOrNull() ?: 0
                              )
                      )
                    }
                    line = reader.readLine()
                  }
                  // A row whose amount is not an integer fails the restore before the tables are
                  // cleared.
                  if (records.any { it.inputDate != "inputDate" && !it.amount.isNullOrEmpty() && it.amount?.toLongOrNull() == null }) {
                    throw NumberFormatException()
                  }
                  // With no usable rows the restore is marked failed and the existing tables stay
                  // untouched. Otherwise settings, daily data and fixed costs are all cleared
                  // before the first insert.
                  if (records.isEmpty()) {
                    restoreFailed = true
                  } else {
                    DbCleaner.resetSettingsTable(this)
                    DbCleaner.resetDailyDatas(this)
                    DbCleaner.resetFixedCosts(this)
                  }
                  val categoryDao = CategoryDao(this)
                  val helper = DatabaseHelper(this)
                  val fixedCostDao = FixedCostDao(this)
                  // Keyed by fixedCostSettingId, so several rows of one fixed cost collapse to the
                  // last one, and rows with no id share key 0.
                  val map = HashMap<Long, CsvObject>()
                  for (record in records) {
                    // A category is inserted for every row with a positive id, including repeats;
                    // insert failures are logged inside restoreCategory and do not stop the loop.
                    if ((record.categoryId ?: 0) > 0) {
                      restoreCategory(record, categoryDao)
                    }
                    // A transaction needs a category name and a non-empty amount; the header row
                    // is excluded by its inputDate.
                    if (record.inputDate != "inputDate" && record.categoryName != null && !record.amount.isNullOrEmpty()) {
                      restoreRecord(record, helper)
                    }
                    if (!record.inputDate.isNullOrEmpty() && record.inputDate != "inputDate" && !record.fixedCostSettingStartDate.isNullOrEmpty()) {
                      map[record.fixedCostSettingId ?: 0] = record
                    }
                  }
                  restoreDailyRecords(map.values, fixedCostDao)
                } catch (e: Exception) {
                  this@BackUpRestoreActivity.restoreFailed = true
                } finally {
                  runCatching { reader?.close() }
                }
                // Runs after the worker finishes: shows the success or failure alert, then
                // dismisses the progress dialog.
                runOnUiThread {
                  if (this@BackUpRestoreActivity.restoreFailed) {
                    showAlertDialog(getString(StringRes.alertTitle), getString(StringRes.restoreFailedMessage))
                  } else {
                    showAlertDialog(getString(StringRes.alertTitle), getString(StringRes.restoreSuccessMessage))
                  }
                  dialog.dismiss()
                }
              }
              .start()
    }
  }

  /**
   * Column meaning here: categoryIndex is the order, categoryIcon is the icon name, categoryId is
   * the id, type is the index.
   */
  private fun restoreCategory(csvRecord: CsvObject, categoryDao: CategoryDao) {
    // Builds a Category from one CSV row and inserts it. The color column gets a # prefix and is
    // upper-cased, so 00ff00 becomes #00FF00.
    val category = Category()
    category.order = csvRecord.categoryIndex ?: 0
    category.color = "#${csvRecord.categoryColor?.uppercase(Locale.ROOT)}"
    if (csvRecord.categoryIcon != null) {
      // The icon name is mapped through CategoryHelper and then turned into a resource id. That id
      // is stored in category.categoryId, separate from category.id.
      val iconRes = CategoryHelper.mirrorDefaultCategory(csvRecord.categoryIcon!!)
      category.categoryId = CategoryHelper.categoryIconResId(iconRes, this)
      val gson = Gson()
      // A restored name that differs from the current localized name marks the category as edited,
      // but only when its id is found among the default categories. The full id list is then saved
      // as JSON under KEY_CATEGORY_EDITED.
      if (csvRecord.categoryName != this.getCategoryName(csvRecord.categoryId)) {
        var defaultCategory: Category? = null
        var baseCategories = AppUtils.getDefaultCategories(this)
        for (tempCategory in baseCategories) {
          if (csvRecord.categoryId != null && tempCategory.id.toInt() == csvRecord.categoryId) {
            defaultCategory = tempCategory
            break
          }
        }
        if (csvRecord.categoryId == defaultCategory?.id?.toInt()) {
          editedCategoryIds.add("${csvRecord.categoryId}")
          PreferenceStore.getInstance(this).putString(KEY_CATEGORY_EDITED, gson.toJson(editedCategoryIds))
        }
      }
    }
    category.id = csvRecord.categoryId?.toLong() ?: 0
    category.name = csvRecord.categoryName.toString()
    category.index = CategoryHelper.typeToIndex(csvRecord.type.toString())
    // Insert failures are only logged, so one bad category does not end the restore.
    try {
      categoryDao.insert(category)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Inserts one transaction row. An unparseable inputDate falls back to the start of today, and
   * the created and updated times are both set to the start of today rather than read from the
   * backup.
   */
  private fun restoreRecord(csvRecord: CsvObject, helper: DatabaseHelper) {
    val record = Transaction()
    csvRecord.inputDate?.let {
      record.inputDate = CategoryHelper.parseDate(it)?.time ?: AppUtils.getStartOfToday().timeInMillis
    }
    // toLong is outside the try. importCsv refuses a non-numeric value before any table is cleared.
    record.amount = csvRecord.amount?.toLong() ?: 0
    record.memo = csvRecord.memo ?: ""
    // Category ids -1 and -2 are stored as 0.
    record.categoryId = when (csvRecord.categoryId) {
      -1, -2 -> 0
      else -> csvRecord.categoryId ?: 0
    }
    csvRecord.type?.let { record.type = CategoryHelper.typeToIndex(it) }
    record.fixedCostSettingId = csvRecord.fixedCostSettingId ?: 0
    record.createdAt = AppUtils.getStartOfToday().timeInMillis
    record.updatedAt = AppUtils.getStartOfToday().timeInMillis
    record.kind = TransactionKind.DATA_TYPE.value
    try {
      helper.insert(record)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Inserts one fixed cost per distinct fixedCostSettingId; an empty collection returns before the
   * language lookup.
   */
  private fun restoreDailyRecords(collection: MutableCollection<CsvObject>, fixedCostDao: FixedCostDao) {
    if (collection.isEmpty()) {
      return
    }
    // Pick the language whose localized list contains the backup's values
    var indexes = listOf<String>()
    // The first language whose frequency list contains the first row's frequency is used. If no
    // list contains it, indexes keeps the last language's list, and rows whose frequency is
    // missing from it are skipped below.
    for (lanStrings in AppLanguage.entries) {
      val locale = Locale(lanStrings.languageCode, lanStrings.countryCode)
      indexes = this.getLocalizedStringArray(locale)
      if (indexes.contains(collection.first().fixedCostSettingFrequency)) {
        break
      }
    }
    for (record in collection) {
      val fixedCost = RecurringEntry()
      // Columns map to RecurringEntry fields exactly as written here. categoryId feeds frequency,
      // with -1 and -2 stored as 0; amount feeds categoryId; memo feeds title; type feeds
      // dayOfWeek; dayOffOption feeds enabled.
      fixedCost.frequency = when (record.categoryId) {
        -1, -2 -> 0
        else -> record.categoryId ?: 0
      }
      record.amount?.let { fixedCost.categoryId = it.toLong() }
      fixedCost.title = record.memo.toString()
      record.type?.let { fixedCost.dayOfWeek = CategoryHelper.typeToIndex(it) }
      record.dayOffOption?.let { fixedCost.enabled = it }
      fixedCost.id = record.fixedCostSettingId ?: 0
      // A missing or unparseable start date falls back to the start of today.
      fixedCost.startDate = CategoryHelper.parseDate(record.fixedCostSettingStartDate ?: "")?.time ?: AppUtils.getStartOfToday().timeInMillis
      // The check uses the start of today as its fallback, which is positive, so it passes even
      // when the end date does not parse. In that case amount is set to 0; otherwise it gets the
      // parsed end date in milliseconds.
      if ((CategoryHelper.parseDate(record.fixedCostSettingEndDate ?: "")?.time ?: AppUtils.getStartOfToday().timeInMillis) > 0) {
        fixedCost.amount = (CategoryHelper.parseDate(record.fixedCostSettingEndDate ?: "")?.time ?: 0)
      }
      if (indexes.contains(record.fixedCostSettingFrequency)) {
        // The frequency is stored as its position in the chosen list, so the second entry becomes
        // 1.
        fixedCost.dayOfMonth = indexes.indexOf(record.fixedCostSettingFrequency)
        try {
          fixedCostDao.addFixedCost(fixedCost)
          // The holiday setting is written with the same id right after the fixed cost; if either
          // write fails, the error is logged and the next row continues.
          fixedCostDao.addHoliday(fixedCost.id.toInt(), fixedCost.enabled)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  /**
   * Opens the system document creator for a CSV with the given suggested name; the chosen URI
   * comes back through createDocumentLauncher.
   */
  private fun launchCreateDocument(s: String) {
    val intent = Intent("android.intent.action.CREATE_DOCUMENT").apply {
      addCategory("android.intent.category.OPENABLE")
      type = "text/csv"
      putExtra("android.intent.extra.TITLE", s)
    }
    this.createDocumentLauncher.launch(intent)
  }

  /**
   * Colors the content container, then treats each direct LinearLayout child as a section. Inside
   * a section, text views get the section text color and nested LinearLayouts get the divider
   * color; deeper views are left as they are.
   */
  private fun applyTheme2() {
    binding.llContentMainBackUp.setBackgroundColor(this.getThemeColor(AttrRes.screenBackgroundColor))
    for (layout in binding.llContentMainBackUp.children) {
      if (layout is LinearLayout) {
        layout.setBackgroundColor(this.getThemeColor(AttrRes.sectionBackgroundColor))
        for (tv in layout.children) {
          if (tv is TextView) {
            tv.setTextColor(this.getThemeColor(AttrRes.sectionTextColor))
          } else if (tv is LinearLayout) {
            tv.setBackgroundColor(this.getThemeColor(AttrRes.dividerColor))
          }
        }
      }
    }
    binding.mainLayout.setBackgroundColor(this.getThemeColor(AttrRes.screenBackgroundColor))
  }

  companion object {
    const val KEY_CATEGORY_EDITED = "KEY_CATEGORY_EDITED"
  }

  /**
   * Shares the file through a FileProvider content URI built from the authority string resource.
   */
  private fun shareFile(file: File) {
    val intent = Intent("android.intent.action.SEND")
    val uri = FileProvider.getUriForFile(this, getString(StringRes.fileProviderAuthority), file)
    intent.type = "text/comma-separated-values"
    intent.putExtra("android.intent.extra.STREAM", uri)
    startActivity(Intent.createChooser(intent, getString(StringRes.shareChooserTitle)))
  }

  /**
   * The first option writes a file and shares it from a worker thread. The second asks where to
   * save through the document creator, which ends in writeCsvToUri.
   */
  private fun showBackupDialog() {
    val title = getString(StringRes.backupDialogTitle)
    val firstButton = getString(StringRes.backupShareButton)
    val secondButton = getString(StringRes.backupSaveButton)
    showThreeOptionDialog(title, firstButton, secondButton, {
      // The permission check repeats here; below Pie without permission, nothing is written.
      if (ensureStoragePermission()) {
        val dialog = showTransparentDialog()
        Thread {
                  val file = createBackupFile()
                  if (file != null) {
                    shareFile(file)
                  } else {
                    runOnUiThread {
                      showAlertDialog(
                              getString(StringRes.alertTitle),
                              getString(StringRes.backupFailedMessage)
                      )
                    }
                  }
                  // The progress dialog is dismissed after either the share or the error alert.
                  runOnUiThread { dialog.dismiss() }
                }
                .start()
      }
    }, {
      val format =
              SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
      val dateSuffix = format.format(Calendar.getInstance().time)
      val path = "examplebudget_daily_$dateSuffix.csv"
      launchCreateDocument(path)
    })
  }

  /**
   * The first option scans storage for CSV files and lists them; the second opens the content
   * picker for any text MIME type.
   */
  private fun showRestoreDialog() {
    val title = getString(StringRes.restoreDialogTitle)
    val firstButton = getString(StringRes.restoreFromStorageButton)
    val secondButton = getString(StringRes.restorePickFileButton)
    showThreeOptionDialog(title, firstButton, secondButton, {
      searchBackupFiles()
    }, {
      getContentLauncher.launch("text/*")
    })
  }

  /**
   * Reports success only when the stream opened and the writer saw no error; a null stream or any
   * exception reports false. The callback runs once after the attempt.
   */
  private fun writeCsvToUri(uri: Uri, callback: (Boolean) -> Unit) {
    var success = false
    try {
      val content = buildCsvContent()
      contentResolver.openOutputStream(uri)?.use { outStream ->
        PrintWriter(OutputStreamWriter(outStream)).use { writer ->
          writer.append(content)
          success = !writer.checkError()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    callback(success)
  }

  /**
   * Opens the path chosen in BackupFileListDialog as a stream and restores from it after the same
   * confirmation.
   */
  override fun onFileChosen(file: String) {
    val inputStream = FileInputStream(File(file))
    importCsv(null, inputStream)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    setSupportActionBar(binding.toolbar)
    supportActionBar?.setDisplayShowCustomEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    applyTheme()
    // An intent with a text MIME type and a Uri stream extra starts an import at once, and a
    // non-Uri extra is ignored. Any other non-null type shows the restore-failed alert, and an
    // intent with no type just opens the screen.
    val intentType = intent.type
    if (intentType != null) {
      if (intentType.startsWith("text/")) {
        @Suppress("DEPRECATION")
        val parcelableExtra = intent.getParcelableExtra<Parcelable>("android.intent.extra.STREAM")
        val incomingUri = parcelableExtra as? Uri
        if (incomingUri != null) {
          importCsv(incomingUri, null)
        }
      } else {
        showAlertDialog(getString(StringRes.alertTitle), getString(StringRes.restoreFailedMessage))
      }
    }

    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = this.getThemeColor(AttrRes.statusBarAppearance)
    window.statusBarColor = this.getThemeColor(AttrRes.toolbarColor)

    binding.toolbar.setBackgroundColor(this.getThemeColor(AttrRes.toolbarColor))
    binding.toolbar.navigationIcon?.setColorFilter(this.getThemeColor(AttrRes.toolbarIconColor), android.graphics.PorterDuff.Mode.SRC_IN)
    binding.toolbar.setTitleTextColor(this.getThemeColor(AttrRes.toolbarTitleColor))
    binding.toolbar.setNavigationOnClickListener { onCloseClick(it) }

    bindClickListeners()
    applyTheme2()
  }

  override fun onRequestPermissionsResult(
          requestCode: Int,
          permissions: Array<out String>,
          grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // An empty result does nothing. For request 123, any denied permission (-1) stops here;
    // otherwise the flow chosen by backupRequested is reopened.
    if (grantResults.isNotEmpty()) {
      if (requestCode == 123 && grantResults.any { it == -1 }) return
      if (backupRequested) {
        showBackupDialog()
      } else {
        showRestoreDialog()
      }
    }
  }

  /**
   * Holds an export alert that could not be shown because the activity was stopped;
   * RestoreResultCallback sets and clears it.
   */
  internal var pendingDialog: AlertDialogFragment? = null
  internal var stopped = false

  /**
   * Shows any alert deferred by RestoreResultCallback, then clears it so it appears only once.
   */
  override fun onResume() {
    super.onResume()
    pendingDialog?.show(supportFragmentManager, "")
    pendingDialog = null
    stopped = false
  }

  /**
   * Marks the activity stopped so RestoreResultCallback keeps its alert in pendingDialog instead
   * of showing it.
   */
  override fun onStop() {
    super.onStop()
    stopped = true
  }
}
