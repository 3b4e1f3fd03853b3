package reflectutil

import callers.Caller
import callers.ValueClassCaller
import model.CallableMember
import reflection.TypeModel
import scopes.ScopeQueries
import valueclasses.InlineClasses
import java.lang.reflect.Type

object ReflectUtils {
    fun asType(type: Type): TypeModel = TypeModel(type) { type }

    fun <T> compact(list: List<T>): List<T> = list.toList()

    /** Wraps the caller of a constructor that takes a value class, so that it reports the declared parameter types. */
    fun wrapCaller(caller: Caller, descriptor: Any?, isDefault: Boolean): Caller {
        val parameterTypes = (descriptor as? CallableMember)?.valueParameters()?.map { it.type() }
        return if (parameterTypes != null && parameterTypes.any { ScopeQueries.isValueClassType(it) }) {
            ValueClassCaller(caller, parameterTypes)
        } else caller
    }

    fun isKotlin(jClass: Class<*>): Boolean = jClass.isAnnotationPresent(Metadata::class.java)

    /** A value-class receiver becomes the value of its field; anything else stays. */
    fun coerceReceiver(receiver: Any?, descriptor: Any?): Any? {
        if (receiver == null || !InlineClasses.isInline(receiver.javaClass)) {
            return receiver
        }
        val field = InlineClasses.valueFields(receiver.javaClass).single()
        field.isAccessible = true
        return field.get(receiver)
    }
}
