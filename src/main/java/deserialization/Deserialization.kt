package deserialization

import nameresolve.NameLookup
import names.NameTable

/** A function or property entry of a ClassProto: its name is an index into the NameTable. */
class MemberProto(val nameIndex: Int)

/** A class as serialized: its members and annotations, by index into a NameTable. */
class ClassProto(val functionList: List<MemberProto>, val propertyList: List<MemberProto>, val annotationList: List<Int>)

class AnnotationLoader {
    fun loadAnnotations(proto: ClassProto, nameTable: NameTable): List<String> =
        proto.annotationList.map { NameLookup.nameAt(nameTable, it) }
}

class ComponentSet(val annotationLoader: AnnotationLoader)
