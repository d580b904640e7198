/*
 * Shows a fragment's list of `Video` items as square face snapshots, each with a name, a date and
 * buttons to download, share and delete. A tap on a snapshot hands the row position to the
 * fragment's `syncController` and unlocks screen rotation. Names are found by matching each item's
 * `startTime` against the fragment's `cachedSmiles`. Every button action logs an analytics event
 * carrying the item's age in hours, computed from its `duration` field. Download and share cast
 * the fragment's activity to `WatchCameraActivity`, so the fragment must be hosted by one.
 */
package adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.api.ApiConstants;
import app.api.LoadException;
import app.model.Video;
import app.ui.SmileFragment;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Uses the raw adapter type, so binding casts holders to `SmileViewHolder`, the only type
 * `onCreateViewHolder` returns.
 */
public final class SmileAdapter extends RecyclerView.Adapter {
    public final SmileFragment fragment;
    public final List<Video> items;


    /**
     * The list is stored by reference and must not be null, because `getItemCount` calls `size` on
     * it without a check.
     */
    public SmileAdapter(SmileFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int i) {
        long itemId;
        // Picks the first non-null of `endTime`, `id` and `timestamp` as the id. An item with none
        // of these gets 0, and a null item gets -1.
        Video video = items.get(i);
        if (video == null) {
            return -1;
        }
        Long endTime = video.endTime;
        if (endTime != null) {
            return endTime.longValue();
        }
        Long id = video.id;
        if (id != null) {
            return id.longValue();
        }
        Long timestamp = video.timestamp;
        if (timestamp != null) {
            itemId = timestamp.longValue();
        } else {
            itemId = 0;
        }
        return itemId;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        // The payload form only delegates, and the base `RecyclerView` implementation calls the
        // two-argument `onBindViewHolder` below, so partial updates rebind the whole row.
        super.onBindViewHolder(viewHolder, i, list);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = androidx.activity.m_2.k(viewGroup, R.layout.smile_item, viewGroup, false);
        return new SmileViewHolder(inflate);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // No per-row cleanup is done here, so listeners and images stay on a recycled holder until
        // it is bound again.
        super.onViewRecycled(viewHolder);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final Video video = items.get(i);
        Integer num = video.rank;
        // The snapshot is made square at fourteen fifteenths of the screen width. For example, a
        // 1080 px width gives 1008 for both width and height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((SmileViewHolder) viewHolder).faceImage.getLayoutParams();
        layoutParams.height = layoutParams.width = ((BaseActivity) fragment.getActivity()).getScreenWidth() * 14 / 15;
        ((SmileViewHolder) viewHolder).faceImage.setLayoutParams(layoutParams);
        try {
            // Only the first image path is loaded, appended to a fixed media base address and
            // shown with a dark loader placeholder. A `LoadException` is printed and the row keeps
            // whatever image it had.
            fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.example/vms/" + ((String) video.images.get(0)), ((SmileViewHolder) viewHolder).faceImage, R.drawable.dark_loader, true);
        } catch (LoadException e) {
            e.printStackTrace();
        }
        ((SmileViewHolder) viewHolder).faceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SmileAdapter adapter = SmileAdapter.this;
                SmileFragment fragment = adapter.fragment;
                // The captured position `i` is the bind-time position, so the fragment receives
                // the index this row had when it was last bound.
                fragment.syncController.enter(i, true);
                // Rotation is unlocked so the fragment's view can follow the device orientation.
                fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                HashMap hashMap = new HashMap();
                // `ageInHours` comes from `video.duration` through `ApiConstants.hoursSince`, the
                // same value the date label below formats.
                hashMap.put("ageInHours", ApiConstants.hoursSince(video.duration));
                InvidyoApplication.logEvent("SmileViewSmileClick", adapter.fragment.getHostContext(), hashMap);
            }
        });
        View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SmileAdapter adapter = SmileAdapter.this;
                ((WatchCameraActivity) adapter.fragment.getActivity()).saveImage(video.getXLargeUrl2());
                HashMap hashMap = new HashMap();
                hashMap.put("ageInHours", ApiConstants.hoursSince(video.duration));
                InvidyoApplication.logEvent("SmileViewDownloadSmileClick", adapter.fragment.getHostContext(), hashMap);
            }
        };
        ((SmileViewHolder) viewHolder).downloadButton.setOnClickListener(downloadListener);
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SmileAdapter adapter = SmileAdapter.this;
                ((WatchCameraActivity) adapter.fragment.getActivity()).shareImage(video.getXLargeUrl2());
                HashMap hashMap = new HashMap();
                hashMap.put("ageInHours", ApiConstants.hoursSince(video.duration));
                InvidyoApplication.logEvent("SmileViewShareSmileClick", adapter.fragment.getHostContext(), hashMap);
            }
        };
        ((SmileViewHolder) viewHolder).shareButton.setOnClickListener(shareListener);
        // Listener classes hold the adapter and the item explicitly. The lambda-style listeners
        // above capture them from the enclosing method instead.
        DeleteClickListener deleteClickListener = new DeleteClickListener(this, video);
        ((SmileViewHolder) viewHolder).deleteButton.setOnClickListener(deleteClickListener);
        // Without a `startTime` there is nothing to match, so the row shows the unrecognized
        // label.
        if (video.startTime != null) {
            Iterator<Video> iterator = ((ArrayList) fragment.cachedSmiles).iterator();
            boolean found = false;
            Video match = null;
            // The loop does not stop at the first match, so if several cached entries share a
            // start time the title of the last one is shown.
            while (iterator.hasNext()) {
                Video next = iterator.next();
                if (next.startTime.equals(video.startTime)) {
                    match = next;
                    found = true;
                }
            }
            if (found) {
                ((SmileViewHolder) viewHolder).nameText.setText(match.title);
            } else {
                ((SmileViewHolder) viewHolder).nameText.setText(fragment.getResources().getString(R.string.unrecognized));
            }
        } else {
            ((SmileViewHolder) viewHolder).nameText.setText(fragment.getResources().getString(R.string.unrecognized));
        }
        ((SmileViewHolder) viewHolder).dateText.setText(BaseActivity.longDateTimeFormat.format(Long.valueOf(video.duration)));
        ((SmileViewHolder) viewHolder).shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Video clicked = video;
                SmileAdapter adapter = SmileAdapter.this;
                try {
                    ((WatchCameraActivity) adapter.fragment.getInvidyoActivity()).shareImage("https://media.example/vms/" + clicked.getXLargeUrl2());
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("ageInHours", ApiConstants.hoursSince(clicked.duration));
                    InvidyoApplication.logEvent("SmileViewShareSmileClick", adapter.fragment.getHostContext(), hashMap2);
                } catch (LoadException e) {
                    e.printStackTrace();
                }
            }
        });
        ((SmileViewHolder) viewHolder).deleteButton.setOnClickListener(new DeleteFragmentClickListener(this));
        ((SmileViewHolder) viewHolder).downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Video clicked = video;
                SmileAdapter adapter = SmileAdapter.this;
                try {
                    ((WatchCameraActivity) adapter.fragment.getInvidyoActivity()).saveImage("https://media.example/vms/" + clicked.getXLargeUrl2());
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("ageInHours", ApiConstants.hoursSince(clicked.duration));
                    InvidyoApplication.logEvent("SmileViewDownloadSmileClick", adapter.fragment.getHostContext(), hashMap2);
                } catch (LoadException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Attached to a dialog's negative button. Its empty handler leaves dismissal to the dialog
     * itself.
     */
    final class CancelListener implements DialogInterface.OnClickListener {
        CancelListener() {
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
        }
    }


    /**
     * Asks for confirmation before acting on one item, keeping the adapter and the item so the
     * confirm handler can reach both.
     */
    final class DeleteClickListener implements View.OnClickListener {
        final SmileAdapter adapter;
        final Video video;

        DeleteClickListener(SmileAdapter adapter, Video video) {
            this.adapter = adapter;
            this.video = video;
        }

        @Override
        public final void onClick(View view) {
            try {
                // -1 and -2 are the dialog's positive and negative button ids. A `LoadException`
                // thrown while the message is fetched stops the dialog from being shown at all.
                AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                dialog.setTitle(R.string.delete_video_title);
                dialog.setMessage(adapter.fragment.getInvidyoActivity().getResources().getString(R.string.delete_video_exp));
                dialog.setButton(-1, view.getResources().getString(R.string.delete_video), new DeleteConfirmListener(this));
                dialog.setButton(-2, view.getResources().getString(R.string.cancel_s), new CancelListener());
                dialog.show();
            } catch (LoadException ignored) {
            }
        }


        /**
         * Runs on the positive button and logs the delete event with the item's age in hours. The
         * shown code does nothing else on confirm.
         */
        final class DeleteConfirmListener implements DialogInterface.OnClickListener {
            final DeleteClickListener parent;

            DeleteConfirmListener(DeleteClickListener deleteClickListener) {
                parent = deleteClickListener;
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                HashMap hashMap = new HashMap();
                hashMap.put("ageInHours", ApiConstants.hoursSince(parent.video.duration));
                InvidyoApplication.logEvent("SmileViewDeleteSmileClick", parent.adapter.fragment.getHostContext(), hashMap);
            }
        }
    }
    /**
     * Shows the same confirmation dialog as `DeleteClickListener`, but it is built from the
     * fragment's context and carries no item.
     */
    final class DeleteFragmentClickListener implements View.OnClickListener {
        final SmileAdapter adapter;

        DeleteFragmentClickListener(SmileAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View view) {
            try {
                SmileFragment fragment = adapter.fragment;
                Context context = fragment.getContext();
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle(R.string.delete_video_title);
                dialog.setMessage(fragment.getInvidyoActivity().getResources().getString(R.string.delete_video_exp));
                dialog.setButton(-1, fragment.getResources().getString(R.string.delete_video), new DeleteNoOpListener());
                dialog.setButton(-2, fragment.getResources().getString(R.string.cancel_s), new CancelNoOpListener());
                dialog.show();
            } catch (LoadException ignored) {
            }
        }


        /**
         * Empty negative-button handler. The dialog closes by itself.
         */
        final class CancelNoOpListener implements DialogInterface.OnClickListener {
            CancelNoOpListener() {
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
            }
        }


        /**
         * Empty positive-button handler, so confirming only closes the dialog.
         */
        final class DeleteNoOpListener implements DialogInterface.OnClickListener {
            DeleteNoOpListener() {
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
            }
        }
    }

    /**
     * Looks up the row's views once at creation so binding only reads fields.
     */
    public final class SmileViewHolder extends RecyclerView.ViewHolder {
        public final ImageButton deleteButton;
        public final TextView dateText;
        public final ImageButton downloadButton;
        public final ImageView faceImage;
        public final TextView nameText;
        public final ImageButton shareButton;

        public SmileViewHolder(View view) {
            super(view);
            faceImage = (ImageView) view.findViewById(R.id.face_image);
            // The surrounding image layout is looked up but not kept in a field.
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.face_image_layout);
            downloadButton = (ImageButton) view.findViewById(R.id.smile_download_button);
            shareButton = (ImageButton) view.findViewById(R.id.smile_share_button);
            deleteButton = (ImageButton) view.findViewById(R.id.smile_delete_button);
            dateText = (TextView) view.findViewById(R.id.smile_date);
            nameText = (TextView) view.findViewById(R.id.smile_name);
        }
    }

}
