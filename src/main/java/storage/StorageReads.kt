/*
 * Reads a Lazy's value through its delegate, computing it on the first read.
 */
package storage

import kotlin.reflect.KProperty

object StorageReads {
    fun read(storage: Lazy<*>, property: KProperty<*>): Any? = storage.getValue(null, property)
}
