package components

import javamodel.JavaPackage
import javastructure.PartClass
import memberscopes.Scope
import reflection.TypeModel

class ScopeFactory {
    /** The scope of the part, or null when its class is in another package. */
    fun createScope(javaPackage: JavaPackage, part: PartClass): Scope? =
        if (part.jClass.packageName == javaPackage.name) Scope(part.jClass) else null
}

class ResolverComponents(val scopeFactory: ScopeFactory)

class TypeHolder(val type: TypeModel)
