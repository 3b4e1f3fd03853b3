package valueclasses

import java.lang.reflect.Field
import java.lang.reflect.Modifier

object InlineClasses {
    fun isInline(jClass: Class<*>): Boolean = jClass.isAnnotationPresent(JvmInline::class.java)

    /** The instance fields of a value class, which hold its value. */
    fun valueFields(jClass: Class<*>): List<Field> = jClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }
}

object MultiFieldClasses {
    fun isMultiField(jClass: Class<*>): Boolean = InlineClasses.isInline(jClass) && InlineClasses.valueFields(jClass).size > 1
}
