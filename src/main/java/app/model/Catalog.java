/*
 * Wraps one raw, initially empty list of items whose element type is unchecked.
 */
package app.model;

import java.util.ArrayList;

public final class Catalog {

    public final ArrayList items = new ArrayList();

}
