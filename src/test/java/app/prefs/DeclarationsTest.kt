/*
 * Tests tagged computations over deserialized scopes, Java package scopes, lazy settings, map
 * hashing, renderer options and scope queries. The Shape, Named and Square fixtures give members
 * whose names are known.
 */
package app.prefs

import components.ResolverComponents
import components.ScopeFactory
import deserialization.AnnotationLoader
import deserialization.ClassProto
import deserialization.ComponentSet
import deserialization.MemberProto
import descriptors.ScopeHolder
import functions.Transform
import javamodel.JavaContext
import javamodel.JavaPackage
import javamodel.JavaPackageScope
import javamodel.LazyJavaScope
import javastructure.PartClass
import jvmbuiltins.BuiltinsSettings
import jvmbuiltins.JvmBuiltinsSetup
import memberscopes.Scope
import names.NameTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import rendering.OptionsRenderer
import rendering.RenderOptions
import scopes.ScopeQueries
import support.Origin
import typechecks.DefaultChecker
import typechecks.LazyTypes
import types.TypeConstructorBase

/**
 * Declares the field sides, its getter getSides and draw; these are the names the tests expect.
 */
open class Shape {
    val sides = 0

    fun draw() {}
}

interface Named {
    fun label(): String
}

/**
 * Takes Shape's members and Named's label through its supertypes.
 */
class Square : Shape(), Named {
    override fun label() = "square"
}

class DeclarationsTest {
    /**
     * Shared by the proto-based tests; its loader reads annotation names from the name table.
     */
    private val components = ComponentSet(AnnotationLoader())

    @Test
    fun enumEntryNamesJoinSupertypeMembersAndProtoNames() {
        // A function at name index 0 and a property at index 1, which are spin and size in the
        // table below.
        val proto = ClassProto(listOf(MemberProto(0)), listOf(MemberProto(1)), emptyList())
        val owner = DeserializedClass(TypeConstructorBase(Square::class.java), components to NameTable(listOf("spin", "size")), proto)
        val names = TaggedComputation(0, EnumEntryScope(owner)).compute()
        // The members of Square's supertypes Shape and Named join the proto's spin and size.
        assertEquals(setOf("sides", "getSides", "draw", "label", "spin", "size"), names)
    }

    @Test
    fun anotherComputationsListBecomesASet() {
        // Tag 12 over a LazyTypes whose computation gives a list that contains a duplicate.
        val list = TaggedComputation(12, LazyTypes { listOf("a", "b", "a") })
        // When that computation is run, the duplicate a collapses and the set {a, b} is expected.
        assertEquals(setOf("a", "b"), TaggedComputation(list).compute())
    }

    @Test
    fun scopeNamesJoinBaseMemberAndExtraNamesOrAreNullWithoutExtra() {
        val members = MemberIndex(mapOf("member" to emptyList()))
        // Base names, the keys of the member index and the extra names are joined; with null extra
        // names the result is expected to be null.
        assertEquals(setOf("base", "member", "extra"), TaggedComputation(2, DeserializedScope(members, setOf("base"), setOf("extra"))).compute())
        assertNull(TaggedComputation(2, DeserializedScope(members, setOf("base"), null)).compute())
    }

    @Test
    fun annotationNamesComeFromTheNameTable() {
        // Indices 2 and 0 read C and A, kept in proto order.
        val proto = ClassProto(emptyList(), emptyList(), listOf(2, 0))
        val container = AnnotatedClassContainer(components to NameTable(listOf("A", "B", "C")), proto)
        assertEquals(listOf("C", "A"), TaggedComputation(3, container).compute())
    }

