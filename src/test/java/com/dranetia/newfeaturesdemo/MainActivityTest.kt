/*
 * Drives MainActivity's buttons and result callbacks under Robolectric and checks the toasts,
 * enabled states and started activities they produce. The store is the same FakeAppUpdateManager
 * the app receives, because the shadowed factory keeps one per application, so a test scripts
 * updates through it. Each click idles the looper so that posted work, such as install reports,
 * runs before the asserts.
 */
package com.dranetia.newfeaturesdemo

import android.app.Activity
import android.widget.Button
import com.dranetia.pos.OnDemandActivity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** MainActivity's jobs against the Play Store stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() creates, starts and resumes the activity, and JUnit makes a new test instance per
     * test, so each test gets a fresh MainActivity.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The cast holds only because the shadowed factory returns a FakeAppUpdateManager, shared with
     * the app for this application.
     */
    private val store = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication()) as FakeAppUpdateManager

    @After
    fun clearStoreModules() {
        // Cleared so that the empty value one test sets cannot make later tests' installs fail.
        System.clearProperty("store.modules")
    }

    private fun click(id: Int) {
        main.findViewById<Button>(id).performClick()
        // performClick runs synchronously, but the install reports are posted to the main looper,
        // so idling is needed to deliver them.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun noModuleAtStartDisablesOpen() {
        assertFalse(main.btnOpenDelivery.isEnabled)
    }

    @Test
    fun updateCheckTellsWhetherAnUpdateIsAvailableAndRunsTheFlexibleOne() {
        click(R.id.btnAppUpdate)
        assertTrue(ShadowToast.showedToast("No App Update"))

        // VERSION_CODE + 1 makes the offered version newer than the installed one, so the next
        // check must report an update.
        store.setUpdateAvailable(BuildConfig.VERSION_CODE + 1, AppUpdateType.FLEXIBLE)
        click(R.id.btnAppUpdate)
        assertTrue(ShadowToast.showedToast("Update Available"))
        assertTrue(store.isConfirmationDialogVisible)
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowToast.showedToast("Update has been downloaded restart your app"))
        assertTrue(store.isInstallSplashScreenVisible)
    }

    @Test
    fun updateFlowResultsGiveTheirToasts() {
        val results = mapOf(Activity.RESULT_OK to "Ok", Activity.RESULT_CANCELED to "cancel",
            ActivityResult.RESULT_IN_APP_UPDATE_FAILED to "RESULT_IN_APP_UPDATE_FAILED")
        for ((resultCode, toast) in results) {
            // Feeds each result code straight into onActivityResult with the app's own request
            // code, so no update flow has to run first.
            shadowOf(main).callOnActivityResult(main.MY_REQUEST_CODE, resultCode, null)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun installingPosEnablesOpenWhichStartsItsScreen() {
        click(R.id.btnDynamicDelivery)
        assertTrue(ShadowToast.showedToast("Downloading feature"))
        assertTrue(main.btnOpenDelivery.isEnabled)

        click(R.id.btnOpenDelivery)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(OnDemandActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(OnDemandActivity::class.java, started).setup().get()
        assertFalse(screen.isFinishing)
    }

    @Test
    fun deletingPosTakesItOffAndANewMainActivityDisablesOpen() {
        click(R.id.btnDynamicDelivery)
        click(R.id.btndeleteModule)
        assertFalse(SplitInstallManagerFactory.create(main).installedModules.contains("pos"))
        // A freshly built MainActivity must start with Open disabled now that pos is gone from
        // installedModules.
        assertFalse(Robolectric.buildActivity(MainActivity::class.java).setup().get().btnOpenDelivery.isEnabled)
    }

    @Test
    fun installOfAModuleTheStoreDoesNotOfferLeavesOpenDisabled() {
        // An empty value splits into a list holding only an empty name, so "pos" is not offered
        // and startInstall fails with MODULE_UNAVAILABLE.
        System.setProperty("store.modules", "")
        click(R.id.btnDynamicDelivery)
        assertFalse(ShadowToast.showedToast("Downloading feature"))
        assertFalse(main.btnOpenDelivery.isEnabled)
    }

    @Test
    fun reviewRunsThreeSecondsAfterCompleteActivityReturns() {
        click(R.id.btnInAppReview)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(CompleteActivity::class.java.name, request.intent.component!!.className)
        val complete = Robolectric.buildActivity(CompleteActivity::class.java, request.intent).setup().get()
        complete.findViewById<Button>(R.id.btnGoBack).performClick()
        assertTrue(complete.isFinishing)
        // Hands CompleteActivity's result code and intent back to main, as the system does after
        // it finishes.
        shadowOf(main).receiveResult(request.intent, shadowOf(complete).resultCode, shadowOf(complete).resultIntent)

        // At 2999 ms no Completed! toast may show yet; one more millisecond reaches 3000 ms, when
        // both toasts must appear.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS)
        assertFalse(ShadowToast.showedToast("Completed!"))
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(ShadowToast.showedToast("Thanks for the feedback!"))
        assertTrue(ShadowToast.showedToast("Completed!"))
    }
}
