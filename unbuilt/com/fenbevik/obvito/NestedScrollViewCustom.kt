/*
 * A NestedScrollView that stops intercepting a drag once the finger has moved far sideways without
 * also moving far vertically, so that children can keep handling horizontal gestures.
 */
package com.fenbevik.obvito

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

// 横方向に大きく動いたときは縦スクロールのインターセプトを抑えるスクロールビュー
class NestedScrollViewCustom(context: Context, attrs: AttributeSet) : NestedScrollView(context, attrs) {

    private var startPoint: PointF = PointF(0f, 0f)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startPoint.set(ev.x, ev.y)
                super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // Within 100 px sideways, the normal scroll handling decides. Beyond that, it
                // intercepts only if the vertical drift exceeds 200 px. For example, a start at
                // (500,500) and a move to (650,550) gives false, so the child keeps the event.
                if (startPoint.x - 100 <= ev.x && ev.x <= startPoint.x + 100) { super.onInterceptTouchEvent(ev) } else !((startPoint.y - 200) <= ev.y && ev.y <= (startPoint.y + 200))
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                startPoint.set(0f, 0f)
                super.onInterceptTouchEvent(ev)
            }
            else -> super.onInterceptTouchEvent(ev)
        }
    }
}
