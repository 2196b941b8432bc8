package app.collections

import android.util.SparseArray

/**
 * An Int-keyed map (sparse array) using Android's SparseArray.
 *
 */
class IntSparseMap private constructor(private val sparseArray: SparseArray<Any?>) {

    constructor(capacity: Int = 10) : this(SparseArray(capacity))
    /**
     * An absent key returns null, same as a stored null.
     */
    fun get(key: Int): Any? = sparseArray.get(key)

    fun put(key: Int, value: Any?) {
        sparseArray.put(key, value)
    }
}
