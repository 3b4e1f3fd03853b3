package jvmbuiltins

import functions.Computation

object SetFactory {
    fun <T> singletonSetOf(value: T): Set<T> = setOf(value)
}

class BuiltinsSettings

/** Holds the computation of the built-ins settings until they are computed. */
class JvmBuiltinsSetup(var settingsComputation: Computation?)
