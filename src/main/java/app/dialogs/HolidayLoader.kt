package app.dialogs

import android.content.Context
import app.obvito.prefs.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Date

abstract class HolidayLoader {
	companion object {
		private const val DOWNLOAD_URL = "http://holidays.example/calendar/android_date.json"

		/**
		 * 祝日データをダウンロードして保存する。
		 */
		fun startHolidayLoad(context: Context) = GlobalScope.launch(Dispatchers.Main) {
			// The download runs off the main thread. A null result returns early, so previously
			// stored JSON is kept.
			val json = async(Dispatchers.Default) {
				downloadText(DOWNLOAD_URL)
			}.await() ?: return@launch

			val prefs = AppPreferences(context)
			prefs.putString("holiday_json", json)
			// Stores when the JSON was saved, in epoch millis.
			prefs.putLong("holiday_json_date", Date().time)
		}

		suspend fun updateHolidaysBlocking(context: Context) {
			GlobalScope.launch {
				startHolidayLoad(context)
			}.join()
		}

		fun downloadText(url: String): String? {
			// Any exception or a missing body yields null.
			return try {
				val request = Request.Builder().url(url).build()
				val client = OkHttpClient()
				val response = client.newCall(request).execute()
				response.body?.string()
			} catch (_: Exception) {
				null
			}
		}
	}
}
