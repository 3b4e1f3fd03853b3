/*
 * Holds a declaration's annotation names; findAnnotation returns the name only when present.
 */
package annotated

interface Annotated {
    val annotations: Annotations
}

class Annotations(val names: List<String>) {
    fun findAnnotation(name: String): String? = name.takeIf { it in names }
}
