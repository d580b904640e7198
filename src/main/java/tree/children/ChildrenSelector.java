/*
 * Supplies a traversal with a descriptor's neighbors, which are the descriptors it overrides. In
 * recursive mode it first switches to the descriptor's original.
 */
package tree.children;

import java.util.Collection;

import collections.EmptyList;
import descriptor.Descriptor;
import traversal.Traversal;

public final class ChildrenSelector
        implements
        Traversal.Neighbors {
    public final boolean recursive;

    public ChildrenSelector(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public final Iterable children(Object leaf) {
        Descriptor bl = (Descriptor) leaf;
        if (recursive && bl != null) {
            bl = bl.getOriginal();
        }
        // A null descriptor and a null overridden collection both yield the shared empty list, so
        // the result is never null.
        Collection coll = bl == null ? null : bl.getOverridden();
        return coll == null ? EmptyList.INSTANCE : (Iterable) coll;
    }
}
