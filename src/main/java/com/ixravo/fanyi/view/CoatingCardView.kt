/*
 * Lets the user draw a thick stroke by dragging a finger, and paints the traced path with a tiled
 * pattern from preBitmap. Touch events grow one shared Path, onDraw strokes that path with
 * touchPaint, and hiding the view clears the path so the next showing starts blank.
 */
package com.ixravo.fanyi.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class CoatingCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    View(context, attrs, defStyle) {

    private var touchPath = Path()

    /**
     * 刮刮纸颜色/图片
     */
    var preBitmap: Bitmap? = null
        set(value) {
            // Assigning the same bitmap again skips rebuilding the shader and redrawing.
            if (value != field) {
                field = value
                if (value != null) {
                    // REPEAT on both axes tiles the bitmap, so strokes anywhere on the view show
                    // the pattern even when the bitmap is smaller than the view.
                    val bitmapShader = BitmapShader(value, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    touchPaint.shader = bitmapShader
                } else {
                    // With no shader, strokes are drawn in the paint's plain color.
                    touchPaint.shader = null
                }
                invalidate()
            }
        }

    private val touchPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            // 15 dp converted to pixels, so at a density of 2.0 the stroke is 30 px wide.
            strokeWidth = 15 * resources.displayMetrics.density
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility != VISIBLE) {
            // Both INVISIBLE and GONE discard the drawn strokes.
            touchPath.reset()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        canvas.drawPath(touchPath, touchPaint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Each press starts a new contour, so separate strokes are not joined by a
                    // line.
                    touchPath.moveTo(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> {
                    touchPath.lineTo(event.x, event.y)
                    invalidate()
                }
            }

            // Returning true for the down event makes the view receive the move events that follow
            // in the same gesture.
            return true
        }
        return false
    }
}
