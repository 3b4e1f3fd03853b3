package app.prefs

import deserialization.ClassProto
import deserialization.ComponentSet
import names.NameTable
import types.TypeConstructorBase

/** The scope of an enum entry, whose members come from its owner. */
class EnumEntryScope(val owner: DeserializedClass)

class DeserializedClass(
    val typeConstructor: TypeConstructorBase,
    val context: Pair<ComponentSet, NameTable>,
    val classProto: ClassProto
)

class AnnotatedClassContainer(val context: Pair<ComponentSet, NameTable>, val classProto: ClassProto)

class DeserializedScope(val members: MemberIndex, private val baseNames: Set<String>, private val extraNames: Set<String>?) {
    fun baseNames(): Set<String> = baseNames

    fun extraNames(): Set<String>? = extraNames
}

/** A scope's members, by name. */
class MemberIndex(val byName: Map<String, List<Any>>)
