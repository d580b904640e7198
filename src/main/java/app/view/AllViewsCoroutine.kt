package app.view

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

/**
 * Yields the view itself first, then whatever childViews() yields for a group.
 */
suspend fun SequenceScope<View>.AllViewsCoroutine(view: View) {
  yield(view)
  if (view is ViewGroup) yieldAll(view.childViews())
}
