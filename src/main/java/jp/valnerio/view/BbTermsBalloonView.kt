/*
 * Draws a translucent speech balloon, a rounded rectangle with a downward arrow under its centre,
 * behind the child views inflated from view_bb_terms_balloon. The init block builds the outline
 * once as a Path in dp converted to pixels, and onDraw fills it with the paint that bgColor sets.
 * hide fades the whole view out once and leaves it faded.
 */
package jp.valnerio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import jp.valnerio.R

class BbTermsBalloonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val cornerRadius = 10
    private val arrowLineWidth = 30
    private val arrowLineHeight = 12
    private val arrowTriangleWidth = 70
    private val arrowTriangleHeight = 30
    /**
     * The arrow adds 42 dp, so the balloon is 300 dp wide and 122 dp tall.
     */
    private val arrowHeight = arrowLineHeight + arrowTriangleHeight
    private val squareHeight = 80
    private val ballonWidth = 300

    private val path: Path
    private val ballonHeight = squareHeight + arrowHeight
    private val paint: Paint
    val textView: TextView

    private var hidden = false;

    var bgColor: Int = 0
        set(value) {
            field = value
            paint.color = value
            // Alpha is set after the colour because setting the colour also replaces the alpha;
            // 178 of 255 gives about 70 percent opacity for any colour.
            paint.alpha = 178
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bb_terms_balloon, this)
        textView = findViewById(R.id.text)

        // paint must exist before bgColor is assigned below, since its setter writes to paint.
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        bgColor = Color.parseColor("#000000")

        // Rounded rectangle with a downward arrow at the bottom centre
        path = Path()
        path.moveTo(dp(0), dp(cornerRadius))
        path.arcTo(acrRect(cornerRadius, cornerRadius, cornerRadius), -180f, 90f, false)
        path.lineTo(dp(ballonWidth - cornerRadius), dp(0))
        path.arcTo(
            acrRect(
                ballonWidth - cornerRadius, cornerRadius,
                cornerRadius
            ), -90f, 90f, false
        )
        path.lineTo(dp(ballonWidth), dp(squareHeight - cornerRadius))
        path.arcTo(
            acrRect(
                ballonWidth - cornerRadius, squareHeight - cornerRadius,
                cornerRadius
            ), 0f, 90f, false
        )
        // The arrow stem runs from x 135 to 165 dp down to y 92, then the triangle spans 115 to
        // 185 dp with its tip at (150, 122).
        path.lineTo(dp(ballonWidth / 2 + arrowLineWidth / 2), dp(squareHeight))
        path.lineTo(dp(ballonWidth / 2 + arrowLineWidth / 2), dp(squareHeight + arrowLineHeight))
        path.lineTo(dp(ballonWidth / 2 + arrowTriangleWidth / 2),
            dp(squareHeight + arrowLineHeight))
        path.lineTo(dp(ballonWidth / 2), dp(ballonHeight))
        path.lineTo(dp(ballonWidth / 2 - arrowTriangleWidth / 2),
            dp(squareHeight + arrowLineHeight))
        path.lineTo(dp(ballonWidth / 2 - arrowLineWidth / 2),
            dp(arrowLineHeight + squareHeight))
        path.lineTo(dp(ballonWidth / 2 - arrowLineWidth / 2),
            dp(squareHeight))
        path.lineTo(dp(cornerRadius), dp(squareHeight))
        path.arcTo(acrRect(cornerRadius, squareHeight - cornerRadius, cornerRadius), 90f, 90f,
            false)
        path.close();
        // ViewGroups skip onDraw by default, so without this the balloon is never drawn.
        setWillNotDraw(false)
    }

    /**
     * Gives the bounding box of a corner arc of radius r centred at (x, y) dp; (10, 10, 10) gives
     * 0 to 20 dp on both axes.
     */
    fun acrRect(x: Int, y: Int, r: Int): RectF {
        return RectF(dp(x - r), dp(y - r), dp(x + r), dp(y + r))
    }

    /**
     * At density 2.0, the 300 dp width becomes 600 px.
     */
    fun dp(value: Int): Float {
        return value * resources.displayMetrics.density
    }

    fun hide() {
        if (hidden) {
            return
        }

        val ratio = 0.0f

        // fillAfter keeps the final transparency, but visibility is unchanged, so the view still
        // takes its layout space.
        val alphaAnimation = AlphaAnimation(1.0f, ratio)
        alphaAnimation.duration = 500
        alphaAnimation.fillAfter = true

        startAnimation(alphaAnimation);

        hidden = true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Children are drawn after onDraw, so the text sits on top of the balloon.
        canvas?.drawPath(path, paint)
    }
}
