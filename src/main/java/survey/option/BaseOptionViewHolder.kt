/*
 * Styles survey option rows from a color scheme through static helpers that subclasses call once
 * at construction and again on each bind. Colors derive from the scheme's answer color, used at
 * full strength, as a blend tint, or with the answer-background opacity. The selection mark is a
 * checkbox when multiple answers are allowed and a radio otherwise.
 */
package survey.option

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.entities.attributes.MicroTalsanoSelectionType
import com.talsano.surveys.entities.colors.MicroColorControlOpacity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

import kotlin.math.roundToInt

import tr.com.obbetec.invidyo.R

open class BaseOptionViewHolder protected constructor(view: View) : RecyclerView.ViewHolder(view) {

    companion object {

        @JvmStatic
        fun applyTextStyle(
            textView: TextView,
            selected: Boolean,
            colorScheme: MicroColorScheme
        ) {
            val styleRes = if (selected) {
                R.style.Widget_Talsano_QuestionOption_Text_Micro_Selected
            } else {
                R.style.Widget_Talsano_QuestionOption_Text_Micro
            }
            // The style is applied first and the scheme color after it, so the scheme color
            // replaces any color the style sets.
            TextViewCompat.setTextAppearance(textView, styleRes)
            textView.setTextColor(colorScheme.answer)
        }

        @JvmStatic
        fun applyBackgroundColor(view: View, colorScheme: MicroColorScheme) {
            view.setBackgroundColor(clearColor(colorScheme))
        }

        /**
         * Keeps the answer color's RGB and replaces its alpha with the answer-background opacity
         * scaled to 0–255; for example, an opacity of 0.5 gives 255 × 0.5 = 127.5, rounded to
         * alpha 128.
         */
        private fun clearColor(colorScheme: MicroColorScheme): Int {
            val color = colorScheme.answer
            val alpha = MicroColorControlOpacity.AnswerBackground.getOpacityValue()
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            return Color.argb((255 * alpha).roundToInt(), red, green, blue)
        }

        @JvmStatic
        fun applyBackgroundFilter(
            view: View,
            colorScheme: MicroColorScheme,
            selected: Boolean
        ) {
            // SRC_IN paints the filter color over the background's shape, so a selected row is
            // filled with the answer color and an unselected one turns transparent; the view must
            // already have a background drawable.
            val color = if (selected) colorScheme.answer else Color.TRANSPARENT
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
            view.background.colorFilter = colorFilter
        }

    }

    fun createSelectionDrawable(
        colorScheme: MicroColorScheme,
        multiple: Boolean
    ): Drawable? {
        val type =
            if (multiple) MicroTalsanoSelectionType.Checkbox else MicroTalsanoSelectionType.Radio
        val drawableRes = type.getDrawableRes()
        val drawable = ContextCompat.getDrawable(itemView.context, drawableRes)
        // SRC_ATOP tints only the drawable's drawn pixels; if the resource loads as null, null is
        // returned without a tint.
        drawable?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorScheme.answer, BlendModeCompat.SRC_ATOP)
        return drawable
    }

}
