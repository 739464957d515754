/*
 * Covers SplashActivity's three paths. Accepting the agreement dialog stores AGREEMENT_KEY,
 * requests permissions, and still goes Home when every permission is denied. Declining finishes
 * without storing the key or asking for anything. With the key stored and all permissions granted,
 * no dialog or request appears, and Home starts after about two seconds. answer() builds a new
 * splash and taps one button of the last dialog shown.
 */
package com.renlalio.baselibrary.ui

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.translate.advance
import com.valrobex.translate.shownDialogs
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServers

/** The baselibrary splash (another version's): agreement, permissions, home. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() {
        StandInServers.pointSettings()
    }

    private fun answer(button: Int): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shownDialogs().last().findViewById<View>(button).performClick()
        return splash
    }

    @Test
    fun acceptAsksPermissionsThenGoesHomeEvenWhenDenied() {
        val splash = answer(R.id.agreementPositive)
        assertTrue(SPUtil.getInstance().getBoolean("AGREEMENT_KEY"))
        val request = shadowOf(splash).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        // The permission request is recorded as a started activity with
        // ACTION_REQUEST_PERMISSIONS; popping it here lets the next read see the Home intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).nextStartedActivity.action)
        // Every result is -1, PackageManager.PERMISSION_DENIED, to show that denial does not stop
        // the way Home.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun declineCloses() {
        val splash = answer(R.id.agreementNegative)
        assertTrue(splash.isFinishing)
        assertFalse(SPUtil.getInstance().exists("AGREEMENT_KEY"))
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    @Test
    fun agreedAndGrantedGoesHomeAfterTwoSeconds() {
        SPUtil.getInstance().putBoolean("AGREEMENT_KEY", true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA
        )
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(shownDialogs().isEmpty())
        assertNull(shadowOf(splash).lastRequestedPermission)
        // 1900 ms falls before the two-second delay and 1900 + 200 = 2100 ms falls after it,
        // bracketing the moment Home starts.
        advance(1900)
        assertNull(shadowOf(splash).nextStartedActivity)
        advance(200)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
