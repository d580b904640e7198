/*
 * Serializable holder for an asset's numeric id, name and URL.
 */
package app.model;

import java.io.Serializable;

public final class Asset implements Serializable {

    private final static long serialVersionUID = 1L;

    public Long id;
    public String name;
    public String url;

}
