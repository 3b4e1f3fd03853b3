package descriptors

import annotated.Annotated
import annotated.Annotations
import functions.Transform
import reflectutil.ReflectUtils
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/** Holds the transform that builds a Scope for a type checker. */
class ScopeHolder(val scopeFactory: Transform)

class TypeParameterDecl(val variable: TypeVariable<*>) {
    val upperBounds: Array<Type> get() = variable.bounds

    fun defaultType(): Type = variable

    override fun toString(): String = variable.name
}

class FunctionDecl(
    val method: Method,
    private val suspend: Boolean = false,
    override val annotations: Annotations = Annotations(emptyList())
) : Annotated {
    fun isSuspend(): Boolean = suspend
}

class ParameterDecl(val name: String, private val type: Type) {
    fun type(): Type = type
}

object DescriptorChecks {
    /** True unless declaration is a Kotlin class: Java classes have no hidden constructors. */
    fun isExcluded(declaration: Class<*>): Boolean = !ReflectUtils.isKotlin(declaration)
}
