/*
 * Robolectric tests of the agreement dialog shown on the splash screen. answerOnSplash creates the
 * splash activity, presses one button of the dialog and checks that the dialog closed. Each test
 * then checks the stored AGREEMENT_KEY, whether the ad SDKs serve a load without error, and which
 * activity the splash started after 3000 ms.
 */
package com.renlalio.baselibrary.dialog

import android.view.View
import com.ixravo.fanyi.ui.activity.HomeActivity
import com.qq.e.comm.util.StandInAds
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.translate.advance
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServers

/** The first-launch agreement dialog, answered on the launcher splash screen. */
@RunWith(RobolectricTestRunner::class)
class AgreementDialogTest {
    @Before
    fun setUp() {
        StandInServers.pointSettings()
    }

    private fun answerOnSplash(button: Int): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(button).performClick()
        // Idling the main looper runs the button's work before the check that the dialog is gone.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        return splash
    }

    /** Whether the ad SDKs were started for this run of the app (a load would be served). */
    private fun sdkStarted() = StandInAds.loadError(RuntimeEnvironment.getApplication(), "pos") == null

    @Test
    fun acceptStoresInitialisesSdksAndGoesHome() {
        val splash = answerOnSplash(R.id.agreementPositive)
        assertTrue(SPUtil.getInstance().getBoolean("AGREEMENT_KEY"))
        assertTrue(sdkStarted())
        // The move to home follows a delay, so 3000 ms of clock are advanced first.
        advance(3000)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun declineClosesWithoutSdks() {
        val splash = answerOnSplash(R.id.agreementNegative)
        assertTrue(splash.isFinishing)
        // Declining stores nothing, so the key does not exist at all, rather than holding false.
        assertFalse(SPUtil.getInstance().exists("AGREEMENT_KEY"))
        assertFalse(sdkStarted())
        advance(3000)
        // Even after the same wait, the splash starts no activity.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
