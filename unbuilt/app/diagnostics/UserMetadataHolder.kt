/*
 * Keeps one l_2 value in a private read-only property set at construction.
 */
package app.diagnostics

import y6.l_2

class UserMetadataHolder(private val userMetadata: l_2)
