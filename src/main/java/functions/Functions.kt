package functions

/** A computation that runs when asked for its value. */
fun interface Computation {
    fun compute(): Any?
}

/** A function of one value, handed in by a caller of the library. */
fun interface Transform {
    fun apply(value: Any?): Any?
}
