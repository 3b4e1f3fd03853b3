package typechecks

import functions.Computation

/** The type checker that scopes are built for unless another is given. */
class DefaultChecker {
    companion object {
        val instance = DefaultChecker()
    }
}

/** A list of types, computed when asked for; without a computation there is none. */
class LazyTypes(val computation: Computation?)
