/*
 * Runs one of many small lazy computations picked by an integer tag, with `payload` holding the
 * single object that the chosen branch works on. `compute` switches on `tag`, casts `payload` to
 * the type that branch expects, and returns the result, so a wrong pairing of tag and payload
 * fails with a ClassCastException. The branches cover several areas: member-name sets of
 * deserialized classes and scopes, annotation loading, a preferences file location and its
 * extension check, type and supertype helpers, reflection callers and accessors, a map hash, and
 * an option-renderer copy. Branch 7 takes another `TaggedComputation` as its payload and calls its
 * `compute`, so two instances can be chained.
 */
package app.prefs

import android.content.Context

import annotated.Annotated
import branches.WhenErrors
import builtins.KnownNames
import callers.AnnotationConstructorCaller
import callers.BoundConstructorCaller
import callers.BoundInstanceCaller
import callers.BoundJvmStaticCaller
import callers.BoundStaticCaller
import callers.Caller
import callers.ConstructorCaller
import callers.MethodCaller
import collectionops.ArrayOps
import collectionops.IterableOps
import collectionops.SetOps
import components.ResolverComponents
import components.TypeHolder
import coroutines.SuspendCallback
import datastore.StoreConfig
import deserialization.ComponentSet
import descriptors.DescriptorChecks
import descriptors.FunctionDecl
import descriptors.ParameterDecl
import descriptors.ScopeHolder
import descriptors.TypeParameterDecl
import errors.ReflectionInternalError
import functions.Computation
import javamodel.JavaPackage
import javamodel.JavaPackageScope
import javamodel.LazyJavaScope
import javastructure.PartClass
import jvmbuiltins.BuiltinsSettings
import jvmbuiltins.JvmBuiltinsSetup
import jvmbuiltins.SetFactory
import memberscopes.Scope
import model.CallableMember
import model.Property
import model.SimpleFunction
import names.NameTable
import nameresolve.NameLookup
import reflection.AnnotationConstructorSignature
import reflection.CallableReturn
import reflection.ConstructorSignature
import reflection.ContainerData
import reflection.ExtensionPropertyAccessor
import reflection.ExtensionPropertyModel
import reflection.FunctionModel
import reflection.FunctionSignature
import reflection.JavaConstructorSignature
import reflection.JavaMethodSignature
import reflection.MemberExtensionPropertyAccessor
import reflection.MemberExtensionPropertyModel
import reflection.MutableExtensionPropertyAccessor
import reflection.MutableExtensionPropertyModel
import reflection.MutablePropertyAccessor
import reflection.MutablePropertyModel
import reflection.ParameterModel
import reflection.PropertyAccessor
import reflection.PropertyModel
import reflection.ReflectionMappings
import reflection.RuntimeModules
import reflection.SignatureMapper
import reflection.TypeModel
import reflection.TypeParameterModel
import reflectutil.ReflectUtils
import rendering.OptionProperty
import rendering.OptionsRenderer
import rendering.RenderOptions
import runtime.ArityFunction
import runtime.ClassRefs
import runtime.RuntimeChecks
import scopes.ScopeQueries
import storage.StorageReads
import support.Failures
import support.Origin
import text.StringOps
import typechecks.DefaultChecker
import typechecks.LazyTypes
import typeconvert.TypeConversion
import types.ErrorTypes
import types.SupertypeSet
import types.TypeConstructorBase
import types.TypeConstructorRef
import types.TypeProjectionHolder
import types.TypeUtils
import valueclasses.InlineClasses
import valueclasses.MultiFieldClasses
import windowsupport.ExtensionsChecker

import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Arrays

/**
 * Holds the branch selector and its input; the secondary constructors fix the tag for three common
 * payload kinds, and the primary one serves every other tag.
 */
class TaggedComputation (@JvmField val tag: Int, @JvmField val payload: Any?) : ArityFunction(0), Computation {
    /**
     * Tag 1; the cast to ArityFunction throws if the computation is not also an ArityFunction.
     */
    constructor(function: Computation) : this(1, function as ArityFunction)
    /**
     * Tag 6; only the scope is stored, and the origin argument is not kept.
     */
    constructor(origin: Origin, scope: LazyJavaScope) : this(6, scope)
    /**
     * Tag 4; only the context is stored, and the store config argument is not kept.
     */
    constructor(context: Context, config: StoreConfig) : this(4, context)

