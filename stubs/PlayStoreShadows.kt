// Stand-in for the Play Store, which is absent here: Robolectric shadows of the Play Core
// factories' create(Context), listed in src/test/resources/robolectric.properties. Each run
// (each test) gets one manager of each kind, the same for the app and the tests.
package stubs

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.WeakHashMap

// Keyed by the application, which Robolectric makes anew for each test: @Resetter is run only
// for shadows that Robolectric's annotation processor registers, and this build runs none.
private val managers = WeakHashMap<Context, MutableMap<Class<*>, Any>>()

private inline fun <reified T : Any> perRun(context: Context, make: (Context) -> T): T =
    managers.getOrPut(context.applicationContext) { mutableMapOf() }
        .getOrPut(T::class.java) { make(context.applicationContext) } as T

/** Updates: the library's own fake; no update until a test says so through its calls. */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        /**
         * Gives a FakeAppUpdateManager, not the Play Store–backed manager the library's factory
         * returns.
         */
        @JvmStatic @Implementation
        fun create(context: Context): AppUpdateManager = perRun(context) { FakeAppUpdateManager(it) }
    }
}

/** Reviews: the library's own fake, which grants every review flow. */
@Implements(ReviewManagerFactory::class)
class ShadowReviewManagerFactory {
    companion object {
        @JvmStatic @Implementation
        fun create(context: Context): ReviewManager = perRun(context) { FakeReviewManager(it) }
    }
}

/** Module installs: StoreSplitInstallManager. */
@Implements(SplitInstallManagerFactory::class)
class ShadowSplitInstallManagerFactory {
    companion object {
        /**
         * Gives StoreSplitInstallManager instead of the Play Store–backed manager the library's
         * factory returns.
         */
        @JvmStatic @Implementation
        fun create(context: Context): SplitInstallManager = perRun(context) { StoreSplitInstallManager() }
    }
}
