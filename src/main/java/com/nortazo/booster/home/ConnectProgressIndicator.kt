/*
 * A fixed-size circular "connect" indicator that draws an outer ring, a thin track or a pulsing
 * ripple ring, and a spinning 60-degree arc over a power or pulse icon. One color from a
 * three-entry list is pushed to every paint and icon at once: index 0 for idle, 1 for progress and
 * 2 for ripple. The showProgress and showRipple setters start, resume or cancel two lazily built
 * infinite animators. Each animator's update listener sets a running flag and invalidates, and
 * onDraw chooses what to draw from those flags. Setting paused pauses both animators, and clearing
 * it replays both show setters.
 */
package com.nortazo.booster.home

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.nortazo.booster.R

import kotlin.math.roundToInt

import util.dpToPx

class ConnectProgressIndicator(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0, 0) {
    /**
     * Half of the 200 dp view size, kept in dp so createStrokeBounds can centre circles before
     * converting to pixels.
     */
    private val halfSize = 200.0f / 2
    private val sizePx = dpToPx(context, 200.0f)

    /**
     * The setter recolors all paints and icons; the initial value does not go through it, so it
     * never runs before those fields exist.
     */
    private var color = Color.BLACK
        set(value) {
            field = value
            outerPaint.color = value
            trackPaint.color = value
            progressPaint.color = value
            ripplePaint.color = value
            powerIcon?.setTint(value)
            pulseIcon?.setTint(value)
        }
    /**
     * Entries are indexed as 0 idle, 1 progress and 2 ripple by the show setters, startProgress
     * and resetIndicator.
     */
    private var colorList = (0..2).map { Color.BLACK }

    /**
     * The setter reads only index 0, but later show calls read indexes 1 and 2, so a replacement
     * list needs three entries.
     */
    var colors: List<Int>
        get() = colorList
        set(value) {
            colorList = value
            color = value[0]
        }

    private val outerBounds: RectF
    private val outerPaint: Paint

