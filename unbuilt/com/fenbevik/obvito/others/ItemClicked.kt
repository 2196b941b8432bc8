/*
 * Callback that reports a click on the item at a given position.
 */
package com.fenbevik.obvito.others

interface ItemClicked {
    fun onItemClicked(pos: Int)
}
