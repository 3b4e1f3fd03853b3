package builtins

object KnownNames {
    /** The annotation that hides a declaration from rendering. */
    const val hiddenName = "Hidden"
}
