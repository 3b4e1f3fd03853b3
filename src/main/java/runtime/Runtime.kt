package runtime

/** Abstract base of a function object that takes arity arguments. */
abstract class ArityFunction(val arity: Int)

class ClassRef(val jClass: Class<*>) {
    fun describe(): String = jClass.name
}

/** Gives the one ClassRef of each class. */
object ClassRefs {
    val factory: ClassRefs get() = this
    private val refs = HashMap<Class<*>, ClassRef>()

    fun classFor(jClass: Class<*>): ClassRef = synchronized(refs) { refs.getOrPut(jClass) { ClassRef(jClass) } }
}

object RuntimeChecks {
    fun checkText(text: String, prefix: String) {
        check(text.isNotEmpty()) { "Empty text after prefix: $prefix" }
    }
}
