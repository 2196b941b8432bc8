/*
 * Downloads holiday JSON over HTTP with OkHttp and stores the body, plus the time it was saved, in
 * AppPref. InitCommTask starts getHolidays inside a GlobalScope coroutine and joins that
 * coroutine.
 */
package com.fenbevik.obvito

import android.content.Context
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

private const val URL = "http://holidays.example/simpleapps/calendar/android_date.json"

suspend fun InitCommTask(context: Context) {
    GlobalScope.launch {
        getHolidays(context)
    }.join()
}

/**
 * Returns the response body as a string, or null if any exception is thrown. The synchronous
 * execute() blocks the calling thread.
 */
fun httpGET(url: String): String? {
    return try {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute()
        response.body?.string()
    } catch (e: Exception) {
        null
    }
}

fun getHolidays(context: Context): Job = GlobalScope.launch(Dispatchers.Main) {
    // The blocking request runs on Dispatchers.Default. Awaiting it suspends the Main coroutine
    // without blocking it.
    val result = async(Dispatchers.Default) {
        httpGET(URL)
    }
    val json = result.await()
    // A null result, from a failed request or an empty body, leaves the earlier stored values
    // untouched.
    json?.let {
        AppPref(context).let { pref ->
            pref.write("holiday_json", it)
            // Saved as epoch milliseconds.
            pref.write("holiday_json_date", Date().time)
        }
    }
}
