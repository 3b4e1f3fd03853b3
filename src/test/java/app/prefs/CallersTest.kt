/*
 * Tests the callers built for function models, together with the computations for return types,
 * property accessors and modules. Fixture classes cover instance methods, inner classes, value
 * classes and annotations. The helpers wrap a descriptor in a FunctionModel whose container is the
 * declaring or constructed class. They then run the computation with tag 16, the same one that
 * FunctionModel.caller runs lazily.
 */
package app.prefs

import annotated.Annotations
import callers.AnnotationConstructorCaller
import callers.BoundInstanceCaller
import callers.BoundJvmStaticCaller
import callers.BoundStaticCaller
import callers.ConstructorCaller
import callers.MethodCaller
import callers.ValueClassCaller
import coroutines.SuspendCallback
import descriptors.FunctionDecl
import descriptors.ParameterDecl
import errors.ReflectionInternalError
import model.CallableMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import reflection.CallableReturn
import reflection.ContainerData
import reflection.DeclarationContainer
import reflection.ExtensionPropertyModel
import reflection.FunctionModel
import reflection.MemberExtensionPropertyModel
import reflection.MutableExtensionPropertyModel
import reflection.MutablePropertyModel
import reflection.ParameterModel
import reflection.PropertyAccessor
import reflection.PropertyModel
import reflection.ReflectionMappings
import java.lang.annotation.Retention

/**
 * Fixture with an instance method, a method in suspend shape that takes a SuspendCallback last,
 * and an inner class.
 */
class Counter(val start: Int) {
    fun next(step: Int) = start + step

    /**
     * Shaped like a compiled suspend function: the callback comes last, and the declared result is
     * Any?.
     */
    fun load(id: Int, callback: SuspendCallback<in String>): Any? = null

    /**
     * An inner class, so its constructor also needs a Counter outer instance.
     */
    inner class Step(val size: Int)
}

/**
 * A value class; a constructor that takes it maps to the hidden constructor whose JVM form takes
 * Int.
 */
@JvmInline
value class Meters(val value: Int)

class Track(val length: Meters)

/**
 * A Kotlin annotation whose element method, text, its constructor caller should take.
 */
annotation class Label(val text: String)

class CallersTest {
    /**
     * Integer.parseInt, a static Java method used for the static cases.
     */
    private val parseInt = Integer::class.java.getMethod("parseInt", String::class.java)
    /**
     * Carries the name ReflectionMappings.staticAnnotation, which marks a FunctionDecl as a static
     * method.
     */
    private val static = Annotations(listOf(ReflectionMappings.staticAnnotation))

    /**
     * Builds a fresh FunctionModel each time, so no caller is shared between assertions.
     */
    private fun caller(descriptor: Any, receiver: Any? = null, parameters: List<ParameterDecl> = emptyList()) =
        TaggedComputation(16, function(descriptor, receiver, parameters)).compute()

    private fun function(descriptor: Any, receiver: Any? = null, parameters: List<ParameterDecl> = emptyList()): FunctionModel {
        // The container is the method's declaring class, else the constructed class, else Any.
        val jClass = (descriptor as? FunctionDecl)?.method?.declaringClass ?: (descriptor as? CallableMember)?.constructedClass() ?: Any::class.java
        // Inside the inner lambda, it is the outer ParameterDecl, so each parameter model's
        // computation returns that decl.
        return FunctionModel(DeclarationContainer(jClass), descriptor, receiver) { parameters.map { ParameterModel { it } } }
    }

    /**
     * Names the parameters p0, p1 and so on, in order, with the given classes as their types.
     */
    private fun constructor(jClass: Class<*>, vararg types: Class<*>) =
        CallableMember(jClass, types.mapIndexed { index, type -> ParameterDecl("p$index", type) })

    @Test
    fun suspendFunctionReturnsItsCallbacksType() {
        // The suspend-shaped method, looked up by its int id and the callback.
        val load = Counter::class.java.getMethod("load", Int::class.java, SuspendCallback::class.java)
        // Marked suspend, the return type is expected to be String, the type argument of the
        // callback.
        assertEquals(String::class.java, TaggedComputation(13, CallableReturn(function(FunctionDecl(load, suspend = true)))).compute())
        // Unmarked, it is expected to be the declared return type, Any.
        assertEquals(Any::class.java, TaggedComputation(13, CallableReturn(function(FunctionDecl(load)))).compute())
    }

    @Test
    fun propertyAccessorsHoldTheirModels() {
        val model = PropertyModel()
        // Tag 14 is expected to wrap the model in a PropertyAccessor that holds that same
        // instance.
        assertSame(model, (TaggedComputation(14, model).compute() as PropertyAccessor).property)
        // Tags 17 to 20 pair with the other four model kinds. The accessor classes differ, so each
        // property is read reflectively through getProperty.
        for ((tag, payload) in listOf(17 to ExtensionPropertyModel(), 18 to MemberExtensionPropertyModel(), 19 to MutablePropertyModel(), 20 to MutableExtensionPropertyModel())) {
            val accessor = TaggedComputation(tag, payload).compute()!!
            assertSame(payload, accessor.javaClass.getMethod("getProperty").invoke(accessor))
        }
    }

