// A plain stand-in for the device's window-extensions library, which only a device ships: just
// enough for a class loader to find it. It is compiled with the tests only, never into the library.
package androidx.window.extensions

interface WindowExtensions

object WindowExtensionsProvider {
    @JvmStatic
    fun getWindowExtensions(): WindowExtensions = object : WindowExtensions {}
}
