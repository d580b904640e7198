/*
 * Holds one fixed public array of four int attribute values.
 */
package expandable;

public final class ExpandableAttrs {

    public static final int[] attrs = new int[] {
            16842948,
            2130969066,
            2130969067,
            2130969068
    };

}
