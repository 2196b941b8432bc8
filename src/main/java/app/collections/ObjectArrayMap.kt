/*
 * Maps keys to values with two parallel arrays whose keys are sorted by identity hash code, so
 * lookups are a binary search. Both get and set go through indexOfKey, which returns either the
 * found index or a negative, encoded insertion point. set decodes that point, shifts the later
 * entries right and grows both arrays when they are full. Keys with equal hashes sit next to each
 * other and are scanned linearly.
 */
package app.collections

import java.lang.System.identityHashCode as hashOf

/**
 * A simplified ArrayMap implementation backed by two parallel arrays.
 *
 * Keys are kept sorted by their hash and compared by identity.
 */
class ObjectArrayMap(capacity: Int = 16) {

    var size: Int = 0
        private set

    /**
     * Slots 0 until size hold the keys in ascending identity-hash order, and later slots are spare
     * capacity; values[i] belongs to keys[i].
     */
    var keys: Array<Any?> = arrayOfNulls(capacity)
        private set

    var values: Array<Any?> = arrayOfNulls(capacity)
        private set

    val isNotEmpty: Boolean
        get() = size > 0

    fun containsKey(key: Any?): Boolean = indexOfKey(key) >= 0

    operator fun get(key: Any?): Any? {
        val index = indexOfKey(key)
        return if (index >= 0) {
            values[index]
        } else null
    }

    operator fun set(key: Any?, value: Any?) {
        val currentKeys = keys
        val currentValues = values
        val count = size

        val index = indexOfKey(key)
        if (index >= 0) {
            currentValues[index] = value
        } else {
            // Decodes the miss result: for hashes [3, 8] and a key hashing to 5, indexOfKey
            // returns -2, so insertAt is 1.
            val insertAt = -(index + 1)
            // When the array is full, new arrays of twice the length are made, the tail is copied
            // one slot to the right and the head is copied unchanged.
            val added = count == currentKeys.size

            val nK = if (added) arrayOfNulls<Any?>(count * 2) else currentKeys
            (currentKeys as Array<Any?>).copyInto(nK, insertAt + 1, insertAt, count)
            if (added) {
                (currentKeys as Array<Any?>).copyInto(nK, 0, 0, insertAt)
            }
            nK[insertAt] = key
            keys = nK

            val nV = if (added) arrayOfNulls<Any?>(count * 2) else currentValues
            (currentValues as Array<Any?>).copyInto(nV, insertAt + 1, insertAt, count)
            if (added) {
                (currentValues as Array<Any?>).copyInto(nV, 0, 0, insertAt)
            }
            nV[insertAt] = value
            values = nV

            size++
        }
    }

    private fun indexOfKey(key: Any?): Int {
        val hash = hashOf(key)
        var lowIndex = 0
        var highIndex = size - 1
        val keys = keys
        while (lowIndex <= highIndex) {
            // The unsigned shift keeps the midpoint correct even if the sum overflows Int.
            val index = (lowIndex + highIndex) ushr 1
            val candidate = keys[index]
            val candidateHash = hashOf(candidate)
            if (candidateHash < hash) {
                lowIndex = index + 1
            } else if (candidateHash > hash) {
                highIndex = index - 1
            } else if (key === candidate) {
                return index
            } else {
                // An equal hash on a different key is an identity-hash collision, so the whole run
                // of equal hashes around index is searched.
                return indexOfKeyNearby(index, key, hash)
            }
        }
        return -(lowIndex + 1)
    }

    private fun indexOfKeyNearby(index: Int, key: Any?, hashCode: Int): Int {
        val keys = keys
        val count = size

        var prefixCursor = index - 1
        while (prefixCursor >= 0) {
            val possibleKey = keys[prefixCursor]
            if (possibleKey === key) return prefixCursor
            if (hashOf(possibleKey) != hashCode) break
            prefixCursor--
        }

        var suffixCursor = index + 1
        while (suffixCursor < count) {
            val possibleKey = keys[suffixCursor]
            if (possibleKey === key) return suffixCursor
            if (hashOf(possibleKey) != hashCode) break
            suffixCursor++
        }

        // The key is not in the run, so the insertion point is just past it: for hashes [5, 7, 7,
        // 9], a missing key hashing to 7 returns -4 and is inserted at 3.
        return -(suffixCursor + 1)
    }
}
