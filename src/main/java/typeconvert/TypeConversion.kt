/*
 * Erases a reflected Java type to its runtime class.
 */
package typeconvert

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Example: for List<String>[], the component List<String> erases to List, and a zero-length List
 * array supplies the class List[]. A type variable or wildcard takes its first upper bound.
 */
object TypeConversion {
    /** The erasure of type. */
    fun convert(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> convert(type.rawType)
        is GenericArrayType -> java.lang.reflect.Array.newInstance(convert(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> convert(type.bounds.first())
        is WildcardType -> convert(type.upperBounds.first())
        else -> throw IllegalArgumentException("Type is not supported: $type")
    }
}
