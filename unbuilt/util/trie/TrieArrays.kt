/*
 * Builds resized copies of a trie node's flat buffer. Each entry takes two slots (key, then value)
 * and each child node takes one. Every function writes a new array and leaves its input unchanged.
 * Callers must pass offsets that sit on the correct slot kind.
 */
package util.trie

internal object TrieArrays {
    /**
     * For example, [k0,v0,k1,v1] with startIndex 2 becomes [k0,v0,key,value,k1,v1].
     */
    internal fun insertEntry(array: Array<Any?>, startIndex: Int, key: Any?, value: Any?): Array<Any?> {
        val newArray = arrayOfNulls<Any?>(array.size + 2)
        array.copyInto(newArray, endIndex = startIndex)
        array.copyInto(newArray, startIndex + 2, startIndex, array.size)
        newArray[startIndex] = key
        newArray[startIndex + 1] = value
        return newArray
    }

    internal fun removeEntry(array: Array<Any?>, index: Int): Array<Any?> {
        val newArray = arrayOfNulls<Any?>(array.size - 2)
        array.copyInto(newArray, endIndex = index)
        array.copyInto(newArray, index, index + 2, array.size)
        return newArray
    }

    internal fun removeElement(array: Array<Any?>, index: Int): Array<Any?> {
        val newArray = arrayOfNulls<Any?>(array.size - 1)
        array.copyInto(newArray, endIndex = index)
        array.copyInto(newArray, index, index + 1, array.size)
        return newArray
    }

    /**
     * Removes the entry at [index] and stores [node] just before the old [endOffset].
     */
    internal fun replaceEntryWithNode(array: Array<Any?>, index: Int, endOffset: Int, node: TrieNode<*, *>): Array<Any?> {
        // The result is one slot shorter, since two slots are dropped and one is added. For
        // example, [k0,v0,k1,v1,n0] with index 0 and endOffset 4 gives [k1,v1,node,n0].
        val newArray = arrayOfNulls<Any?>(array.size - 1)
        array.copyInto(newArray, endIndex = index)
        array.copyInto(newArray, index, index + 2, endOffset)
        newArray[endOffset - 2] = node
        array.copyInto(newArray, endOffset - 1, endOffset, array.size)
        return newArray
    }

    /**
     * Removes the node at [index] and stores the entry at [endOffset].
     */
    internal fun insertEntryIntoNode(array: Array<Any?>, index: Int, endOffset: Int, key: Any?, value: Any?): Array<Any?> {
        // For example, [k0,v0,n0,n1] with index 3 and endOffset 2 gives [k0,v0,key,value,n0]. The
        // two same-array shifts first move the later slots right by one, then move the slots in
        // endOffset until index right by two.
        val newArray = array.copyOf(array.size + 1)
        newArray.copyInto(newArray, index + 2, index + 1, array.size)
        newArray.copyInto(newArray, endOffset + 2, endOffset, index)
        newArray[endOffset] = key
        newArray[endOffset + 1] = value
        return newArray
    }

    /**
     * Returns the `bitPosition` relevant part of the index [i].
     */
    internal fun indexAt(i: Int, bitPosition: Int): Int {
        // Takes a 5-bit slice in the range 0 to 31. For example, 101 with bitPosition 5 gives 3.
        return i shr bitPosition and 0x1f
    }
}
