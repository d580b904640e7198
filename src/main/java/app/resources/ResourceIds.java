/*
 * Holds a fixed two-element array of theme attribute resource ids.
 */
package app.resources;

public final class ResourceIds
{
    // Attribute resource ids
    public final static int[] themeAttributes = {
        2130970088,
        2130970089
    };
}
