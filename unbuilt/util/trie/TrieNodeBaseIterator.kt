/*
 * Walks a node buffer whose first size slots hold key/value entries, with child nodes after them.
 * hasNext covers entries only. Subclasses step past entries with skipEntry, then through nodes
 * with hasNextNode and skipNode. Assertions check the slot kind at each step. reset and initialize
 * rebind the iterator to another buffer.
 */
package util.trie

import util.checks.assert

internal abstract class TrieNodeBaseIterator<K, V> : Iterator<Any?> {
    /**
     * Starts on the empty node's buffer with size 0, so hasNext is false until reset.
     */
    private var buffer: Array<Any?> = TrieNode.EMPTY.buffer
    private var size: Int = 0
    /**
     * Counts slots, not entries. An entry advances it by two and a node by one.
     */
    private var index: Int = 0

    internal val currentValue: Any?
        get() {
            checkHasEntryAtIndex()
            return buffer[index + 1]
        }

    internal val currentNode: TrieNode<K, V>
        get() {
            checkHasNodeAtIndex()
            @Suppress("UNCHECKED_CAST")
            return buffer[index] as TrieNode<K, V>
        }

    protected fun getBuffer(): Array<Any?> = buffer

    protected fun getIndex(): Int = index

    protected fun setIndex(index: Int) {
        this.index = index
    }

    internal fun hasNextEntry(): Boolean = index < size

    override fun hasNext(): Boolean = hasNextEntry()

    internal fun hasNextNode(): Boolean {
        checkHasNoMoreEntries()
        return index < buffer.size
    }

    internal fun skipEntry() {
        checkHasEntryAtIndex()
        index += 2
    }

    internal fun skipNode() {
        checkHasNodeAtIndex()
        index += 1
    }

    internal fun reset(buffer: Array<Any?>, size: Int) {
        initialize(buffer, size, 0)
    }

    internal fun initialize(buffer: Array<Any?>, size: Int, index: Int) {
        this.buffer = buffer
        this.size = size
        this.index = index
    }

    private fun checkHasEntryAtIndex() {
        assert(hasNextEntry())
    }

    private fun checkHasNodeAtIndex() {
        assert(hasNextNode())
    }

    private fun checkHasNoMoreEntries() {
        assert(index >= size)
    }
}
