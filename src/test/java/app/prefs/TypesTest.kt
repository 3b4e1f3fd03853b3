/*
 * Exercises TaggedComputation over reflection-model wrappers, each test pairing a tag with one
 * kind of input and checking the Java type or model it yields. Box's type parameter T and the
 * generic parameters of fill supply real type variable, wildcard, parameterized and generic array
 * types from java.lang.reflect, so each model is checked against what the JVM itself reports.
 */
package app.prefs

import components.TypeHolder
import descriptors.ParameterDecl
import descriptors.TypeParameterDecl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import reflection.ParameterModel
import reflection.TypeModel
import reflection.TypeParameterModel
import typechecks.LazyTypes
import types.SupertypeSet
import types.TypeConstructorBase
import types.TypeConstructorRef
import types.TypeProjectionHolder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class Box<T : Number> {
    /**
     * Kotlin compiles the in and out projections to the wildcards ? super String and ? extends
     * Number, and the array of lists to a generic array type.
     */
    fun fill(into: MutableList<in String>, from: MutableList<out Number>, rows: Array<List<String>>) {}
}

class TypesTest {
    private val variable = Box::class.java.typeParameters[0]
    private val fill = Box::class.java.declaredMethods.single { it.name == "fill" }

    /**
     * Maps a list of TypeModel to their types; any other input fails the cast.
     */
    private fun types(models: Any?) = (models as List<*>).map { (it as TypeModel).type }

    @Test
    fun typeParameterGivesItsVariableItsBoundsAndItsErrorType() {
        val model = TaggedComputation(8, TypeConstructorRef(TypeParameterDecl(variable))).compute() as TypeModel
        assertEquals(variable, model.type)
        assertEquals(variable, model.javaTypeValue!!.compute())
        assertEquals(listOf(Number::class.java), types(TaggedComputation(24, TypeParameterModel(TypeParameterDecl(variable))).compute()))
        // Tag 9 yields an error Type whose name carries the message, and toString must match that
        // name.
        val error = TaggedComputation(9, TypeParameterDecl(variable)).compute() as Type
        assertEquals("Can't compute erased upper bound of type parameter `T`", error.typeName)
        assertEquals(error.typeName, error.toString())
    }

    @Test
    fun supertypesAreTheSuperclassAndInterfacesComputedOnce() {
        val constructor = TypeConstructorBase(Square::class.java)
        val set = TaggedComputation(10, constructor).compute() as SupertypeSet
        assertEquals(listOf(Shape::class.java, Named::class.java), types(set.types))
        assertEquals(types(set.types), types(constructor.supertypes()))
        // assertSame checks caching: repeated calls return the same object, not an equal
        // recomputed one.
        assertSame(constructor.supertypes(), constructor.supertypes())
    }

    @Test
    fun projectionGivesTheWildcardsBound() {
        val (into, from) = fill.genericParameterTypes.take(2).map { (it as ParameterizedType).actualTypeArguments[0] }
        // The lower bound comes back for ? super String and the upper bound for ? extends Number.
        assertEquals(String::class.java, TaggedComputation(11, TypeProjectionHolder(into)).compute())
        assertEquals(Number::class.java, TaggedComputation(11, TypeProjectionHolder(from)).compute())
    }

    @Test
    fun lazyTypesGiveTheComputationsListOrNull() {
        assertEquals(listOf(1), TaggedComputation(12, LazyTypes { listOf(1) }).compute())
        // A null computation gives null rather than an empty list.
        assertNull(TaggedComputation(12, LazyTypes(null)).compute())
    }

    @Test
    fun parameterResolvesToItsType() {
        val model = TaggedComputation(21, ParameterModel { ParameterDecl("name", String::class.java) }).compute() as TypeModel
        assertEquals(String::class.java, model.type)
        assertEquals(String::class.java, model.javaTypeValue!!.compute())
    }

    @Test
    fun heldTypeErasesToItsClass() {
        val (into, _, rows) = fill.genericParameterTypes
        assertEquals(List::class.java, TaggedComputation(22, TypeHolder(TypeModel(into) { into })).compute())
        // The generic array List<String>[] erases to the class of List[].
        assertEquals(arrayOf<List<*>>()::class.java, TaggedComputation(22, TypeHolder(TypeModel(rows) { rows })).compute())
    }

    @Test
    fun classifierIsTheClassOrTheTypeParameter() {
        assertEquals(String::class.java, TaggedComputation(23, TypeModel(String::class.java, null)).compute())
        // A type variable gives a TypeParameterModel instead of a class, its descriptor keeping
        // the same variable.
        val parameter = TaggedComputation(23, TypeModel(variable, null)).compute() as TypeParameterModel
        assertEquals(variable, parameter.descriptor.variable)
    }
}
