/*
 * Abstract NpsPresenter base that fixes its type parameter to a ColorScheme subtype.
 */
package survey.question

import com.talsano.surveys.entities.survey.theme.ColorScheme

import app.survey.ui.NpsPresenter

abstract class ThemedSurveyPointQuestion<T : ColorScheme> : NpsPresenter<T>()
