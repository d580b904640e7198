package app.view

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

/**
 * Yields the view itself first, then, for a group, each child with all of its descendants.
 */
suspend fun SequenceScope<View>.AllViewsCoroutine(view: View) {
  yield(view)
  if (view is ViewGroup) for (child in view.childViews()) AllViewsCoroutine(child)
}
