package com.fenbevik.obvito

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * This class is the activity for reading CSV files and importing them into this application
 */
class RestoreActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore)
        // Without a data URI there is nothing to import, so the activity closes before any dialog;
        // return skips the rest of onCreate.
        if (intent?.getDataString().isNullOrEmpty()) {
            finish()
            return
        }

        val path = intent.dataString
        val dialog = MessageDialogFragment.getInstance(getString(R.string.title_restore_csv), getString(R.string.message_restore_csv))

        dialog.setOkClickListener(DialogInterface.OnClickListener { _, _ ->
            var inputStream: InputStream? = null
            val stringBuilder = StringBuffer()
            try {
                inputStream = contentResolver.openInputStream(Uri.parse(path))
                var line: String?
                val reader = BufferedReader(InputStreamReader(inputStream))
                inputStream?.let {
                    line = reader.readLine()
                    while (line != null) {
                        // readLine strips line terminators, so each line gets "\n" back; "a\r\nb"
                        // becomes "a\nb\n".
                        stringBuilder.append(line + "\n")
                        line = reader.readLine()
                    }
                }
            } catch (exception: Exception) {
                exception.toString()
                // Lines read before the failure are dropped, so nothing partial is imported.
                stringBuilder.setLength(0)
            } finally {
                if (null != inputStream) {
                    inputStream.close()
                }
            }

            // Handle importing data from CSV
            if (!TextUtils.isEmpty(stringBuilder.toString())) {
                // Import runs only on non-empty content; an empty file or a read failure leaves
                // the activity open.
                Utils.importCsv(this@RestoreActivity, stringBuilder.toString())
                Toast.makeText(this@RestoreActivity, getString(R.string.success_restore_csv), Toast.LENGTH_LONG).show()
                Intent(this@RestoreActivity, MainActivity::class.java)
                finish()
            }
        })
        // Declining closes the activity without opening the file.
        dialog.setNgClickListener(DialogInterface.OnClickListener { _, _ -> finish() })
        dialog.show(supportFragmentManager, "dialog")
    }
}
