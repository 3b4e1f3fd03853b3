package coroutines

/** The callback that a suspend function takes last, with its result. */
interface SuspendCallback<in T>
