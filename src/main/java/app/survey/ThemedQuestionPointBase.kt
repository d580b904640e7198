/*
 * Abstract base that ties a ThemedFragment to a specific ColorScheme subtype.
 */
package app.survey

import app.survey.ui.ThemedFragment
import com.talsano.surveys.entities.survey.theme.ColorScheme

abstract class ThemedQuestionPointBase<T : ColorScheme> : ThemedFragment<T>()
