/*
 * Queries a Scope's declarations by kind and name, and checks whether a type erases to a value
 * class.
 */
package scopes

import memberscopes.Scope
import model.Declaration
import model.Property
import model.SimpleFunction
import typeconvert.TypeConversion
import valueclasses.InlineClasses
import java.lang.reflect.Type

object ScopeQueries {
    /** The declarations whose kind bit (1 functions, 2 properties) is in kinds and whose name nameFilter accepts. */
    fun contributedDescriptors(scope: Scope, nameFilter: ((String) -> Boolean)?, kinds: Int): List<Declaration> =
        scope.declarations.filter { declaration ->
            val kind = when (declaration) {
                is SimpleFunction -> 1
                is Property -> 2
                else -> 0
            }
            // A function counts as 1 and a property as 2, so kinds 3 keeps both and 0 keeps none.
            // A null filter accepts every name.
            kind and kinds != 0 && nameFilter?.invoke(declaration.name) != false
        }

    fun isValueClassType(type: Type): Boolean = InlineClasses.isInline(TypeConversion.convert(type))
}
