package types

import app.prefs.TaggedComputation
import descriptors.TypeParameterDecl
import reflection.TypeModel
import reflectutil.ReflectUtils
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/** The type constructor of a class, with its direct supertypes. */
class TypeConstructorBase(val jClass: Class<*>) {
    private val supertypes by lazy { (TaggedComputation(10, this).compute() as SupertypeSet).types }

    /** The generic superclass and interfaces. */
    fun computeSupertypes(): List<TypeModel> =
        (listOfNotNull(jClass.genericSuperclass) + jClass.genericInterfaces).map { ReflectUtils.asType(it) }

    fun supertypes(): List<TypeModel> = supertypes
}

class SupertypeSet(val types: List<TypeModel>)

/** The type constructor of a type parameter. */
class TypeConstructorRef(private val declaration: TypeParameterDecl) {
    fun declaration(): TypeParameterDecl = declaration
}

object ErrorTypes {
    /** A type that stands for one that could not be computed; message is its name. */
    fun create(message: String): Type = object : Type {
        override fun getTypeName(): String = message

        override fun toString(): String = message
    }
}

class TypeProjectionHolder(val type: Type)

object TypeUtils {
    /** A wildcard's lower bound, else its upper bound; any other type itself. */
    fun fromType(type: Type): Type =
        if (type is WildcardType) type.lowerBounds.firstOrNull() ?: type.upperBounds.first() else type
}