    init {
        // For diameter 140 the radius is 70, giving a square from dpToPx(30) to dpToPx(170) in a
        // 200 dp view.
        val (bounds, stroke) = createStrokeBounds(width = 2.0f, diameter = 140.0f)
        outerBounds = bounds
        outerPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = this@ConnectProgressIndicator.color
            strokeWidth = stroke
        }
    }

    private val trackBounds: RectF
    private val trackPaint: Paint

    init {
        val (bounds, stroke) = createStrokeBounds(width = 0.5f, diameter = 165.0f)
        trackBounds = bounds
        // Copying outerPaint keeps anti-aliasing, stroke style and color; only the width changes.
        trackPaint = Paint(outerPaint).apply {
            strokeWidth = stroke
        }
    }

    private val progressBounds: RectF
    private val progressPaint: Paint

    init {
        val (bounds, stroke) = createStrokeBounds(width = 2.0f, diameter = 165.0f)
        progressBounds = bounds
        progressPaint = Paint(outerPaint).apply {
            strokeWidth = stroke
            strokeCap = Paint.Cap.ROUND
        }
    }

    /**
     * Android measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock and
     * the range is one full turn.
     */
    private val startAngleRange = -90.0f..270.0f
    private var startAngle = startAngleRange.start

    private val progressAnimator by lazy {
        ValueAnimator.ofFloat(startAngleRange.start, startAngleRange.endInclusive).apply {
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                startAngle = it.animatedValue as Float
                // The flag turns true only on the first animation frame, so onDraw keeps the power
                // icon until the arc has a valid angle.
                progressRunning = true
                invalidate()
            }
        }
    }

    private val rippleDiameterRange = 155.0f..190.0f
    private var rippleDiameter = rippleDiameterRange.start

    private var rippleBounds = RectF()
    /**
     * Copies trackPaint at construction, so the ripple ring starts with the 0.5 dp track stroke.
     */
    private val ripplePaint = Paint(trackPaint)

    private val rippleAnimator by lazy {
        ValueAnimator.ofFloat(rippleDiameterRange.start, rippleDiameterRange.endInclusive).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                rippleDiameter = it.animatedValue as Float
                // The ripple ring's diameter swings between 155 and 190 dp and back because of
                // REVERSE.
                rippleBounds = createStrokeBounds(width = 0.5f, diameter = rippleDiameter).first
                rippleRunning = true
                invalidate()
            }
        }
    }

    /**
     * The outer ring spans 30 to 170 dp, so a 40 dp inset places the icon in a 60 dp square from
     * 70 to 130 dp.
     */
    private val powerIcon = ContextCompat.getDrawable(context, R.drawable.ic_power_200)
        ?.also {
            it.setTint(color)
            val offset = dpToPx(context, 40)
            val start = (outerBounds.top + offset).roundToInt()
            val end = (outerBounds.bottom - offset).roundToInt()
            it.setBounds(start, start, end, end)
        }

    private val pulseIcon = ContextCompat.getDrawable(context, R.drawable.ic_pulse_200)
        ?.also {
            it.setTint(color)
            val offset = dpToPx(context, 40)
            val start = (outerBounds.top + offset).roundToInt()
            val end = (outerBounds.bottom - offset).roundToInt()
            it.setBounds(start, start, end, end)
        }

    private var progressRunning = false
    var showProgress: Boolean = false
        set(value) {
            field = value

            if (field) {
                this.color = colorList[1]
            }

            // While paused, only the color changes; the animator stays paused until paused is
            // cleared.
            if (field && !paused) {
                startProgress()
            }

            if (!field) {
                progressAnimator.cancel()
                progressRunning = false
                invalidate()
            }
        }

    private var rippleRunning = false
    var showRipple: Boolean = false
        set(value) {
            field = value

            if (field) {
                this.color = colorList[2]
            }

            if (field && !paused) {
                // A cancelled animator is no longer started, so showing again restarts from 155 dp
                // instead of resuming.
                if (!rippleAnimator.isStarted) {
                    rippleAnimator.start()
                } else if (rippleRunning) {
                    rippleAnimator.resume()
                }
            }

            if (!field) {
                rippleAnimator.cancel()
                rippleRunning = false
                invalidate()
            }
        }

    var paused: Boolean = false
        set(value) {
            field = value

            if (field) {
                progressAnimator.pause()
                rippleAnimator.pause()
            } else {
                // Self-assignment reruns both setters to resume or restart the animators; because
                // ripple runs last, the color ends as colorList[2] when both are shown.
                showProgress = showProgress
                showRipple = showRipple
            }
        }

    // Bounds of a circle of the given diameter centred in the view, and the stroke width, in pixels.
    private fun createStrokeBounds(width: Float, diameter: Float): Pair<RectF, Float> {
        val r = diameter / 2
        val stroke = dpToPx(context, width)
        val l = dpToPx(context, halfSize - r)
        val b = dpToPx(context, halfSize + r)
        val rect = RectF(l, l, b, b)
        return Pair(rect, stroke)
    }

    private fun startProgress() {
        color = colorList[1]
        if (!progressAnimator.isStarted) {
            progressAnimator.start()
        } else if (progressRunning) {
            progressAnimator.resume()
        }
    }

    /**
     * The animators stop and the color returns to idle, but the showProgress and showRipple values
     * are left unchanged.
     */
    fun resetIndicator() {
        color = colorList[0]
        progressAnimator.cancel()
        progressRunning = false
        invalidate()
        rippleAnimator.cancel()
        rippleRunning = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawArc(outerBounds, 0.0f, 360.0f, false, outerPaint)

        // The ripple ring takes the track's place and is not drawn alongside it.
        if (rippleRunning) {
            canvas.drawArc(rippleBounds, 0.0f, 360.0f, false, ripplePaint)
        } else {
            canvas.drawArc(trackBounds, 0.0f, 360.0f, false, trackPaint)
        }

        if (progressRunning) {
            canvas.drawArc(progressBounds, startAngle, 60.0f, false, progressPaint)
            pulseIcon?.draw(canvas)
        } else {
            powerIcon?.draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, so the view is always a 200 dp square.
        val size = sizePx.roundToInt()
        setMeasuredDimension(size, size)
    }
}
