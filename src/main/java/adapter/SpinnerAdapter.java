/*
 * Adapts an array for a spinner whose first entry is a placeholder: it cannot be picked and keeps
 * the layout's own text color, while the other entries are drawn at 14sp in the default text
 * color.
 */
package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class SpinnerAdapter<S> extends ArrayAdapter
{
    public SpinnerAdapter(Context context, Object[] objects)
    {
        super(context, R.layout.preterm_spiner_item, objects);
    }

    public final View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Passing null for position 0 makes ArrayAdapter inflate a new row, so a recycled row
        // recolored for a real entry never shows as the placeholder.
        View view = super.getDropDownView(position, position == 0 ? null : convertView, parent);
        ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        if(position != 0)
            ((TextView)view).setTextColor(ContextCompat.getColor(InvidyoApplication.instance, R.color.text_color_1));
        return view;
    }

    // The first entry is a placeholder and cannot be selected.
    public final boolean isEnabled(int position)
    {
        return position != 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        if(position != 0)
            ((TextView)view).setTextColor(ContextCompat.getColor(InvidyoApplication.instance, R.color.text_color_1));
        // Only the closed spinner's view zeroes its left padding and doubles its bottom padding,
        // so a bottom padding of 8 becomes 16.
        view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() * 2);
        return view;
    }

}
