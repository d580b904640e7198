/*
 * MediaSource subtype carrying Paging, a camera id and a ready flag that starts false.
 */
package app.model;

public final class Results extends MediaSource {

    public Paging paging;
    public boolean ready = false;
    public Long cameraId;

}
