/*
 * Serializable list of pages with a page size that defaults to ten.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class Paging implements Serializable {

    public final ArrayList pages = new ArrayList();
    public int pageSize = 10;

}
