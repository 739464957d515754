package com.renlalio.baselibrary

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Filled first, so the subclass's own onCreate lines and every screen can use them.
        BaseConstant.context = this
        BaseConstant.mainHandler = Handler(Looper.getMainLooper())
        BaseConstant.displayMetrics = resources.displayMetrics
        BaseConstant.channel = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
        BaseConstant.appName = applicationInfo.loadLabel(packageManager).toString()
    }
}
