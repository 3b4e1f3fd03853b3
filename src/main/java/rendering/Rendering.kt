package rendering

enum class ArgumentsMode {
    NO_ARGUMENTS
}

/** An option of owner; its value may be set only while owner is not locked. */
class OptionProperty(val initial: Any?, value: Any?, private val owner: RenderOptions) {
    var value: Any? = value
        set(value) {
            check(!owner.locked) { "Cannot modify locked render options" }
            field = value
        }
}

class RenderOptions {
    var locked = false
    private var excludedNames = OptionProperty(emptySet<String>(), emptySet<String>(), this)
    private var argumentsMode = OptionProperty(null, null, this)

    @Suppress("UNCHECKED_CAST")
    fun excludedNames(): Set<String> = excludedNames.value as Set<String>

    fun setExcludedNames(names: Set<String>) {
        excludedNames.value = names
    }

    /** Completes the options: types are rendered without arguments. */
    fun finish() {
        argumentsMode.value = ArgumentsMode.NO_ARGUMENTS
    }
}

class OptionsRenderer(val options: RenderOptions)