    @Test
    fun packageScopesKeepOnlyThePartsOfTheirOwnPackage() {
        // The part named other holds String, which is in java.lang, so ScopeFactory gives no scope
        // for it.
        val javaPackage = JavaPackage("app.prefs", lazy { mapOf("own" to PartClass(Shape::class.java), "other" to PartClass(String::class.java)) })
        val context = JavaContext(ResolverComponents(ScopeFactory())) { null }
        val scopes = TaggedComputation(5, JavaPackageScope(javaPackage, context)).compute() as Array<*>
        // Only the scope of the part in app.prefs remains.
        assertEquals(1, scopes.size)
        assertEquals(setOf("sides", "getSides", "draw"), (scopes[0] as Scope).declarations.map { it.name }.toSet())
    }

    @Test
    fun lazyScopeComputesTheSettingsOnce() {
        var runs = 0
        // The settings computation counts how often it runs.
        val scope = LazyJavaScope(JavaContext(Any()) { runs++ })
        assertNull(TaggedComputation(Origin(), scope).compute())
        assertNull(TaggedComputation(Origin(), scope).compute())
        // Two runs over one scope compute the settings once, because JavaContext.settings is a
        // lazy property.
        assertEquals(1, runs)
    }

    @Test
    fun entriesHashByKeyAndValueAndArraysByContent() {
        // A one-entry map is expected to give a fixed hash. Equal int arrays give equal hashes by
        // content, and an empty map gives 0.
        assertEquals(12318, TaggedComputation(25, mapOf("a" to 1)).compute())
        assertEquals(TaggedComputation(25, mapOf("a" to intArrayOf(1, 2))).compute(), TaggedComputation(25, mapOf("a" to intArrayOf(1, 2))).compute())
        assertEquals(0, TaggedComputation(25, emptyMap<String, Any>()).compute())
    }

    @Test
    fun builtinsSettingsAreComputedOnlyOnce() {
        val settings = BuiltinsSettings()
        // The setup holds a computation that returns this settings object.
        val setup = JvmBuiltinsSetup { settings }
        assertSame(settings, TaggedComputation(26, setup).compute())
        // A second run on the same setup is expected to fail with an AssertionError carrying this
        // message.
        val error = assertThrows(AssertionError::class.java) { TaggedComputation(26, setup).compute() }
        assertEquals("JvmBuiltins instance has not been initialized properly", error.message)
    }

    @Test
    fun scopeHolderBuildsTheScopeForTheDefaultChecker() {
        val scope = Scope(emptyList())
        var received: Any? = null
        // The transform records its argument and returns the prepared scope.
        val holder = ScopeHolder(Transform { received = it; scope })
        assertSame(scope, TaggedComputation(27, holder).compute())
        // The transform is expected to receive the shared DefaultChecker instance.
        assertSame(DefaultChecker.instance, received)
    }

    @Test
    fun rendererCopyIsLockedAndHidesTheHiddenName() {
        val source = RenderOptions()
        source.setExcludedNames(setOf("Internal"))
        // Tag 28 is expected to give a new renderer over copied options.
        val copy = (TaggedComputation(28, OptionsRenderer(source)).compute() as OptionsRenderer).options
        // The copy adds KnownNames.hiddenName, which is Hidden, to the copied excluded names.
        assertEquals(setOf("Internal", "Hidden"), copy.excludedNames())
        assertTrue(copy.locked)
        // The copy is locked, so OptionProperty's setter fails its check with
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { copy.setExcludedNames(emptySet()) }
        // The source options keep their own names and stay unlocked.
        assertEquals(setOf("Internal"), source.excludedNames())
        assertFalse(source.locked)
    }

    @Test
    fun contributedDescriptorsFilterByKindAndName() {
        val scope = Scope(Shape::class.java)
        // Kind bit 1 keeps the methods getSides and draw; bit 2 keeps the field sides.
        assertEquals(setOf("getSides", "draw"), ScopeQueries.contributedDescriptors(scope, null, 1).map { it.name }.toSet())
        assertEquals(listOf("sides"), ScopeQueries.contributedDescriptors(scope, null, 2).map { it.name })
        // The name filter drops getSides, so only draw remains.
        assertEquals(listOf("draw"), ScopeQueries.contributedDescriptors(scope, { it != "getSides" }, 1).map { it.name })
    }
}
