package windowsupport

/** Checks through classLoader whether the device's window-extensions library is there. */
class ExtensionsChecker(val classLoader: ClassLoader)
