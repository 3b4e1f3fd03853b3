package support

object Failures {
    fun raiseWith(prefix: String, value: Any?, suffix: String): Nothing = throw IllegalStateException("$prefix$value$suffix")
}

/** Marks where a computation comes from; only a constructor argument. */
class Origin
