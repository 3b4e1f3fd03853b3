package reflection

import app.prefs.TaggedComputation
import callers.Caller
import descriptors.ParameterDecl
import descriptors.TypeParameterDecl
import functions.Computation
import memberscopes.Scope
import model.CallableMember
import reflectutil.ReflectUtils
import typeconvert.TypeConversion
import java.lang.invoke.MethodType
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/** A type of the model; javaTypeValue gives its Java type. */
class TypeModel(val type: Type, val javaTypeValue: Computation?) {
    /** The TypeParameterModel of a type variable, else the erased class. */
    fun classifierFor(type: Type): Any =
        if (type is TypeVariable<*>) TypeParameterModel(TypeParameterDecl(type)) else TypeConversion.convert(type)

    fun memberScope(): Scope = Scope(TypeConversion.convert(type))
}

class TypeParameterModel(val descriptor: TypeParameterDecl)

/** The class that declares the members of a function model. */
class DeclarationContainer(private val jClass: Class<*>) {
    fun javaClass(): Class<*> = jClass

    fun parameterTypesOf(desc: String): List<Class<*>> =
        MethodType.fromMethodDescriptorString(desc, jClass.classLoader).parameterList()

    /** The declared method with that name and JVM descriptor, or null. */
    fun findMethod(name: String, desc: String): Method? = jClass.declaredMethods.firstOrNull {
        it.name == name && MethodType.methodType(it.returnType, it.parameterTypes).toMethodDescriptorString() == desc
    }
}

class ContainerData(val container: DeclarationContainer)

/** A function or constructor of container, as descriptor describes it; boundReceiver is null when unbound. */
class FunctionModel(val container: DeclarationContainer, private val descriptor: Any, val boundReceiver: Any?, val parameters: Computation) {
    private val caller by lazy { TaggedComputation(16, this).compute() as Caller }

    fun descriptor(): Any = descriptor

    fun isBound(): Boolean = boundReceiver != null

    fun isAnnotationConstructor(): Boolean = descriptor is CallableMember && descriptor.constructedClass().isAnnotation

    fun caller(): Caller = caller
}

/** The return type of a function model. */
class CallableReturn(val owner: FunctionModel)

class ParameterModel(val descriptorValue: Computation) {
    fun name(): String = (descriptorValue.compute() as ParameterDecl).name
}

class PropertyModel
class ExtensionPropertyModel
class MemberExtensionPropertyModel
class MutablePropertyModel
class MutableExtensionPropertyModel

class PropertyAccessor(val property: PropertyModel)
class ExtensionPropertyAccessor(val property: ExtensionPropertyModel)
class MemberExtensionPropertyAccessor(val property: MemberExtensionPropertyModel)
class MutablePropertyAccessor(val property: MutablePropertyModel)
class MutableExtensionPropertyAccessor(val property: MutableExtensionPropertyModel)

/** The module of the classes of one class loader. */
class RuntimeModules private constructor(val classLoader: ClassLoader?) {
    companion object {
        private val modules = HashMap<ClassLoader?, RuntimeModules>()

        fun forClass(jClass: Class<*>): RuntimeModules =
            synchronized(modules) { modules.getOrPut(jClass.classLoader) { RuntimeModules(jClass.classLoader) } }
    }
}

object ReflectionMappings {
    /** The annotation that marks a Java static method. */
    const val staticAnnotation = "Static"

    fun resolve(parameter: ParameterDecl): TypeModel = ReflectUtils.asType(parameter.type())
}
