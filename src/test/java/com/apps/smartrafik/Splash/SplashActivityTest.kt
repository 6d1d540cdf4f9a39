/*
 * Robolectric tests that the launcher opens the splash screen, that the splash screen picks its
 * next screen from saved session preferences after 1200 ms, and that it shows an offline dialog.
 * The helpers work on the shared application. online() fakes internet access, and launch() starts
 * the launcher activity and runs its immediate tasks. idle() advances the main looper clock, and
 * started() takes the next recorded activity launch. Tests that expect routing must call online()
 * before the splash screen checks for a connection.
 */
package com.apps.smartrafik.Splash

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.apps.smartrafik.Authentication.LoginActivity
import com.apps.smartrafik.Home.HomeActivity
import com.apps.smartrafik.Home.HomeActivityRutas
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
        // Marks the current active network as internet-capable, which is the network the splash
        // check is expected to query.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    // Starts the manifest's launcher, as Android does.
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // idle(0) runs only tasks that are due now, so delayed navigation stays pending until the
        // clock is advanced.
        return Robolectric.buildActivity(type, intent).create().get().also { idle(0) }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each call consumes one recorded launch and returns null once none are left.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test fun launcherStartsSplashWithItsLayout() {
        val splash = launch()
        assertTrue(splash is SplashActivity)
        assertTrue(splash.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) is FrameLayout)
    }

    @Test fun routesBySavedSession() {
        online()
        for ((sesion, tipo, next) in listOf(Triple(null, 0, LoginActivity::class),
            Triple("1", 1, HomeActivity::class), Triple("1", 2, HomeActivityRutas::class),
            Triple("2", 1, LoginActivity::class))) {
            // clear() stops the previous case's session from leaking into a case with no session.
            val prefs = app.getSharedPreferences("sesionUser", 0).edit().clear()
            if (sesion != null) prefs.putString("sesion", sesion).putInt("tipoUsuario", tipo)
            prefs.commit()
            val splash = launch()
            // Routing must happen at exactly 1200 ms: nothing is started at 1199 ms, then a start
            // follows 1 ms later.
            idle(1199)
            assertNull(started())
            idle(1)
            assertEquals(next.java.name, started())
            assertTrue(splash.isFinishing)
        }
        // After a recreate, exactly one launch may occur, so the delayed route is not left queued
        // twice.
        launch().recreate()
        idle(0)
        idle(1200)
        assertNotNull(started())
        assertNull(started())
    }

    @Test fun offlineDialogExitsOrRetries() {
        // online() is not called, so the connectivity check fails and the dialog appears.
        val splash = launch()
        assertTrue(dialog().isShowing)
        assertFalse(shadowOf(dialog()).isCancelable)
        dialog().getButton(BUTTON_NEGATIVE).performClick()
        idle(0)
        assertTrue(splash.isFinishing)

        // The new activity's dialog becomes the latest one, so dialog() now returns it, and going
        // online makes the retry succeed.
        launch()
        online()
        dialog().getButton(BUTTON_POSITIVE).performClick()
        idle(0)
        idle(1200)
        assertEquals(LoginActivity::class.java.name, started())
    }
}
