package app.prefs

import datastore.StoreConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import windowsupport.ExtensionsChecker

/** Runs the library as an app would, with Robolectric as its Android host: `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        println("Preferences file: " + TaggedComputation(7, TaggedComputation(context, StoreConfig())).compute())
        println("Window extensions: " + TaggedComputation(29, ExtensionsChecker(javaClass.classLoader!!)).compute())
    }
}
