/*
 * Shows a splash screen with the app's label under a transparent status bar, then hands off to the
 * home activity. On first launch, the user must accept an agreement dialog that cannot be
 * cancelled. Accepting stores true under "AGREEMENT_KEY" through SPUtil, and declining closes the
 * activity. Next, askPermission either requests the permissions that are still missing, and the
 * result callback then opens home, or opens home after two seconds through the shared main
 * handler.
 */
package com.renlalio.baselibrary.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.dialog.AgreementDialog
import com.renlalio.baselibrary.utils.SPUtil

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    companion object {
        private const val REQUEST_CODE = 11
    }

    /**
     * Read once when the activity instance is constructed, so the value saved by the dialog does
     * not change this field for the current instance.
     */
    private val isAgreement = SPUtil.getInstance().getBoolean("AGREEMENT_KEY")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)
        val permissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CAMERA,
        )
        if (isAgreement) {
            askPermission(permissions)
        } else {
            AgreementDialog(this).apply {
                setCancelable(false)
                setOnPositiveClick {
                    it.dismiss()
                    SPUtil.getInstance().putBoolean("AGREEMENT_KEY", true)
                    askPermission(permissions)
                }
                setOnNegativeClick {
                    it.dismiss()
                    finish()
                }
            }.show()
        }
    }

    private fun askPermission(userPermissions: Array<String>) {
        // Below API 23 runtime permissions do not exist, so the request is skipped and the delayed
        // path is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(userPermissions)) {
            requestPermissions(userPermissions, REQUEST_CODE)
        } else {
            BaseConstant.mainHandler.postDelayed({ gotoHome() }, 2000)
        }
    }

    /**
     * True only when every listed permission is granted, and true for an empty array.
     */
    private fun checkPermission(permission: Array<String>) =
        permission.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Home opens whatever the user chose, since grantResults is never inspected.
        if (requestCode == REQUEST_CODE) {
            gotoHome()
        }
    }

    private fun gotoHome() {
        // The delayed post can fire after the activity has already finished or been destroyed (as
        // on rotation), so this avoids starting home twice or from a dead screen.
        if (!isFinishing && !isDestroyed) {
            startActivity(Intent(this, BaseConstant.homeActivityCls))
            finish()
        }
    }
}
