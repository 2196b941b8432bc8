package app.ui.window

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.inputmethodservice.InputMethodService

object UiContextResolver {
    /**
     * Findet den nächstgelegenen UiContext für den gegebenen Context
     * 
     * @param context Der Context, für den ein UiContext gefunden werden soll
     * @return Der nächstgelegene UiContext
     * @throws IllegalArgumentException wenn kein UiContext gefunden werden kann
     */
    fun findUiContext(context: Context): Context {
        var ctx = context
        // Unwraps base contexts one layer at a time until an Activity or InputMethodService
        // appears; reaching a non-wrapper context ends the loop and throws below.
        while (ctx is ContextWrapper) {
            when (ctx) {
                is Activity, is InputMethodService -> return ctx
            }
            ctx = ctx.baseContext ?: break
        }
        throw IllegalArgumentException("Context $context is not a UiContext")
    }
}
