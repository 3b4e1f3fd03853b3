/*
 * Static wrappers over Kotlin's array and collection functions, so other code can call them as
 * plain functions.
 */
package collectionops

object ArrayOps {
    /**
     * Throws unless the array has exactly one element.
     */
    fun <T> single(array: Array<T>): T = array.single()

    /**
     * Throws on an empty array.
     */
    fun <T> first(array: Array<T>): T = array.first()

    fun <T> copyOfRange(array: Array<T>, from: Int, to: Int): Array<T> = array.copyOfRange(from, to)
}

object IterableOps {
    fun <T> toSet(items: Iterable<T>): Set<T> = items.toSet()

    fun <T> toList(items: Iterable<T>): List<T> = items.toList()

    fun <T> lastOrNull(items: List<T>): T? = items.lastOrNull()
}

object SetOps {
    fun <T> plus(set: Set<T>, items: Iterable<T>): Set<T> = set + items
}
