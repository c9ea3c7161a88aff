/*
 * Checks the launch path. It finds the one launcher activity the manifest declares and builds it
 * with the launcher intent, then reads its title. It then advances the main looper to require that
 * MainActivity starts 2000 ms after launch and not before, and that the splash finishes.
 */
package com.dranetia.newfeaturesdemo

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherShowsSplashThenMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test if no activity, or more than one, answers the launcher intent.
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        // start is read before setup, so the delay is counted from before the activity is created.
        val start = SystemClock.uptimeMillis()
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launch).setup().get()
        val title = splash.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("NewFeaturesDemo", title.text.toString())

        // Idles up to 1999 ms after start, minus the time setup already used: if setup took 5 ms,
        // this idles 1994 ms.
        ShadowLooper.idleMainLooper(start + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
