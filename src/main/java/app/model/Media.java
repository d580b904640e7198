/*
 * Serializable media record with id, title and a base URL. Its three size-specific URLs are built
 * from baseUrl by adding a size query parameter. getSmallUrl, getLargeUrl and getXLargeUrl share
 * one rule. If baseUrl already contains a '?', the parameter is joined with '&'; otherwise it
 * starts the query with '?'.
 */
package app.model;

import java.io.Serializable;

public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long id;
    public String title;
    public String baseUrl;

    public Long getId() {
        return id;
    }


    /**
     * Example: "img" gives "img?size=LARGE", and "img?a=1" gives "img?a=1&size=LARGE". A null
     * baseUrl returns null rather than throwing.
     */
    public final String getLargeUrl() {
        return (baseUrl != null ?
                (baseUrl.contains("?") ?
                        baseUrl + "&size=LARGE" :
                        baseUrl + "?size=LARGE") :
                baseUrl);
    }


    public String getTitle() {
        return title;
    }


    public final String getSmallUrl() {
        return (baseUrl != null ?
                (baseUrl.contains("?") ?
                        baseUrl + "&size=SMALL" :
                        baseUrl + "?size=SMALL") :
                baseUrl);
    }

    public final String getXLargeUrl() {
        return (baseUrl != null ?
                (baseUrl.contains("?") ?
                        baseUrl + "&size=XLARGE" :
                        baseUrl + "?size=XLARGE") :
                baseUrl);
    }


    public void setId(final Long id) {
        this.id = id;
    }


    public void setTitle(final String title) {
        this.title = title;
    }


    public final void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Prints as the title alone, which is null until setTitle or the field sets it.
     */
    @Override
    public final String toString() {
        return title;
    }

}
