/*
 * Callback that does nothing, used as the confirm dialog's cancel action.
 */
package com.fenbevik.obvito.ui.others.backup

internal object EmptyAction : () -> Unit {
  override fun invoke() {
  }
}
