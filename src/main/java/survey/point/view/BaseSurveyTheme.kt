/*
 * Gives NPS presenters a shared base that is generic over a color scheme, with a lookup from
 * survey field type strings to Android input type flags.
 */
package survey.point.view

import android.text.InputType

import com.talsano.surveys.entities.survey.theme.ColorScheme

import app.survey.ui.NpsPresenter

abstract class BaseSurveyTheme<T : ColorScheme> : NpsPresenter<T>() {
    companion object {
        fun getInputType(fieldType: String): Int {
            // Any field type not listed falls back to plain text input, and the two name fields
            // add word capitalization to the text class.
            return when (fieldType) {
                "first_name", "last_name" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                "phone" -> InputType.TYPE_CLASS_PHONE
                "website" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                else -> InputType.TYPE_CLASS_TEXT
            }
        }
    }
}
