/*
 * Base for list adapters that keep their items in a growable list and answer count, item lookup
 * and ids from that list.
 */
package adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import tr.com.obbetec.invidyo.activity.BaseActivity;

public abstract class ListAdapter<E> extends BaseAdapter
{
    public BaseActivity activity;
    public static LayoutInflater inflater;
    public List<E> items;

    public ListAdapter()
    {
        items = new ArrayList(10);
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int position)
    {
        // A position at or past the end returns null instead of throwing.
        if(position >= items.size())
            return null;
        else
            return items.get(position);
    }

    public final long getItemId(int position)
    {
        // The id is just the position, so an item's id changes when the item moves.
        return position;
    }

}
