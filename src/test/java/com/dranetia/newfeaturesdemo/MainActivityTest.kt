package com.dranetia.newfeaturesdemo

import android.widget.Button
import com.dranetia.pos.OnDemandActivity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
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

    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val store = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication()) as FakeAppUpdateManager

    @After
    fun clearStoreModules() {
        System.clearProperty("store.modules")
    }

    private fun click(id: Int) {
        main.findViewById<Button>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun noModuleAtStartDisablesOpen() {
        assertFalse(main.btnOpenDelivery.isEnabled)
    }

    @Test
    fun updateCheckTellsWhetherAnUpdateIsAvailable() {
        click(R.id.btnAppUpdate)
        assertTrue(ShadowToast.showedToast("No App Update"))

        store.setUpdateAvailable(BuildConfig.VERSION_CODE + 1)
        click(R.id.btnAppUpdate)
        assertTrue(ShadowToast.showedToast("Update Available"))
        assertTrue(store.isImmediateFlowVisible)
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
    fun installOfAModuleTheStoreDoesNotOfferLeavesOpenDisabled() {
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
        shadowOf(main).receiveResult(request.intent, shadowOf(complete).resultCode, shadowOf(complete).resultIntent)

        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS)
        assertFalse(ShadowToast.showedToast("Completed!"))
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(ShadowToast.showedToast("Thanks for the feedback!"))
        assertTrue(ShadowToast.showedToast("Completed!"))
    }
}
