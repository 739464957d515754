package com.ixravo.fanyi.dialog

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ixravo.fanyi.R
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.SPUtil
import java.text.SimpleDateFormat
import java.util.TimeZone

class VipTipDialog(mContext: Context, val toDo:()->Unit) : Dialog(mContext, R.style.MyDialog) {
    companion object {
        const val START_KEY = "start_kay"
        /**
         * The window length in milliseconds: 3 × 3600 × 1000 = 10,800,000, which is three hours.
         */
        const val TIME = 3 * 3600 * 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_tip)
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }


        // Remaining time is the window minus the time elapsed since the stored start. For example,
        // a start one hour ago leaves 7,200,000 ms. With no stored start, the default of 0 makes
        // the elapsed time huge and the result negative.
        var time = TIME - (System.currentTimeMillis() - SPUtil.getInstance().getLong(START_KEY, 0))
        // Once the window has run out, a full new window starts, and now is saved as its start.
        if (time < 0) {
            time = TIME.toLong()
            SPUtil.getInstance().putLong(START_KEY, System.currentTimeMillis())
        }
        iLog(time.toString())
        val valueAnimator: ValueAnimator = ValueAnimator.ofInt(time.toInt(), 0)
        valueAnimator.duration = time
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener {
            try {
                val i = it.animatedValue as Int
                val hour = i / (3600 * 1000)
                if(hour<24){
                    // For example, 7,200,000 formats as 02:00:00:000, and the split gives the
                    // hour, minute, second and millisecond parts.
                    val times = timeFormat(i.toLong(), "HH:mm:ss:SSS").split(":")
                    findViewById<TextView>(R.id.tv_hour).text = times[0]
                    findViewById<TextView>(R.id.tv_minute).text = times[1]
                    findViewById<TextView>(R.id.tv_second).text = times[2]
                    findViewById<TextView>(R.id.tv_millisecond).text = times[3]
                }else{
                    // HH wraps at 24, so larger counts take their hours from the division and
                    // format only the rest.
                    val times = timeFormat(i.toLong(), "mm:ss:SSS").split(":")
                    findViewById<TextView>(R.id.tv_hour).text = hour.toString()
                    findViewById<TextView>(R.id.tv_minute).text = times[0]
                    findViewById<TextView>(R.id.tv_second).text = times[1]
                    findViewById<TextView>(R.id.tv_millisecond).text = times[2]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        valueAnimator.start()
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            dismiss()
            toDo()
        }
    }

    private fun timeFormat(time: Long?, format: String): String {
        val sdf = SimpleDateFormat(format)
        // GMT keeps the local zone offset out of a value that is formatted as a duration.
        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return sdf.format(time)
    }


    private fun timeStr(time: Long) {
        var time = time
        var hour = time % (3600 * 1000) * 3600 * 1000
        time -= hour
        var minute = time % (60 * 1000) * 60 * 1000
        time -= minute
        var second = time / 1000 * 1000
        time -= second
        var millisecond = time
        millisecond%=1000


    }

}
