/*
 * Web view client that, after each page load, injects a style block tinting links, headers and
 * list arrows with an optional title color, then notifies the caller, and hands every link
 * navigation to an external app.
 */
package com.fenbevik.obvito.others

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class ViewClient(var colorTitle : Int?, private val callBack: () -> Unit) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        colorTitle?.also {
            // Drops the alpha byte: 0xFF3366CC formats as ff3366cc, giving 3366cc for the CSS
            // color.
            val colorString = "%08x".format(it).substring(2)
            val css = ".privacy a, .header { color: #${colorString} !important; } .faq ul li .title .arrow { -webkit-mask: url(arrow.svg) no-repeat 50% 50%; mask: url(arrow.svg) no-repeat 50% 50%; background-size: 0; background-color: #${colorString}; }"
            val js = "var style = document.createElement('style'); style.innerHTML = '$css'; document.head.appendChild(style)"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view?.evaluateJavascript(js, null)
            } else {
                // Devices below KITKAT run the same script through a javascript: URL.
                view?.loadUrl("javascript:$js")
            }
        }
        callBack.invoke()
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {

        val intent = Intent(Intent.ACTION_VIEW, request?.url)
        intent.apply {
            try {
                view?.context?.startActivity(this)
            } catch (e: ActivityNotFoundException) {
            }
        }

        // True stops the WebView loading the link itself; if no app can open it, nothing happens.
        return true
    }
}
