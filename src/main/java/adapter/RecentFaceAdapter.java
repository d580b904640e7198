/*
 * Binds a list of Video records into recent-activity rows, each with a snapshot image, a caption
 * and a time label. Premium items show the smile image view, a "smiled" caption and open the
 * activity's smiles screen when tapped. Other items show the face image view with their title and
 * open the faces screen. Before the text is drawn, names that are missing, blank or set to
 * "unknown" variants are rewritten on the item itself, so later binds and any other holder of the
 * same list see the localized name.
 */
package adapter;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.Video;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class RecentFaceAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, so item count, positions and ids all follow whatever
     * the caller changes in it.
     */
    public final List<Video> items;
    /**
     * Provides the sessionHelper used for image loads, and the showSmiles/showFaces targets that
     * receive currentResource when a row is tapped.
     */
    public final WatchCameraActivity activity;

    public RecentFaceAdapter(final WatchCameraActivity context, final List<Video> items) {
        this.activity = context;
        this.items = items;
    }

    /**
     * Holds both snapshot views. Each bind makes exactly one of them visible, because a recycled
     * holder may still show the other one from an earlier item.
     */
    public final class FaceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView faceSnapshot;
        public final ImageView smileSnapshot;
        public final TextView activityText;
        public final TextView activityTime;

        public FaceViewHolder(final View itemView) {
            super(itemView);

            faceSnapshot = itemView.findViewById(R.id.face_snapshot);
            smileSnapshot = itemView.findViewById(R.id.smile_snapshot);
            activityText = itemView.findViewById(R.id.activity_text);
            activityTime = itemView.findViewById(R.id.activity_time);
        }


    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Returns the first index whose element equals this item, not necessarily the position asked
     * for. An item at position 3 with no equal element before it gets id 3. A null entry gets
     * NO_ID.
     */
    @Override
    public long getItemId(int position) {
        Video item = items.get(position);

        if (item == null) {
            return RecyclerView.NO_ID;
        }

        return items.indexOf(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = androidx.activity.m_2.k(parent,
                R.layout.recent_activity_face_item, parent, false);

        return new FaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Unlike getItemId, this assumes a non-null item whose images list has at least one entry,
        // since element 0 is read unconditionally.
        Video item = this.items.get(position);

        // Load image
        if (item.premium) {
            ((FaceViewHolder) holder).faceSnapshot.setVisibility(View.GONE);
            ((FaceViewHolder) holder).smileSnapshot.setVisibility(View.VISIBLE);
            // The URL is the fixed media base followed by the first image name. The dark loader
            // drawable stands in while the image loads.
            this.activity.sessionHelper.loadImage(
                    "https://media.example/vms/" + item.images.get(0), ((FaceViewHolder) holder).smileSnapshot, R.drawable.dark_loader, true);
        } else {
            ((FaceViewHolder) holder).faceSnapshot.setVisibility(View.VISIBLE);
            ((FaceViewHolder) holder).smileSnapshot.setVisibility(View.GONE);
            this.activity.sessionHelper.loadImage(
                    "https://media.example/vms/" + item.images.get(0), ((FaceViewHolder) holder).faceSnapshot, R.drawable.dark_loader, true);
        }

        // The checks ignore case, so "Unknown" and "UNKNOWNPERSON" also match. Matching items have
        // both names set to the localized unknown-person string and locked2 set to true, which
        // makes them draw with the unknown styling below.
        if (item.locked2 || (item.title != null && item.title.equalsIgnoreCase("unknownperson")) || (item.title != null && item.title.equalsIgnoreCase("unknown"))
                || (item.displayName != null && item.displayName.equalsIgnoreCase("unknownperson")) || (item.displayName != null && item.displayName.equalsIgnoreCase("unknown"))) {
            item.displayName = InvidyoApplication.instance.getResources().getString(R.string.unknown_person);
            item.title = InvidyoApplication.instance.getResources().getString(R.string.unknown_person);
            item.locked2 = true;
        } else if (item.title != null && item.title.trim().equalsIgnoreCase("") && (item.displayName != null) && item.displayName.trim().equalsIgnoreCase("")) {
            item.displayName = InvidyoApplication.instance.getResources().getString(R.string.unknown_person);
            item.title = InvidyoApplication.instance.getResources().getString(R.string.unknown_person);
            item.locked2 = true;
        } else if (item.title == null && item.displayName == null) {
            item.displayName = InvidyoApplication.instance.getResources().getString(R.string.unknown_person);
            item.title = InvidyoApplication.instance.getResources().getString(R.string.unknown_person);
            item.locked2 = true;
        }

        // Load text
        if (item.premium) {
            ((FaceViewHolder) holder).activityText.setText(item.displayName + " " + InvidyoApplication.instance.getResources().getString(R.string.smiled));
            ((FaceViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvidyoApplication.logEvent("GlanceGoToSmileClick", activity);
                    activity.showSmiles(activity.currentResource);
                }
            });
            ((ConstraintLayout) ((FaceViewHolder) holder).faceSnapshot.getParent()).setBackground(InvidyoApplication.instance.getDrawable(R.drawable.recent_smile_bg));
            ((FaceViewHolder) holder).activityText.setTextColor(InvidyoApplication.instance.getResources().getColor(R.color.recent_header_text_color));
            ((FaceViewHolder) holder).activityTime.setTextColor(InvidyoApplication.instance.getResources().getColor(R.color.recent_header_text_color));
        } else {
            ((FaceViewHolder) holder).activityText.setText(item.title);
            // locked2 is true here either from the data or from the normalization above. Such rows
            // get the unknown background and box text colour. Every branch sets the background and
            // colours so that recycled rows never keep the previous item's styling.
            if (item.locked2) {
                ((ConstraintLayout) ((FaceViewHolder) holder).faceSnapshot.getParent()).setBackground(InvidyoApplication.instance.getDrawable(R.drawable.recent_face_unknown_bg));
                ((FaceViewHolder) holder).activityText.setTextColor(InvidyoApplication.instance.getResources().getColor(R.color.recent_box_text_color));
                ((FaceViewHolder) holder).activityTime.setTextColor(InvidyoApplication.instance.getResources().getColor(R.color.recent_box_text_color));
            } else {
                ((ConstraintLayout) ((FaceViewHolder) holder).faceSnapshot.getParent()).setBackground(InvidyoApplication.instance.getDrawable(R.drawable.recent_face_1_bg));
                ((FaceViewHolder) holder).activityText.setTextColor(InvidyoApplication.instance.getResources().getColor(R.color.recent_header_text_color));
                ((FaceViewHolder) holder).activityTime.setTextColor(InvidyoApplication.instance.getResources().getColor(R.color.recent_header_text_color));
            }
            ((FaceViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InvidyoApplication.logEvent("GlanceGoToFaceClick", activity);
                    activity.showFaces(activity.currentResource);
                }
            });
        }

        // timestamp is in milliseconds. Adding 24·60·60·1000 = 86,400,000 ms moves a time from
        // yesterday into today: 23:30 yesterday becomes 23:30 today, which passes isToday.
        // Anything older falls to the short date-time format.
        if (DateUtils.isToday(item.timestamp)) {
            ((FaceViewHolder) holder).activityTime.setText(InvidyoApplication.instance.getResources().getString(R.string.today) + " " + BaseActivity.timeFormat.format(item.timestamp));
        } else if (DateUtils.isToday(item.timestamp + (24 * 60 * 60 * 1000))) {
            ((FaceViewHolder) holder).activityTime.setText(InvidyoApplication.instance.getResources().getString(R.string.yesterday) + " " + BaseActivity.timeFormat.format(item.timestamp));
        } else {
            ((FaceViewHolder) holder).activityTime.setText(BaseActivity.shortDateTimeFormat.format(item.timestamp));
        }
    }

}
