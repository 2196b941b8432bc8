/*
 * Declares one callback method that receives a nullable Uri.
 */
package com.fenbevik.obvito

import android.net.Uri

interface OnFragmentInteractionListener {
    fun onFragmentInteraction(uri: Uri?)
}
