package names

/** The names that proto entries point at by index. */
class NameTable(val names: List<String>)
