/*
 * Shows the app's about screen. It applies a dark-font status bar, reads the version name and
 * label from the package manager and loads the launcher icon with Glide. It also sets a
 * filing-number text that opens a browser page through an ACTION_VIEW intent when tapped.
 */
package com.renlalio.baselibrary.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        // The lookup is for this app's own package, so it finds it. Only versionName is used, and
        // a null versionName leaves the TextView empty.
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        findViewById<TextView>(R.id.version).text = packageInfo.versionName
        findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)
        Glide.with(this).load(R.drawable.ic_launcher).into(findViewById<ImageView>(R.id.iv_icon))
        findViewById<TextView>(R.id.appBeiAn).text = "粤ICP备19125317号-27A"
        findViewById<TextView>(R.id.appBeiAn).setOnClickListener {
            val uri = Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
