/*
 * A NestedScrollView that lets children keep mostly horizontal drags instead of claiming them as
 * vertical scrolls. ACTION_DOWN stores the touch point, ACTION_UP and ACTION_CANCEL reset it, and
 * each ACTION_MOVE measures the distance from it in pixels.
 */
package com.fenbevik.obvito.ui.views

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

// 横方向に大きく動き、縦方向にはあまり動いていない場合はタッチをインターセプトせず、
// 子Viewに横スクロールさせる
class NestedScrollViewCustom(context: Context, attrs: AttributeSet) : NestedScrollView(context, attrs) {
    private var lastDownPoint: PointF = PointF(0f, 0f)
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastDownPoint = PointF(ev.x, ev.y)
                super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                lastDownPoint = PointF(0f, 0f)
                super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // 左右の移動が小さい場合は通常のスクロール判定に任せる
                if (lastDownPoint.x - 100 <= ev.x && ev.x <= lastDownPoint.x + 100) {
                    super.onInterceptTouchEvent(ev)
                } else if (lastDownPoint.y - 200 <= ev.y && ev.y <= lastDownPoint.y + 200) {
                    // タッチ座標が Y 方向にずれていない場合はインターセプトせず子Viewに渡す
                    false
                } else {
                    true
                }
            }
            else -> {
                super.onInterceptTouchEvent(ev)
            }
        }
    }
}