    /**
     * Each call recomputes from `payload`, and no result is cached here; any caching is left to
     * whatever wraps this computation.
     */
    override fun compute(): Any? {
        return when (tag) {
            // Collects the names of functions and properties visible from every supertype, plus
            // those declared in the class proto, resolving each proto name index through the name
            // table held in the owner's context.
            0 -> {
                val scope = payload as EnumEntryScope
                val names = HashSet<Any?>()
                val owner = scope.owner as DeserializedClass
                val typeConstructor = owner.typeConstructor
                val context = owner.context
                val classProto = owner.classProto
                for (supertype in typeConstructor.supertypes()) {
                    for (declaration in ScopeQueries.contributedDescriptors(supertype.memberScope(), null, 3)) {
                        // Other kinds of declaration from supertype scopes, such as classes, are
                        // skipped and add no name.
                        if (declaration !is SimpleFunction && declaration !is Property) {
                            continue
                        }
                        names.add(declaration.name)
                    }
                }
                for (function in classProto.functionList) {
                    names.add(NameLookup.nameAt(context.second as NameTable, function.nameIndex))
                }
                for (property in classProto.propertyList) {
                    names.add(NameLookup.nameAt(context.second as NameTable, property.nameIndex))
                }
                SetOps.plus(names, names)
            }
            // Runs the wrapped computation and turns its iterable result into a set, so duplicate
            // elements collapse.
            1 -> IterableOps.toSet(((payload as ArityFunction) as Computation).compute() as Iterable<*>)
            2 -> {
                val scope = payload as DeserializedScope
                val extraNames = scope.extraNames()

                // When the scope gives no extra names, the whole result is null rather than a
                // partial set.
                if (extraNames != null) {
                    // Union of the base names, the keys of the by-name member table, and the extra
                    // names.
                    SetOps.plus(SetOps.plus(scope.baseNames(), scope.members.byName.keys), extraNames)
                } else null
            }
            3 -> {
                val container = payload as AnnotatedClassContainer
                val context = container.context
                // Annotations are loaded from the class proto, with the name table used to resolve
                // names inside it.
                val annotations = (context.first as ComponentSet).annotationLoader.loadAnnotations(container.classProto, (context.second as NameTable))
                IterableOps.toList(annotations)
            }
            4 -> {
                // Builds the location of the preferences data-store file without touching the
                // disk; the file may not exist yet.
                val context = payload as Context;
                val fileName = "FlutterSharedPreferences" + ".preferences_pb";
                // The application context's files directory is used, so the path does not depend
                // on which context was passed in.
                val filesDir = (context.applicationContext).filesDir;
                val prefsDir = "datastore/"

                // The result is the child path "datastore/" plus the fixed prefix and
                // ".preferences_pb", inside the files directory.
                File(filesDir, "$prefsDir$fileName")
            }
            5 -> {
                val packageScope = payload as JavaPackageScope
                val javaPackage = packageScope.javaPackage
                // Reads the package's parts map through its delegated-property storage; only the
                // values, the part classes, are used.
                val packageParts = (StorageReads.read(javaPackage.partsStorage, JavaPackage.delegatedProperties[0]) as Map<*, PartClass>).values

                // `mapNotNull` drops parts for which the scope factory returns null, and the
                // compacted list becomes an array.
                ReflectUtils.compact(packageParts.mapNotNull<PartClass, Scope> { part ->
                    (packageScope.context.components as ResolverComponents).scopeFactory.createScope(javaPackage, part)
                }).toTypedArray()
            }
            6 -> {
                val scope = payload as LazyJavaScope
                // The value is read and discarded; this branch always yields null.
                scope.outer.settings

                null
            }
            7 -> {
                // The payload must be another TaggedComputation whose result is a File, as tag 4
                // produces.
                val file = (payload as TaggedComputation).compute() as File
                // The third argument is used when the name has no dot, so a name like "prefs"
                // gives an empty extension and fails the check, while "a.preferences_pb" gives
                // "preferences_pb".
                val extension = StringOps.substringAfterLast(file.name, '.', "")
                if (extension == "preferences_pb") {
                    file.absoluteFile
                } else {
                    // Null is returned only if `raiseWith` returns normally instead of throwing.
                    Failures.raiseWith("File extension for file: ", file, " does not match required extension for Preferences file: preferences_pb")
                    null
                }
            }
            8 -> {
                val classifier = (payload as TypeConstructorRef).declaration()
                val defaultType = classifier.defaultType()
                // Yields the classifier's default type, the type built from its own type
                // parameters.
                ReflectUtils.asType(defaultType)
            }
            // No bound is computed here; the result is an error type whose message names the type
            // parameter.
            9 -> ErrorTypes.create("Can't compute erased upper bound of type parameter `" + (payload as TypeParameterDecl) + "`")
            10 -> {
                val typeConstructor = payload as TypeConstructorBase;
                // Supertypes are computed from the constructor and wrapped in a SupertypeSet.
                SupertypeSet(typeConstructor.computeSupertypes())
            }
            11 -> {
                val projection = payload as TypeProjectionHolder;
                TypeUtils.fromType(projection.type)
            }
            12 -> {
                val lazyTypes = payload as LazyTypes;
                // Null when the holder has no computation; otherwise its result is cast to a list.
                lazyTypes.computation?.compute() as List<*>?
            }
            13 -> {
                // Works out the JVM return type of a callable; for suspend functions it is taken
                // from the continuation parameter rather than from the method's declared return
                // type.
                val function = (payload as CallableReturn).owner;
                val descriptor = function.descriptor()
                val functionDecl = if (descriptor is FunctionDecl) descriptor else null
                var returnType: Type? = null
                if (functionDecl != null && functionDecl.isSuspend()) {
                    // A suspend function's compiled form takes a callback as its last parameter;
                    // only a parameterized type can carry the real result type.
                    val actualKotlinTypeParam = IterableOps.lastOrNull(function.caller().parameterTypes()) as? ParameterizedType
                    if (actualKotlinTypeParam != null && actualKotlinTypeParam.rawType == SuspendCallback::class.java) {
                        // The callback's single type argument is expected as a wildcard; its lower
                        // bound is the value type, e.g. a parameter of `SuspendCallback<? super
                        // String>` gives String.
                        val parameterType = ArrayOps.single(actualKotlinTypeParam.actualTypeArguments) as? WildcardType
                        val lowerBounds = parameterType?.lowerBounds
                        if (lowerBounds != null) {
                            returnType = ArrayOps.first(lowerBounds)
                        }
                    }
                }
                // Falls back to the caller's own return type when the function is not suspend or
                // the callback shape does not match.
                returnType ?: function.caller().returnType();
            }
            14 -> PropertyAccessor(payload as PropertyModel)
            15 -> RuntimeModules.forClass((payload as ContainerData).container.javaClass())
            16 -> {
                // Picks the caller matching the mapped JVM signature of the function.
                val function = payload as FunctionModel
                // Receiver stored with a bound reference; it is coerced to the descriptor's
                // receiver type before being handed to a bound caller.
                val boundReceiver = function.boundReceiver
                val descriptor = function.descriptor()
                val container = function.container
                val member: Any? = when (val signature = SignatureMapper.mapSignature(descriptor)) {
                    is ConstructorSignature -> {
                        if (function.isAnnotationConstructor()) {
                            val jClass = container.javaClass()
                            val parameters = function.parameters.compute() as List<ParameterModel>
                            val names = parameters.map { it.name() }
                            // Annotation constructors are called through the annotation's declared
                            // methods, one per parameter name, looked up with `getDeclaredMethod`,
                            // which throws if a name has no method.
                            return AnnotationConstructorCaller(jClass, names, 2, 2, names.map { jClass.getDeclaredMethod(it) })
                        }
                        val desc = signature.signature.desc
                        val jClass = container.javaClass()
                        val parameterTypes = container.parameterTypesOf(desc)
                        // Parameter types come from the signature descriptor; a missing
                        // constructor gives null, which later reaches the internal-error throw
                        // below.
                        try {
                            jClass.getDeclaredConstructor(*parameterTypes.toTypedArray())
                        } catch (e: NoSuchMethodException) {
                            null
                        }
                    }
                    is FunctionSignature -> {
                        val methodSignature = signature.signature
                        container.findMethod(methodSignature.name, methodSignature.desc)
                    }
                    is JavaMethodSignature -> signature.method
                    is JavaConstructorSignature -> signature.constructor
                    is AnnotationConstructorSignature -> {
                        val methods = signature.methods
                        val jClass = container.javaClass()
                        // `return` here and in the branches below leaves `compute` directly, so
                        // these callers are not passed through the final `wrapCaller`.
                        return AnnotationConstructorCaller(jClass, methods.map { it.name }, 2, 1, methods)
                    }
                    else -> {
                        // Any other signature kind is handed to the no-match handler, and null is
                        // returned if that handler returns.
                        WhenErrors.noBranchMatched()
                        return null
                    }
                }
                val caller: Caller
                if (member is Constructor<*>) {
                    val callable = descriptor as? CallableMember
                    // This path applies only when a constructor of a class that is neither
                    // excluded, inline nor multi-field takes at least one value-class parameter.
                    if (callable != null && !DescriptorChecks.isExcluded(callable.containingDeclaration()) &&
                        !InlineClasses.isInline(callable.constructedClass()) &&
                        !MultiFieldClasses.isMultiField(callable.constructedClass()) &&
                        callable.valueParameters().any { ScopeQueries.isValueClassType(it.type()) }
                    ) {
                        if (function.isBound()) {
                            // Bound variant, created with mode 0 instead of the mode 1 used on the
                            // ordinary path.
                            return ReflectUtils.wrapCaller(
                                BoundConstructorCaller(member, ReflectUtils.coerceReceiver(boundReceiver, function.descriptor()), 0),
                                function.descriptor(),
                                false
                            )
                        }
                        val declaringClass = member.declaringClass
                        val genericParameterTypes = member.genericParameterTypes
                        // Drops the last generic parameter type, e.g. three parameter types keep
                        // the first two, while zero or one leave none.
                        val leadingTypes = if (genericParameterTypes.size <= 1) {
                            arrayOf<Type>()
                        } else {
                            ArrayOps.copyOfRange(genericParameterTypes, 0, genericParameterTypes.size - 1)
                        }
                        return ReflectUtils.wrapCaller(
                            ConstructorCaller(member, declaringClass, null, leadingTypes, 0),
                            function.descriptor(),
                            false
                        )
                    }
                    caller = if (function.isBound()) {
                        BoundConstructorCaller(member, ReflectUtils.coerceReceiver(boundReceiver, function.descriptor()), 1)
                    } else {
                        val declaringClass = member.declaringClass
                        val enclosingClass = declaringClass.declaringClass
                        // Only non-static nested classes need an outer instance; for top-level or
                        // static nested classes the outer class is null.
                        val outerClass = if (enclosingClass != null && !Modifier.isStatic(declaringClass.modifiers)) enclosingClass else null
                        ConstructorCaller(member, declaringClass, outerClass, member.genericParameterTypes, 1)
                    }
                } else {
                    // A member that is neither a Constructor nor a Method, including the null from
                    // a failed constructor lookup, cannot be called and raises an internal error.
                    if (member !is Method) {
                        throw ReflectionInternalError("Could not compute caller for function: ${function.descriptor()} (member = $member)")
                    }
                    // Picks the caller kind from whether the method is static, whether the
                    // descriptor carries the static-mapping annotation, and whether a receiver is
                    // bound.
                    caller = if (!Modifier.isStatic(member.modifiers)) {
                        if (function.isBound()) {
                            BoundInstanceCaller(member, ReflectUtils.coerceReceiver(boundReceiver, function.descriptor()))
                        } else {
                            MethodCaller(member, false, 6, 0)
                        }
                    } else if ((function.descriptor() as Annotated).annotations.findAnnotation(ReflectionMappings.staticAnnotation) != null) {
                        if (function.isBound()) BoundStaticCaller(member, false, 4) else MethodCaller(member, true, 4, 1)
                    } else if (function.isBound()) {
                        BoundJvmStaticCaller(member, ReflectUtils.coerceReceiver(boundReceiver, function.descriptor()))
                    } else {
                        MethodCaller(member, false, 6, 2)
                    }
                }
                // Every caller built by assigning `caller` ends here and is wrapped with the
                // function's descriptor.
                ReflectUtils.wrapCaller(caller, function.descriptor(), false)
            }
            // Tags 14 and 17 to 20 each build the accessor that matches the kind of property model
            // passed in.
            17 -> ExtensionPropertyAccessor(payload as ExtensionPropertyModel)
            18 -> MemberExtensionPropertyAccessor(payload as MemberExtensionPropertyModel)
            19 -> MutablePropertyAccessor(payload as MutablePropertyModel)
            20 -> MutableExtensionPropertyAccessor(payload as MutableExtensionPropertyModel)
            21 -> {
                val parameter = payload as ParameterModel
                val descriptorValue = parameter.descriptorValue
                // The parameter's descriptor is computed lazily and then resolved through the
                // reflection mappings.
                ReflectionMappings.resolve(descriptorValue.compute() as ParameterDecl)
            }
            22 -> {
                val holder = payload as TypeHolder
                val javaTypeValue = holder.type.javaTypeValue
                // The `!!` throws a NullPointerException when the holder has no Java type value or
                // it computes to null.
                val javaType = javaTypeValue?.compute() as Type?
                TypeConversion.convert(javaType!!)
            }
            23 -> {
                val typeModel = payload as TypeModel
                typeModel.classifierFor(typeModel.type)
            }
            24 -> {
                val results = (payload as TypeParameterModel).descriptor.upperBounds;
                // Each declared upper bound becomes a TypeModel whose second argument is null.
                results.map { TypeModel(it, null) }
            }
            25 -> {
                // Sums, per entry, the value's hash xor 127 times the key's hash.
                var hash = 0
                // Addition does not depend on order, so maps with equal entries give the same hash
                // whatever their iteration order.
                for (entry in (payload as Map<*, *>).entries) {
                    val name = entry.key as String
                    val value = entry.value
                    // Primitive and object arrays are hashed by content, so equal arrays give
                    // equal hashes; a null value throws, and overflow wraps silently.
                    hash += when (value) {
                        is BooleanArray -> Arrays.hashCode(value)
                        is CharArray -> Arrays.hashCode(value)
                        is ByteArray -> Arrays.hashCode(value)
                        is ShortArray -> Arrays.hashCode(value)
                        is IntArray -> Arrays.hashCode(value)
                        is FloatArray -> Arrays.hashCode(value)
                        is LongArray -> Arrays.hashCode(value)
                        is DoubleArray -> Arrays.hashCode(value)
                        is Array<*> -> Arrays.hashCode(value)
                        else -> value!!.hashCode()
                    } xor name.hashCode() * 127
                }
                hash
            }
            26 -> {
                val setup = payload as JvmBuiltinsSetup;
                // Settings can be taken only once: the first call computes them and clears the
                // field, so a second call throws this AssertionError.
                val settingsComputation = setup.settingsComputation ?: throw AssertionError("JvmBuiltins instance has not been initialized properly");
                val settings = settingsComputation.compute() as BuiltinsSettings
                setup.settingsComputation = null
                settings
            }
            27 -> {
                val holder = payload as ScopeHolder
                // Builds the scope by applying the factory to the shared default checker.
                holder.scopeFactory.apply(DefaultChecker.instance) as Scope
            }
            28 -> {
                // Builds a renderer whose options copy the current renderer's options, with one
                // more name excluded.
                val options = (payload as OptionsRenderer).options;

                val builder = RenderOptions()

                // Copies every non-static option property into the new options object.
                RenderOptions::class
                    .java
                    .declaredFields
                    .forEach { field ->
                        if (field.modifiers and Modifier.STATIC != 0) {
                            return@forEach
                        }
                        // Fields are private, so access is enabled before reading and writing
                        // them.
                        field.isAccessible = true
                        val property = field.get(options) as? OptionProperty
                        if (property == null) {
                            return@forEach
                        }
                        val optionsClass = ClassRefs.factory.classFor(RenderOptions::class.java)
                        RuntimeChecks.checkText(StringOps.capitalized(field.name), "get")
                        optionsClass.describe()

                        val value = property.value
                        // Each copied property holds the old value as both arguments and is bound
                        // to the new builder, so later changes to the copy do not reach the
                        // original options.
                        field.set(builder, OptionProperty(value, value, builder))
                    }

                // The hidden name is added to the excluded names, and `finish` is called before
                // the builder is marked locked.
                builder.setExcludedNames(SetOps.plus(builder.excludedNames(), SetFactory.singletonSetOf(KnownNames.hiddenName)))
                builder.finish()
                builder.locked = true

                OptionsRenderer(builder)
            }
            else -> {
                // Any tag not matched above ends here and checks whether the window extensions
                // provider is present and compatible.
                val checker = this.payload as ExtensionsChecker
                val classLoader = checker.classLoader;

                // `loadClass` throws ClassNotFoundException and `getDeclaredMethod` throws
                // NoSuchMethodException when the class or method is absent, so only a present
                // provider reaches the comparison.
                val providerClass =
                    classLoader.loadClass("androidx.window.extensions.WindowExtensionsProvider")
                val getWindowExtensions = providerClass
                    .getDeclaredMethod("getWindowExtensions")

                val extensions = classLoader.loadClass("androidx.window.extensions.WindowExtensions")

                // True only when `getWindowExtensions` returns exactly the loaded WindowExtensions
                // class and is public.
                getWindowExtensions.returnType.equals(extensions) && Modifier.isPublic(getWindowExtensions.modifiers)
            }
        }
    }
}
