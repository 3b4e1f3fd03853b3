package javamodel

import functions.Computation
import javastructure.PartClass

class JavaPackage(val name: String, val partsStorage: Lazy<Map<String, PartClass>>) {
    companion object {
        val delegatedProperties = arrayOf(JavaPackage::partsStorage)
    }
}

/** Settings and components shared by the scopes of Java code; settings are computed when first read. */
class JavaContext(val components: Any, settings: Computation) {
    val settings: Any? by lazy { settings.compute() }
}

class JavaPackageScope(val javaPackage: JavaPackage, val context: JavaContext)

class LazyJavaScope(val outer: JavaContext)
