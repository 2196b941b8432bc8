package app.dialogs

import android.content.Context
import preferences.AppPreferences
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

		// The system property "obvito.holiday.url", read at each fetch, lets a run or test point
		// the download at another address; without it the default address above is used.
		fun holidayUrl(): String = System.getProperty("obvito.holiday.url") ?: DOWNLOAD_URL

		/**
		 * 祝日データをダウンロードして保存する。
		 */
		fun startHolidayLoad(context: Context) = GlobalScope.launch(Dispatchers.Main) {
			// The download runs off the main thread. A null result returns early, so previously
			// stored JSON is kept.
			val json = async(Dispatchers.Default) {
				downloadText(holidayUrl())
			}.await() ?: return@launch

			val prefs = AppPreferences(context)
			prefs.putString("holiday_json", json)
			// Stores when the JSON was saved, in epoch millis.
			prefs.putLong("holiday_json_date", Date().time)
		}

		suspend fun updateHolidaysBlocking(context: Context) {
			GlobalScope.launch {
				startHolidayLoad(context).join()
			}.join()
		}

		fun downloadText(url: String): String? {
			// Any exception or a missing body yields null.
			return try {
				val request = Request.Builder().url(url).build()
				val client = OkHttpClient()
				val response = client.newCall(request).execute()
				if (response.isSuccessful) response.body?.string() else null
			} catch (_: Exception) {
				null
			}
		}
	}
}
