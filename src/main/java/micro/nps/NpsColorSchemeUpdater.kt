/*
 * Implements the themed base's color-scheme hook so that applying a scheme leaves everything
 * unchanged.
 */
package micro.nps

import app.survey.ThemedQuestionPointBase
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

class NpsColorSchemeUpdater : ThemedQuestionPointBase<MicroColorScheme>() {
    override fun applyColorScheme(colorScheme: MicroColorScheme) {
        // Nothing to recolor here.
    }
}
