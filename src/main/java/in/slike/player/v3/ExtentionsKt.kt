/*
 * Inline helpers that pair the elements of two iterables, run a block only when two values are
 * both non-null, and remove a matching element from an ArrayList while returning it.
 */
@file:JvmName("ExtentionsKt")

package `in`.slike.player.v3

inline fun <T1, T2, R> Iterable<T1>.combine(
    other: Iterable<T2>?,
    block: (T1, T2?) -> R
): List<R> {
    val firstIterator: Iterator<T1> = this.iterator()
    val secondIterator = other?.iterator()

    val arrayList = ArrayList<R>(if (this is Collection<*>) this.size else 10)

    while (firstIterator.hasNext()) {
        val item = firstIterator.next()
        // The result has one entry per element of this iterable. With a null other, the block
        // receives null for every element.
        val result: R = block(item,
            if (secondIterator != null) secondIterator.next() else null
        )
        arrayList.add(result)
    }

    return arrayList
}

inline fun <T1, T2, R> nullCheckTwo(t1: T1?, t2: T2?, block: (T1, T2) -> R): R? {
    if (t1 != null && t2 != null)
        return block(t1, t2)
    return null
}


inline fun <T> ArrayList<T>.removeTillFound(condition: (T) -> Boolean) : T? {
    if (isEmpty())
        return null
    forEachIndexed { index, it ->
        // Everything up to and including the first match goes; without a match the list stays.
        if (condition(it)) {
            subList(0, index + 1).clear()
            return it
        }
    }
    return null
}

inline fun <T> ArrayList<T>.removeifAndReturn(condition: (T) -> Boolean) : T? {
    if (isEmpty())
        return null
    forEach {
        // The method returns at the first match, so at most one element is removed, found by
        // equality, and iteration stops right after the list changes.
        if (condition(it) && remove(it))
            return it
    }
    return null
}