    @Test
    fun classesOfOneLoaderShareAModule() {
        // Counter and Track come from the same class loader, so the test expects one shared module
        // object.
        val module = TaggedComputation(15, ContainerData(DeclarationContainer(Counter::class.java))).compute()
        assertSame(module, TaggedComputation(15, ContainerData(DeclarationContainer(Track::class.java))).compute())
    }

    @Test
    fun methodCallersFollowStaticnessAnnotationAndReceiver() {
        // An instance method of a Kotlin class, without the static annotation.
        val next = FunctionDecl(Counter::class.java.getMethod("next", Int::class.java))
        // Expected kinds: 0 for this instance method, 1 for a method marked static, and 2 for
        // parseInt unmarked. Passing a receiver gives a bound caller instead.
        assertEquals(0, (caller(next) as MethodCaller).kind)
        val receiver = Counter(1)
        // Binding a receiver gives a BoundInstanceCaller that keeps that very object.
        assertSame(receiver, (caller(next, receiver) as BoundInstanceCaller).receiver)
        assertEquals(1, (caller(FunctionDecl(parseInt, annotations = static)) as MethodCaller).kind)
        // With a receiver, the marked static method gives BoundStaticCaller and the unmarked one
        // gives BoundJvmStaticCaller. The string "1" only serves as a non-null receiver.
        assertEquals(BoundStaticCaller::class.java, caller(FunctionDecl(parseInt, annotations = static), "1")!!.javaClass)
        assertEquals(2, (caller(FunctionDecl(parseInt)) as MethodCaller).kind)
        assertEquals(BoundJvmStaticCaller::class.java, caller(FunctionDecl(parseInt), "1")!!.javaClass)
    }

    @Test
    fun constructorCallersFindTheConstructorAndItsOuterClass() {
        // A top-level Kotlin class constructor: kind 1 and no outer class.
        val counter = caller(constructor(Counter::class.java, Int::class.java)) as ConstructorCaller
        assertEquals(1, counter.kind)
        assertNull(counter.outerClass)
        // The inner Step takes its Counter instance first, and the caller reports that class as
        // outerClass.
        assertEquals(Counter::class.java, (caller(constructor(Counter.Step::class.java, Int::class.java)) as ConstructorCaller).outerClass)
        // A Java constructor: the declared parameter types, with the class as the return type.
        val builder = caller(constructor(StringBuilder::class.java, String::class.java)) as ConstructorCaller
        assertEquals(listOf(String::class.java), builder.parameterTypes())
        assertEquals(StringBuilder::class.java, builder.returnType())
    }

    @Test
    fun valueClassConstructorIsTheHiddenOneWrapped() {
        // Track(Meters) maps to the hidden constructor, so the result wraps a ConstructorCaller in
        // a ValueClassCaller.
        val wrapped = caller(constructor(Track::class.java, Meters::class.java)) as ValueClassCaller
        val hidden = wrapped.caller as ConstructorCaller
        assertEquals(0, hidden.kind)
        // The hidden constructor takes the value's Int, while the wrapper reports the declared
        // Meters.
        assertEquals(listOf(Int::class.java), hidden.parameterTypes())
        assertEquals(listOf(Meters::class.java), wrapped.parameterTypes())
        assertEquals(Track::class.java, wrapped.returnType())
    }

    @Test
    fun annotationCallersTakeTheirMethods() {
        // Retention is a Java annotation with a single element, value, and is expected to give
        // origin 1.
        val java = caller(constructor(Retention::class.java)) as AnnotationConstructorCaller
        assertEquals(1, java.origin)
        assertEquals(listOf("value"), java.names)
        val text = ParameterDecl("text", String::class.java)
        // A Kotlin annotation is expected to give origin 2, with its element method text as its
        // methods.
        val kotlin = caller(CallableMember(Label::class.java, listOf(text)), parameters = listOf(text)) as AnnotationConstructorCaller
        assertEquals(2, kotlin.origin)
        assertEquals(listOf(Label::class.java.getMethod("text")), kotlin.methods)
    }

    @Test
    fun unmappedDescriptorsAndMissingConstructorsFail() {
        // A plain string matches no descriptor kind, so NoWhenBranchMatchedException is expected.
        assertThrows(NoWhenBranchMatchedException::class.java) { caller("no descriptor") }
        // Counter has no constructor that takes a double, so a ReflectionInternalError is
        // expected.
        assertThrows(ReflectionInternalError::class.java) { caller(constructor(Counter::class.java, Double::class.java)) }
    }
}
