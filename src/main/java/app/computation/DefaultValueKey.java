/*
 * An empty marker type that implements ValueStorage.ValueKey and declares no members of its own.
 */
package app.computation;

public final class DefaultValueKey implements ValueStorage.ValueKey
{
}
