/*
 * Named declarations: functions and properties are simple kinds of them. A CallableMember
 * describes a constructor by its class and value parameters.
 */
package model

import annotated.Annotated
import annotated.Annotations
import descriptors.ParameterDecl

interface Declaration {
    val name: String
}

class SimpleFunction(override val name: String) : Declaration

class Property(override val name: String) : Declaration

/** Describes a constructor of constructedClass. */
class CallableMember(
    private val constructedClass: Class<*>,
    private val valueParameters: List<ParameterDecl>,
    override val annotations: Annotations = Annotations(emptyList())
) : Annotated {
    /**
     * The constructed class is also the container, so both getters return the same class.
     */
    fun containingDeclaration(): Class<*> = constructedClass

    fun constructedClass(): Class<*> = constructedClass

    fun valueParameters(): List<ParameterDecl> = valueParameters
}
