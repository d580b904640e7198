/*
 * Draws parallel straight lines at a configured angle across the view, clipped to a rounded
 * rectangle. init reads the angle, dash and gap lengths, color and corner radius from styled
 * attributes. onDraw uses the DashDirection derived from the angle to build one set of lines
 * starting on the bottom edge and one starting on a side edge, then joins them and draws each with
 * one shared Paint. onSizeChanged records the size that the lazily built clip path reads.
 */
package com.belrimex.dashedview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.databinding.a_2

import com.onesignal.g3_2

import dashes.DashColorGenerator
import dashes.DashDirection
import dashes.DashSegment
import dashes.DashedViewAttrs

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

class DashedView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {
    private var dashLength: Float = 12f
    private var gapLength: Float = 12f
    private var angle: Int = 45
    private var dashColor: Int = Color.GRAY

    @Suppress("unused")
    private var width: Int = getWidth()

    @Suppress("unused")
    private var height: Int = getHeight()

    private val dashPaint: Paint by lazy {
        Paint().apply {
            this.color = this@DashedView.dashColor
            strokeWidth = 5f
        }
    }

    private val cornerRadius: Float

    /**
     * Built once, on the first draw, from the width and height fields; a later onSizeChanged does
     * not rebuild it.
     */
    private val roundedCornersClipPath by lazy {
        with(Path()) {
            val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            this
        }
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, DashedViewAttrs.attrs)
        // Attribute index 2; a zero or negative dimension becomes 1, so dashLength is always
        // positive.
        dashLength =
            typedArray.getDimension(2, dashLength).takeIf { it > 0 } ?: 1f
        // Kotlin's % keeps the sign: 225 becomes 45, while -30 stays -30.
        angle =
            typedArray.getInteger(0, angle) % 180
        gapLength = typedArray.getDimension(3, gapLength)
        dashColor = typedArray.getColor(1, dashColor)
        cornerRadius = typedArray.getDimension(4, 0f)
        typedArray.recycle()
    }

    fun setDashColorGenerator(newDashColorGenerator: DashColorGenerator) {
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return
        // Clipping first lets lines overshoot the edges, as the extra start points and projected
        // ends below do, while only the part inside is painted.
        canvas.clipPath(roundedCornersClipPath)
        val width = getWidth().toFloat()
        val height = getHeight().toFloat()
        val angle = this.angle
        val direction = a_2.F(angle)

        // Dashes anchored along the bottom edge
        val flatDashPoints = if (direction.isAligned) {
            emptyList<DashSegment>()
        } else {
            val startPoints = buildList {
                val horizontalDashLength = if (direction.isAligned) {
                    dashLength
                } else {
                    // Horizontal spacing along the bottom edge: cos(90° - angle) is sin(angle), so
                    // angle 45 and dashLength 12 give about 16.97. Lines this far apart
                    // horizontally are dashLength + gapLength apart measured at right angles to
                    // them.
                    dashLength / cos(Math.toRadians(90.0 - angle)).toFloat()
                }
                val horizontalGapLength = if (direction.isAligned) {
                    gapLength
                } else {
                    gapLength / cos(Math.toRadians(90.0 - angle)).toFloat()
                }
                var initialMovement = 0f
                when (direction) {
                    is DashDirection.Ascending, is DashDirection.Flat -> {
                        while (initialMovement <= width) {
                            add(initialMovement to height)
                            initialMovement += abs(horizontalDashLength + horizontalGapLength)
                        }
                    }

                    is DashDirection.Descending -> {
                        initialMovement = width
                        while (initialMovement >= 0) {
                            add(initialMovement to height)
                            initialMovement -= abs(horizontalDashLength + horizontalGapLength)
                        }
                    }
                }

                // With width 100 and step 33.94 the loop adds 0, 33.94 and 67.88 and stops at
                // 101.82; this start adds a line that begins outside the view but may cross into
                // it.
                add(initialMovement to height)
            }
            // Horizontal run of a line spanning the full height: height 200 at 45° gives 200, so
            // start (0, 200) ends at (200, 0).
            val lineLength = if (direction.isAligned) {
                height
            } else {
                (height / tan(Math.toRadians(angle.toDouble()))).toFloat()
            }
            // Shift the dash ends by half the dash width along the angle
            val angleFromVertical = abs(90 - angle)
            // At angle 45 the angle from vertical is also 45, so halfDashOffset = 12 / 2 = 6 and
            // offsetX and offsetY are about 4.24.
            val halfDashOffset = tan(Math.toRadians(angleFromVertical.toDouble())) * dashLength / 2
            val offsetX = sin(Math.toRadians(angleFromVertical.toDouble())) * halfDashOffset
            val offsetY = (cos(Math.toRadians(angleFromVertical.toDouble())) * halfDashOffset).toFloat()
            // Ends are projected to the top edge (top 0), then each start moves down and each end
            // up by offsetY, with their horizontal shifts taken from g3_2.j.
            startPoints
                .map { point ->
                    DashSegment(point, projectPoint(point, angle, lineLength, 0f, width))
                }.map { segment ->
                    val start = (g3_2.j(offsetX, angle, false) + segment.start.first) to
                            (segment.start.second + offsetY)
                    val end = (g3_2.j(offsetX, angle, true) + segment.end.first) to
                            (segment.end.second - offsetY)
                    DashSegment(start, end)
                }
        }

        // Dashes anchored along a side edge
        val sideDashPoints = if (direction is DashDirection.Flat) {
            emptyList<DashSegment>()
        } else {
            val startX = if (direction is DashDirection.Ascending) 0f else width
            val verticalDashLength = g3_2.k(angle, dashLength)
            val verticalGapLength = g3_2.k(angle, gapLength)
            val startPoints = buildList {
                // When not aligned, the first side start sits one step above the bottom corner,
                // the point the bottom-edge set already starts from, so that line is not drawn
                // twice.
                var initialMovement = if (!direction.isAligned) {
                    height - abs(verticalDashLength + verticalGapLength)
                } else {
                    height
                }
                while (initialMovement >= 0) {
                    add(startX to initialMovement)
                    initialMovement -= abs(verticalDashLength + verticalGapLength)
                }
                add(startX to initialMovement)
            }
            val lineLength = if (direction.isAligned) {
                height
            } else {
                (height / tan(Math.toRadians(angle.toDouble()))).toFloat()
            }
            val radians = Math.toRadians(angle.toDouble())
            val halfDashOffset = tan(radians) * dashLength / 2
            val offsetX = abs(cos(radians) * halfDashOffset).toFloat()
            val offsetY = abs(sin(radians) * halfDashOffset).toFloat()
            // Flat only makes the when exhaustive, since a Flat direction already returned an
            // empty list.
            val sign = when (direction) {
                is DashDirection.Ascending -> -1
                is DashDirection.Descending -> 1
                DashDirection.Flat -> 0
            }
            // A start at height y ends at y - height, at or above the top: height 200 at 45° takes
            // (0, 150) to (200, -50). Only starts are shifted, left for Ascending and right for
            // Descending.
            startPoints
                .map { point ->
                    val (x, y) = point
                    DashSegment(x to y, projectPoint(point, angle, lineLength, y - height, width))
                }.map { segment ->
                    DashSegment(
                        (sign * offsetX + segment.start.first) to (segment.start.second + offsetY),
                        segment.end
                    )
                }
        }

        // Ascending gives the bottom set, then the side set reversed; Descending gives the side
        // set, then the bottom set reversed; Flat gives the bottom set only. An aligned direction
        // uses only the side set.
        val dashPoints = if (!direction.isAligned) {
            when (direction) {
                is DashDirection.Ascending -> flatDashPoints + sideDashPoints.reversed()
                is DashDirection.Descending -> sideDashPoints + flatDashPoints.reversed()
                is DashDirection.Flat -> flatDashPoints
            }
        } else {
            sideDashPoints
        }
        dashPoints.forEach { segment ->
            val start = segment.start
            dashPoints.size
            val end = segment.end
            // Line thickness is dashPaint's 5-pixel stroke width; dashLength and gapLength set
            // only spacing and end offsets.
            canvas.drawLine(start.first, start.second, end.first, end.second, dashPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        this.width = w
        this.height = h
    }

    companion object {

        /**
         * End of a line from point: for an aligned direction, the point at x = bot on the same
         * row; otherwise the point projLength to the right at y = top.
         */
        private fun projectPoint(
            point: Pair<Float, Float>, angle: Int, projLength: Float, top: Float, bot: Float
        ) = if (a_2.F(angle).isAligned) {
            bot to point.second
        } else {
            point.first + projLength to top
        }
    }
}
