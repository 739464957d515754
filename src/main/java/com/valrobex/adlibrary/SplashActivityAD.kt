/*
 * A bare splash screen that shows the "start_page" ad right away, without the agreement check or
 * SDK setup.
 */
package com.valrobex.adlibrary

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.valrobex.adlibrary.manager.AdController

class SplashActivityAD : AppCompatActivity() {
    private lateinit var adController: AdController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.transparent)
                .init()

        // The container lookup below depends on this layout being set first.
        setContentView(R.layout.activity_splash)

        adController = AdController(this, "start_page")
            .setContainer(findViewById(R.id.splashAd))
        adController.showAd()
    }
}
