/*
 * Groups a title with a raw, initially empty list of items.
 */
package app.model;

import java.util.ArrayList;

public final class Folder {

    public final ArrayList items = new ArrayList();
    public String title;

}
