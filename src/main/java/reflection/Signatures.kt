package reflection

import descriptors.FunctionDecl
import model.CallableMember
import reflectutil.ReflectUtils
import typeconvert.TypeConversion
import valueclasses.InlineClasses
import java.lang.invoke.MethodType
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/** A member's JVM name and descriptor. */
class JvmSignature(val name: String, val desc: String)

class FunctionSignature(val signature: JvmSignature)

class ConstructorSignature(val signature: JvmSignature)

class JavaMethodSignature(val method: Method)

class JavaConstructorSignature(val constructor: Constructor<*>)

class AnnotationConstructorSignature(val methods: List<Method>)

object SignatureMapper {
    /** The JVM signature of a FunctionDecl or CallableMember; null for anything else. */
    fun mapSignature(descriptor: Any?): Any? {
        if (descriptor is FunctionDecl) {
            val method = descriptor.method
            if (!ReflectUtils.isKotlin(method.declaringClass)) {
                return JavaMethodSignature(method)
            }
            return FunctionSignature(JvmSignature(method.name, MethodType.methodType(method.returnType, method.parameterTypes).toMethodDescriptorString()))
        }
        if (descriptor !is CallableMember) {
            return null
        }
        val jClass = descriptor.constructedClass()
        val parameterClasses = descriptor.valueParameters().map { TypeConversion.convert(it.type()) }
        if (ReflectUtils.isKotlin(jClass)) {
            // An inner class takes its outer instance first; a value class stands as its field's type,
            // and a constructor that takes one is the hidden one, which ends with a marker.
            val outer = listOfNotNull(jClass.declaringClass?.takeIf { !Modifier.isStatic(jClass.modifiers) })
            val jvmClasses = outer + parameterClasses.map { if (InlineClasses.isInline(it)) InlineClasses.valueFields(it).single().type else it }
            val marker = if (parameterClasses.any { InlineClasses.isInline(it) }) listOf(Class.forName("kotlin.jvm.internal.DefaultConstructorMarker")) else emptyList()
            return ConstructorSignature(JvmSignature("<init>", MethodType.methodType(Void.TYPE, jvmClasses + marker).toMethodDescriptorString()))
        }
        if (jClass.isAnnotation) {
            return AnnotationConstructorSignature(jClass.declaredMethods.toList())
        }
        return JavaConstructorSignature(jClass.getDeclaredConstructor(*parameterClasses.toTypedArray()))
    }
}
