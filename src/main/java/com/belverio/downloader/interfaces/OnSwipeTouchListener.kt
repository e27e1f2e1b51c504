/*
 * Turns raw touch events on a view into callbacks that subclasses override. onTouch first feeds
 * every event to a GestureDetector for taps and, when zoom is enabled, to a ScaleGestureDetector.
 * It then tracks the drag itself from the masked action. Both detectors are built on the first
 * event, because they need the view's context. A second finger marks the gesture as a pinch, and
 * moves stay unreported until the next ACTION_DOWN. The zoom scale lives in the listener and
 * carries over from one pinch to the next.
 */
package com.belverio.downloader.interfaces

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Touch layer: a tap, a double tap, a one-finger drag and (when isZoomEnabled) a pinch. A drag is
 * locked to the axis it first moves along past the touch slop; onMove then gets the distance along
 * that axis since the finger went down, with the direction telling its sign.
 */
open class OnSwipeTouchListener(private val isZoomEnabled: Boolean) : View.OnTouchListener {

    enum class Direction { LEFT, RIGHT, UP, DOWN }

    /** x where the current touch began. */
    var initialX = 0f
        private set
    private var initialY = 0f

    // null until the drag picks an axis
    private var isHorizontal: Boolean? = null
    /**
     * Set by any extra pointer and cleared only by the next ACTION_DOWN, so lifting one of two
     * fingers does not resume the drag.
     */
    private var isPinching = false
    /**
     * Cumulative zoom, never reset, so each pinch continues from the last one.
     */
    private var scale = 1f
    private var touchSlop = 0
    private var gestureDetector: GestureDetector? = null
    private var scaleDetector: ScaleGestureDetector? = null

    open fun onClick() {}

    open fun onDoubleTap(e: MotionEvent) {}

    open fun onBeforeMove(direction: Direction) {}

    open fun onMove(direction: Direction, diff: Float) {}

    open fun onAfterMove() {}

    open fun onZoom(scaleFactor: Float) {}

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (gestureDetector == null) {
            touchSlop = ViewConfiguration.get(v.context).scaledTouchSlop
            gestureDetector = GestureDetector(v.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    onClick()
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    this@OnSwipeTouchListener.onDoubleTap(e)
                    return true
                }
            })
            scaleDetector = ScaleGestureDetector(v.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Clamped to 1..4. For example, a scale of 3 and a pinch factor of 2 gives 6,
                    // which is clamped to 4.
                    scale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
                    onZoom(scale)
                    return true
                }
            })
        }
        if (isZoomEnabled) scaleDetector!!.onTouchEvent(event)
        gestureDetector!!.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialX = event.x
                initialY = event.y
                isHorizontal = null
                isPinching = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> isPinching = true
            MotionEvent.ACTION_MOVE -> if (!isPinching) {
                val dx = event.x - initialX
                val dy = event.y - initialY
                // The axis is chosen once per drag. With slop 8, dx 12 and dy -30, the drag locks
                // vertical and onBeforeMove gets UP.
                if (isHorizontal == null && (abs(dx) > touchSlop || abs(dy) > touchSlop)) {
                    isHorizontal = abs(dx) > abs(dy)
                    onBeforeMove(direction(dx, dy))
                }
                if (isHorizontal != null) {
                    // The diff is never negative and is measured from the down point, not the last
                    // move. A finger that went down at y 100 and is now at 40 gives UP with 60.
                    // The direction flips if the finger crosses back past the start.
                    onMove(direction(dx, dy), if (isHorizontal == true) abs(dx) else abs(dy))
                }
            }
            // onAfterMove fires only when an axis was picked, so a tap ends without it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isHorizontal != null) {
                isHorizontal = null
                onAfterMove()
            }
        }
        // Consuming every event keeps MOVE and UP coming to this listener.
        return true
    }

    private fun direction(dx: Float, dy: Float): Direction =
        if (isHorizontal == true) (if (dx < 0) Direction.LEFT else Direction.RIGHT)
        else (if (dy < 0) Direction.UP else Direction.DOWN)
}
