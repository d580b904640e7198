/*
 * Handles a tap on survey branding by opening a branding link in an external app. It takes the
 * survey id from the view model state, asks urlBuilder for the URL, and sends an ACTION_VIEW
 * intent only when that URL matches an http or https pattern. A detached fragment, missing survey
 * or id, or null URL ends the tap silently.
 */
package app.survey.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import java.util.regex.Pattern

class BrandingClickListener internal constructor(@JvmField val fragment: SurveyFragment) : ClickListenerBase() {
    override fun onClick(view: View?) {
        val viewModel = fragment.viewModel
        fragment.activity?.let { activity ->
            val survey = viewModel.state.survey
            survey?.id?.let { surveyId ->
                viewModel.urlBuilder.buildSurveyBrandingUrl(surveyId)?.let { url ->
                    val pattern =
                        Pattern.compile("https?://(www\\.)?[-a-zA-Z0-9@:%._+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_+.~#?&/=]*)")
                    if (pattern.matcher(url).matches()) {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            // startActivity throws when no app can handle the intent, so the tap
                            // is dropped silently instead of crashing.
                            activity.startActivity(intent)
                        } catch (ignored: Exception) {
                            // The link cannot be opened; nothing to do
                        }
                    }
                }
            }
        }
    }
}
