/*
 * Handles a tap on a face thumbnail in the face list, sharing state with FaceListAdapter through
 * its selectedFaces list and multiSelect flag and with FaceFragment through selectedEvent. A tap
 * on a face with a positive startTime, while no event is open, opens that face as the selected
 * event. It clears the selection, reloads events and installs a back action (PostOpenRunnable)
 * that undoes this. Any other tap toggles selection. With the video panel closed, taps build up a
 * selection and swap the watch, pause and clear buttons. With the panel open (multiSelect), a tap
 * replaces the selection with one face and plays its video.
 */
package adapter;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiConstants;
import app.api.LoadException;
import app.model.Video;
import app.ui.FaceFragment;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.views.RoundedImageView;

/**
 * Built anew on each bind, so face and holder are the item and view holder current at that bind.
 */
public final class FaceClickListener implements View.OnClickListener {
    public final Video face;
    public final RecyclerView.ViewHolder holder;
    public final FaceListAdapter adapter;

    public FaceClickListener(FaceListAdapter adapter, Video face, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.face = face;
        this.holder = holder;
    }

    /**
     * Returns after the event-open branch, so that branch never changes the selection toggling
     * below.
     */
    public void onClick(View view) {
        FaceFragment fragment = adapter.fragment;

        // Only faces with a positive startTime open as an event; a null or zero startTime falls
        // through to selection. The check is skipped while an event is already open.
        if (fragment.selectedEvent == null && face.startTime != null && face.startTime > 0) {
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The selection is emptied before the event is set, so items bound after the reload
            // carry no selection markers.
            adapter.selectedFaces.clear();
            fragment.selectedEvent = this.face;
            fragment.loadEvents();

            try {
                // Closes the video panel (both heights to 0) and drops multiSelect. A
                // LoadException from the activity lookup is ignored, and the event still opens.
                adapter.expandVideo();
            } catch (LoadException ignore) {
            }

            fragment.applyDefaultColors();
            ((BaseActivity) fragment.getActivity()).toolbar.findViewById(R.id.face_person_edit_button).setVisibility(View.VISIBLE);
            String title = face.title;
            // The face's title becomes the back-button title; pressing back runs PostOpenRunnable,
            // which clears selectedEvent again.
            fragment.showBackButton(new PostOpenRunnable(this), title);

            return;
        }

        try {
            // Controls are hidden before any selection change. If the activity lookup fails, the
            // selection logic still runs.
            if (fragment.getWatchCameraActivity().secondaryPlayer != null) {
                fragment.getWatchCameraActivity().secondaryPlayer.hideControls(true, false);
            }
        } catch (LoadException ignore) {
        }

        ArrayList selectedFaces = adapter.selectedFaces;

        // Membership uses Video.equals, so an equal but distinct Video object counts as selected.
        if (selectedFaces.contains(this.face)) {
            selectedFaces.remove(this.face);

            // With the panel open, the selection held only this face, so removing it leaves
            // nothing selected: every marker is cleared and the panel closes.
            if (adapter.multiSelect) {
                adapter.resetAllFaceViews();
                try {
                    adapter.expandVideo();
                } catch (LoadException ignore) {
                }

                fragment.rootView.findViewById(R.id.multi_facee_clear_button).setVisibility(View.GONE);
            } else if (selectedFaces.size() > 0) {
                fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Other faces stay selected, so this item drops the tint and shows the unselected
                // icon, like its unselected neighbours.
                FaceListAdapter.FaceViewHolder viewHolder = (FaceListAdapter.FaceViewHolder) holder;
                viewHolder.faceImage.setColorFilter(null);
                viewHolder.selectedIcon.setVisibility(View.GONE);
                viewHolder.unselectedIcon.setVisibility(View.VISIBLE);

                // With exactly one face left, the watch button is re-wired to that face. Its
                // holder is looked up by adapter position and is null when the item is off screen;
                // WatchButtonClickListener handles a null holder by asking for a rebind.
                if (selectedFaces.size() == 1) {
                    fragment.rootView.findViewById(R.id.multi_facee_clear_button).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.pause_face_button).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.watch_face_button).setVisibility(View.VISIBLE);
                    Video remaining = (Video) selectedFaces.get(0);
                    fragment.rootView.findViewById(R.id.watch_face_button).setOnClickListener(adapter.new WatchButtonClickListener(remaining, (FaceListAdapter.FaceViewHolder) fragment.faceRecycler.findViewHolderForAdapterPosition(adapter.faces.indexOf(remaining))));
                }
            } else {
                // The last selected face was removed, so all markers are cleared and the panel is
                // closed.
                fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                adapter.resetAllFaceViews();
                try {
                    adapter.expandVideo();
                } catch (LoadException ignore) {
                }

                fragment.rootView.findViewById(R.id.multi_facee_clear_button).setVisibility(View.GONE);
            }
        } else {
            // Panel closed: the tapped face is added to the selection rather than replacing it.
            if (!adapter.multiSelect) {
                fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                try {
                    // Sets the play-button bar to its bar height while the video wrapper stays at
                    // 0.
                    adapter.collapseVideo();
                } catch (LoadException ignore) {
                }

                selectedFaces.add(this.face);
                FaceListAdapter.FaceViewHolder viewHolder = (FaceListAdapter.FaceViewHolder) this.holder;
                adapter.markFaceSelected(viewHolder);

                // On the first selection, the other faces get the unselected icon. Faces with a
                // startTime are skipped in the list view, because their bind hides both icons.
                if (selectedFaces.size() == 1) {
                    for (Video f : adapter.faces) {
                        if (!f.equals(this.face)) {
                            if (fragment.selectedEvent != null || f.startTime == null) {
                                // findViewByPosition returns null for items not laid out. Those
                                // are rebound instead, and the bind shows the unselected icon
                                // because the selection is non-empty and multiSelect is false.
                                View faceView = fragment.faceRecycler.getLayoutManager().findViewByPosition(adapter.faces.indexOf(f));

                                if (faceView != null) {
                                    RoundedImageView faceImage = faceView.findViewById(R.id.face_image);
                                    faceImage.setColorFilter(null);
                                    faceView.findViewById(R.id.icon_face_selected).setVisibility(View.GONE);
                                    faceView.findViewById(R.id.icon_face_unselected).setVisibility(View.VISIBLE);
                                } else {
                                    fragment.faceRecycler.getAdapter().notifyItemChanged(adapter.faces.indexOf(f));
                                }
                            }
                        }
                    }
                    // A single selection can be watched, so the watch button is bound to this face
                    // and its holder.
                    fragment.rootView.findViewById(R.id.watch_face_button).setOnClickListener(adapter.new WatchButtonClickListener(face, viewHolder));
                    fragment.rootView.findViewById(R.id.pause_face_button).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.watch_face_button).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.multi_facee_clear_button).setVisibility(View.GONE);
                } else {
                    // Two or more faces are selected: only the clear button is offered, and both
                    // the watch and pause buttons are hidden.
                    fragment.rootView.findViewById(R.id.multi_facee_clear_button).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.pause_face_button).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.watch_face_button).setVisibility(View.GONE);
                }
            } else {
                // Panel open: every visible item is reset, and off-screen items are rebound,
                // before the selection is replaced by this face alone.
                for (Video f : adapter.faces) {
                    View faceView = fragment.faceRecycler.getLayoutManager().findViewByPosition(adapter.faces.indexOf(f));
                    if (faceView != null) {
                        FaceListAdapter.resetFaceView(faceView);
                    } else {
                        fragment.faceRecycler.getAdapter().notifyItemChanged(adapter.faces.indexOf(f));
                    }
                }

                selectedFaces.clear();
                selectedFaces.add(this.face);

                FaceListAdapter.FaceViewHolder viewHolder = (FaceListAdapter.FaceViewHolder) this.holder;
                adapter.markFaceSelected(viewHolder);

                // Only a face with a non-null watchedTime has a video to play. The buttons switch
                // to pause before playback is attached.
                if (this.face.watchedTime != null) {
                    fragment.rootView.findViewById(R.id.watch_face_button).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.pause_face_button).setVisibility(View.VISIBLE);

                    try {
                        fragment.attachSurfaces(this.face, fragment.videoView, null, 0L, true, false);

                        HashMap extra = new HashMap();
                        // The logged age comes from createdAt; a LoadException from attaching
                        // skips the log but keeps the pause button shown.
                        extra.put("ageInHours", ApiConstants.hoursSince(this.face.createdAt));
                        InvidyoApplication.logEvent("FaceViewWatchFaceVideoClick", fragment.getHostContext(), extra);
                    } catch (LoadException ignore) {
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.no_related_video, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
