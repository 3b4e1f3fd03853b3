package memberscopes

import model.Declaration
import model.Property
import model.SimpleFunction

/** The declarations of a class or package part. */
class Scope(val declarations: List<Declaration>) {
    /** The declared methods and fields of jClass, synthetic ones left out. */
    constructor(jClass: Class<*>) : this(
        jClass.declaredMethods.filterNot { it.isSynthetic }.map { SimpleFunction(it.name) } +
            jClass.declaredFields.filterNot { it.isSynthetic }.map { Property(it.name) }
    )
}
