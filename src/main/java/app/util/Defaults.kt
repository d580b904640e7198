/*
 * Shared constant defaults, where DEFAULT_INDEX zero means the first position.
 */
package app.util

object Defaults {

  const val DEFAULT_INDEX: Int = 0
}
