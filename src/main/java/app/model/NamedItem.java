/*
 * Pairs a label with a size and prints as its label alone, null if unset.
 */
package app.model;

public final class NamedItem {

    public String label;
    public Long size;

    @Override
    public final String toString() {
        return label;
    }

}
