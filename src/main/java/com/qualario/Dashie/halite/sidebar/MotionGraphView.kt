package com.qualario.Dashie.halite.sidebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The camera motion level of the last [WINDOW_MS] as bars, with the wake threshold as a line. */
class MotionGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** (time in ms, level 0 to 100) */
    val samples = mutableListOf<Pair<Long, Int>>()
    /**
     * The threshold is on the same 0 to 100 scale as the levels, and setting it redraws the view.
     */
    var thresholdPercent = 5.0
        set(value) { field = value; invalidate() }
    private val barPaint = Paint().apply { color = Color.rgb(0xFF, 0x98, 0x00) }
    private val linePaint = Paint().apply { color = Color.RED; strokeWidth = 3f }

    fun addSample(level: Int, now: Long = System.currentTimeMillis()) {
        samples.add(now to level)
        @Suppress("UNCHECKED_CAST")
        samples.removeAll(MotionFilterFunction(0, now - WINDOW_MS) as (Pair<Long, Int>) -> Boolean)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val now = System.currentTimeMillis()
        val w = width.toFloat()
        val h = height.toFloat()
        // Each bar covers 500 ms. With a width of 300 px and a 30 000 ms window, bars are 5 px
        // wide.
        val barWidth = w * 500f / WINDOW_MS
        for ((time, level) in samples) {
            // Newer samples sit further right. A sample 15 s old on 300 px ends at x = 150.
            val x = w - (now - time) * w / WINDOW_MS
            canvas.drawRect(x - barWidth, h - h * level / 100f, x, h, barPaint)
        }
        // Example: 5% on a 200 px tall view draws the line at y = 190.
        val y = h - (h * thresholdPercent / 100.0).toFloat()
        canvas.drawLine(0f, y, w, y, linePaint)
    }

    companion object {
        const val WINDOW_MS = 30_000L

        @JvmStatic
        fun isExpiredSample(limit: Long, sample: Pair<*, *>) = (sample.first as Long) < limit
    }
}
