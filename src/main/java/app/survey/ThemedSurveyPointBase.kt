/*
 * Abstract base that ties an NpsPresenter to a specific ColorScheme subtype.
 */
package app.survey

import app.survey.ui.NpsPresenter
import com.talsano.surveys.entities.survey.theme.ColorScheme

abstract class ThemedSurveyPointBase<T : ColorScheme> : NpsPresenter<T>()
