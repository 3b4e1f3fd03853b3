/*
 * Runs both computations against Robolectric's application: the context-and-StoreConfig pair must
 * resolve to one absolute preferences file under filesDir, and the ExtensionsChecker result
 * depends on which class loader it is given.
 */
package app.prefs

import android.content.ContextWrapper
import datastore.StoreConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import windowsupport.ExtensionsChecker
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    @Test
    fun preferencesFileIsTheApplicationsWhicheverContextIsPassed() {
        val application = RuntimeEnvironment.getApplication()
        val expected = File(application.filesDir, "datastore/FlutterSharedPreferences.preferences_pb").absoluteFile
        // A ContextWrapper must give the same file as the application it wraps.
        for (context in listOf(application, ContextWrapper(application))) {
            assertEquals(expected, TaggedComputation(7, TaggedComputation(context, StoreConfig())).compute())
        }
    }

    @Test
    fun windowExtensionsAreFoundOnlyWhereTheLoaderHasThem() {
        assertEquals(true, TaggedComputation(29, ExtensionsChecker(javaClass.classLoader!!)).compute())
        assertThrows(ClassNotFoundException::class.java) {
            // The platform loader sees only JDK classes, not the test classpath, so the lookup
            // fails.
            TaggedComputation(29, ExtensionsChecker(ClassLoader.getPlatformClassLoader())).compute()
        }
    }
}
