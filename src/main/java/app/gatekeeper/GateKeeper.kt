/*
 * Immutable pair of a name and a boolean flag.
 */
package app.gatekeeper

data class GateKeeper(@JvmField val name: String, @JvmField val value: Boolean)
