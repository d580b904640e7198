/*
 * Serializable tree node that links to its parent by id and holds a raw list of children and an
 * optional Playlist.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class Node2 implements Serializable {

    public Long id;
    public Long parentId;
    public final ArrayList children = new ArrayList();
    public Playlist playlist;

}
