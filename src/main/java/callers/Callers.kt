/*
 * Callers record the generic parameter and return types of a reflected method, constructor or
 * annotation. Each subclass keeps its member with its call settings, and the base class reports
 * only the types it was built with.
 */
package callers

import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Type

/** Calls a member; reports the types that it takes and gives. */
open class Caller(private val parameterTypes: List<Type>, private val returnType: Type) {
    /**
     * Takes the method's generic parameter and return types; no receiver is added to them.
     */
    constructor(method: Method) : this(method.genericParameterTypes.toList(), method.genericReturnType)

    fun parameterTypes(): List<Type> = parameterTypes

    fun returnType(): Type = returnType
}

class MethodCaller(val member: Method, val isStatic: Boolean, val flags: Int, val kind: Int) : Caller(member)

class BoundInstanceCaller(val member: Method, val receiver: Any?) : Caller(member)

class BoundJvmStaticCaller(val member: Method, val receiver: Any?) : Caller(member)

class BoundStaticCaller(val member: Method, val isStatic: Boolean, val kind: Int) : Caller(member)

/**
 * Reports the given types as parameters and the declaring class as the return type, since the
 * constructor yields an instance of it.
 */
class ConstructorCaller(
    val member: Constructor<*>,
    val declaringClass: Class<*>,
    val outerClass: Class<*>?,
    val types: Array<Type>,
    val kind: Int
) : Caller(types.toList(), declaringClass)

class BoundConstructorCaller(val member: Constructor<*>, val receiver: Any?, val kind: Int) :
    Caller(member.genericParameterTypes.toList(), member.declaringClass)

/**
 * An annotation's parameters are the return types of its element methods, one per element, and its
 * return type is the annotation class.
 */
class AnnotationConstructorCaller(
    val jClass: Class<*>,
    val names: List<String>,
    val callMode: Int,
    val origin: Int,
    val methods: List<Method>
) : Caller(methods.map { it.genericReturnType }, jClass)

/** Wraps a caller whose member takes value classes, reporting the declared parameter types. */
class ValueClassCaller(val caller: Caller, parameterTypes: List<Type>) : Caller(parameterTypes, caller.returnType())
