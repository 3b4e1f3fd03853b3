/*
 * Maps a proto's name index to its string; an index out of range throws.
 */
package nameresolve

import names.NameTable

object NameLookup {
    fun nameAt(table: NameTable, index: Int): String = table.names[index]
}
