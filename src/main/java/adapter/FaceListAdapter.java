/*
 * Adapter for the face thumbnail list, which also holds the selection state the click listeners
 * change. selectedFaces and multiSelect are read on every bind to choose one of three marker
 * states: a selected face gets a tint and the selected icon. With a selection and no open panel,
 * the other faces get the unselected icon. Otherwise no markers are shown. multiSelect turns true
 * only when WatchButtonClickListener opens the video panel, and expandVideo and collapseVideo turn
 * it false. Items that are not laid out cannot be redrawn directly, so each reset loop asks for a
 * rebind, which then applies the state current at bind time.
 */
package adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import animation.AnimatorBuilder;
import app.api.ApiConstants;
import app.api.LoadException;
import app.model.Video;
import app.player.VideoPlayer;
import app.ui.FaceFragment;
import app.ui.FaceNotFoundSheet;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.views.RoundedImageView;

public final class FaceListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the list passed to the constructor as is, so changes the fragment makes to it show up
     * here. Positions come from indexOf, which uses Video.equals.
     */
    public final List<Video> faces;
    public final FaceFragment fragment;

    /**
     * Raw list of Video objects, changed by FaceClickListener, WatchButtonClickListener and
     * PostOpenRunnable and read during binding.
     */
    public final ArrayList selectedFaces = new ArrayList();
    /**
     * True only while the video panel, opened through the watch button, is showing.
     */
    public boolean multiSelect = false;

    public FaceListAdapter(FaceFragment fragment, ArrayList faces) {
        this.fragment = fragment;
        this.faces = faces;
    }

    /**
     * Looks up every optional view of a face_item once, so binds and recycling can toggle them
     * without further lookups.
     */
    public final class FaceViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView faceImage;
        public final RoundedImageView faceImage2;
        public final RoundedImageView faceImage3;
        public final ImageView alertIcon;
        public final ImageView selectedIcon;
        public final ImageView unselectedIcon;
        public final ImageView noVideoIcon;
        public final TextView nameText;
        public final TextView dateText;

        public FaceViewHolder(View view) {
            super(view);
            faceImage = view.findViewById(R.id.face_image);
            faceImage2 = view.findViewById(R.id.face_image_2);
            faceImage3 = view.findViewById(R.id.face_image_3);
            RelativeLayout faceContainer = view.findViewById(R.id.face_image_layout);
            alertIcon = view.findViewById(R.id.icon_face_alert);
            selectedIcon = view.findViewById(R.id.icon_face_selected);
            nameText = view.findViewById(R.id.face_name);
            dateText = view.findViewById(R.id.face_date);
            noVideoIcon = view.findViewById(R.id.no_video_image);
            unselectedIcon = view.findViewById(R.id.icon_face_unselected);
        }
    }

    /**
     * Leaves multi-select mode and hides the secondary player's controls. It then animates the
     * heights of the video wrapper and the play button to 0 together, 300 ms each.
     */
    public final void expandVideo() throws LoadException {
        // Cleared before the activity lookup, so multiSelect is false even if that lookup throws.
        multiSelect = false;

        // If getWatchCameraActivity throws, the method exits before any animation starts; every
        // caller shown here catches and ignores the exception.
        if (fragment.getWatchCameraActivity().secondaryPlayer != null) {
            fragment.getWatchCameraActivity().secondaryPlayer.hideControls(true, false);
        }

        AnimatorBuilder videoSetBuilder = new AnimatorBuilder(fragment.rootView.findViewById(R.id.video_wrapper));
        videoSetBuilder.animateHeight(0);
        videoSetBuilder.setDuration(300L);
        videoSetBuilder.interpolator = new DecelerateInterpolator();
        ObjectAnimator videoSetAnimator = videoSetBuilder.build();
        AnimatorBuilder videoButtonBuilder = new AnimatorBuilder(fragment.rootView.findViewById(R.id.face_video_play));
        videoButtonBuilder.animateHeight(0);
        videoButtonBuilder.setDuration(300L);
        videoButtonBuilder.interpolator = new DecelerateInterpolator();
        ObjectAnimator videoButtonAnimator = videoButtonBuilder.build();
        AnimatorSet animatorSet = new AnimatorSet();
        // Both 300 ms animations start together, so the wrapper and the play button shrink in
        // step.
        animatorSet.playTogether(videoSetAnimator, videoButtonAnimator);
        animatorSet.start();
    }

    /**
     * Same as expandVideo, except that the play button's height animates to the
     * face_buttons_bar_height dimension cast to int. The wrapper still goes to 0.
     */
    public final void collapseVideo() throws LoadException {
        multiSelect = false;

        if (fragment.getWatchCameraActivity().secondaryPlayer != null) {
            fragment.getWatchCameraActivity().secondaryPlayer.hideControls(true, false);
        }

        AnimatorBuilder videoSetBuilder = new AnimatorBuilder(fragment.rootView.findViewById(R.id.video_wrapper));
        videoSetBuilder.animateHeight(0);
        videoSetBuilder.setDuration(300L);
        videoSetBuilder.interpolator = new DecelerateInterpolator();
        ObjectAnimator videoSetAnimator = videoSetBuilder.build();
        AnimatorBuilder videoButtonBuilder = new AnimatorBuilder(fragment.rootView.findViewById(R.id.face_video_play));
        // The dimension is a float in pixels, and the cast truncates it; for example, 48.75
        // becomes 48.
        videoButtonBuilder.animateHeight((int) fragment.getResources().getDimension(R.dimen.face_buttons_bar_height));
        videoButtonBuilder.setDuration(300L);
        videoButtonBuilder.interpolator = new DecelerateInterpolator();
        ObjectAnimator videoButtonAnimator = videoButtonBuilder.build();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(videoSetAnimator, videoButtonAnimator);
        animatorSet.start();
    }

    /**
     * Gives the thumbnail a semi-transparent white tint as the selected look, and shows the
     * selected icon in place of the unselected one.
     */
    public final void markFaceSelected(FaceViewHolder viewHolder) {
        viewHolder.faceImage.setColorFilter(fragment.getResources().getColor(R.color.semi_transparent_white));

        viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        viewHolder.unselectedIcon.setVisibility(View.GONE);
    }

    // Clears the selection markers of an already laid out face item
    public static void resetFaceView(View view) {
        ((RoundedImageView) view.findViewById(R.id.face_image)).setColorFilter(null);
        view.findViewById(R.id.icon_face_selected).setVisibility(View.GONE);
        // Both icons are hidden, which is the no-selection look, not the unselected look used
        // while other faces are selected.
        view.findViewById(R.id.icon_face_unselected).setVisibility(View.GONE);
    }

    /**
     * Visible items are reset at once. Off-screen ones are rebound later, and how they look then
     * depends on selectedFaces and multiSelect at that time.
     */
    public final void resetAllFaceViews() {
        for (Video faceItem : this.faces) {
            View faceView = fragment.faceRecycler.getLayoutManager().findViewByPosition(faces.indexOf(faceItem));

            if (faceView != null) {
                resetFaceView(faceView);
            } else {
                fragment.faceRecycler.getAdapter().notifyItemChanged(faces.indexOf(faceItem));
            }
        }
    }

    @Override
    public int getItemCount() {
        return faces.size();
    }

    /**
     * Uses the first non-null of endTime, createdAt and watchedTime. For example, a face with no
     * endTime and a createdAt of 1700 gets the id 1700. A null entry gets NO_ID, and a face with
     * none of the three gets 0.
     */
    @Override
    public long getItemId(int position) {
        final Video face = faces.get(position);

        if (face == null) {
            return RecyclerView.NO_ID;
        }

        if (face.endTime != null) {
            return face.endTime;
        }

        if (face.createdAt != null) {
            return face.createdAt;
        }

        if (face.watchedTime != null) {
            return face.watchedTime;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The base class hands this to the two-argument bind, so payloads never cause a partial
        // update.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.activity.m_2.k(parent, R.layout.face_item, parent, false);
        FaceViewHolder viewHolder = new FaceViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        FaceViewHolder fvh = ((FaceViewHolder) viewHolder);

        // The bind leaves noVideoIcon unchanged when a face has more than one image, so this reset
        // keeps a reused holder from showing the previous face's icon.
        fvh.alertIcon.setVisibility(View.GONE);
        fvh.noVideoIcon.setVisibility(View.GONE);
        fvh.faceImage2.setVisibility(View.GONE);
        fvh.faceImage3.setVisibility(View.GONE);
        fvh.selectedIcon.setVisibility(View.GONE);
        fvh.unselectedIcon.setVisibility(View.GONE);
        fvh.faceImage.setColorFilter(null);

        fvh.selectedIcon.setVisibility(View.GONE);
        fvh.unselectedIcon.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FaceFragment context = this.fragment;
        final Video face = faces.get(position);

        // Chooses the marker state. A selected face is tinted. While a selection exists without
        // the panel, the other faces show the unselected icon. Otherwise no marker is shown.
        if (selectedFaces.contains(face)) {
            markFaceSelected((FaceViewHolder) viewHolder);
        } else if (selectedFaces.size() > 0 && !multiSelect) {
            ((FaceViewHolder) viewHolder).faceImage.setColorFilter(null);
            ((FaceViewHolder) viewHolder).selectedIcon.setVisibility(View.GONE);
            ((FaceViewHolder) viewHolder).unselectedIcon.setVisibility(View.VISIBLE);
        } else {
            ((FaceViewHolder) viewHolder).faceImage.setColorFilter(null);
            ((FaceViewHolder) viewHolder).selectedIcon.setVisibility(View.GONE);
            ((FaceViewHolder) viewHolder).unselectedIcon.setVisibility(View.GONE);
        }

        try {
            // Loads the first image name. Any exception, including an empty images list, is
            // swallowed, and the thumbnail keeps what it had.
            context.getInvidyoActivity().sessionHelper.loadImage("https://media.example/vms/" + face.images.get(0), ((FaceViewHolder) viewHolder).faceImage, R.drawable.dark_loader, true);
        } catch (Exception ignore) {
        }

        // With an event open, the name and alert are hidden. A face with a startTime shows its
        // title and loses both icons, overriding the state set above, but the tint from
        // markFaceSelected stays.
        if (context.selectedEvent != null) {
            ((FaceViewHolder) viewHolder).alertIcon.setVisibility(View.GONE);
            ((FaceViewHolder) viewHolder).nameText.setVisibility(View.GONE);
        } else if (face.startTime != null) {
            ((FaceViewHolder) viewHolder).nameText.setVisibility(View.VISIBLE);
            ((FaceViewHolder) viewHolder).alertIcon.setVisibility(View.GONE);
            ((FaceViewHolder) viewHolder).selectedIcon.setVisibility(View.GONE);
            ((FaceViewHolder) viewHolder).unselectedIcon.setVisibility(View.GONE);
            ((FaceViewHolder) viewHolder).nameText.setText(face.title);
        } else {
            ((FaceViewHolder) viewHolder).nameText.setVisibility(View.VISIBLE);
            ((FaceViewHolder) viewHolder).alertIcon.setVisibility(View.VISIBLE);
            ((FaceViewHolder) viewHolder).nameText.setText("...");
        }

        // More than one image shows the stacked extra thumbnails. With one image or fewer, the
        // no-video icon shows when watchedTime is null.
        if (face.images.size() > 1) {
            ((FaceViewHolder) viewHolder).faceImage2.setVisibility(View.VISIBLE);
            ((FaceViewHolder) viewHolder).faceImage3.setVisibility(View.VISIBLE);
        } else {
            if (face.watchedTime == null) {
                ((FaceViewHolder) viewHolder).noVideoIcon.setVisibility(View.VISIBLE);
            } else {
                ((FaceViewHolder) viewHolder).noVideoIcon.setVisibility(View.GONE);
            }

            ((FaceViewHolder) viewHolder).faceImage2.setVisibility(View.GONE);
            ((FaceViewHolder) viewHolder).faceImage3.setVisibility(View.GONE);
        }

        ((FaceViewHolder) viewHolder).faceImage.setOnClickListener(new FaceClickListener(this, face, viewHolder));

        // createdAt is formatted for the date label on every bind.
        String dateStr = BaseActivity.dateTimeFormat.format(face.createdAt);
        ((FaceViewHolder) viewHolder).dateText.setText(dateStr);
    }

    /**
     * Action of the watch button, bound to one face and to that face's holder at wiring time. The
     * holder may be null when the face was off screen.
     */
    public final class WatchButtonClickListener implements View.OnClickListener {
        public final Video face;
        public final FaceViewHolder holder;

        public WatchButtonClickListener(Video face, FaceViewHolder holder) {
            this.face = face;
            this.holder = holder;
        }

        public void onClick(View view) {
            Video face = this.face;

            // A null watchedTime means there is no video: the else branch logs the tap and opens
            // FaceNotFoundSheet.
            if (face.watchedTime != null) {
                FaceViewHolder viewHolder = this.holder;

                // With the panel already open, the button toggles: it pauses a running secondary
                // player, or else attaches this face's video.
                if (multiSelect) {
                    try {
                        // Pause the running player, otherwise start playing this face's video
                        if (fragment.getWatchCameraActivity().secondaryPlayer != null && VideoPlayer.instance != null) {
                            VideoPlayer.instance.setPaused(true);
                        } else {
                            fragment.attachSurfaces(this.face, fragment.videoView, null, 0L, true, false);
                            {
                                HashMap extra = new HashMap();
                                extra.put("ageInHours", ApiConstants.hoursSince(face.createdAt));
                                fragment.getWatchCameraActivity().trackEvent("FaceViewWatchFaceVideoClick", extra);
                            }
                        }
                    } catch (LoadException ignore) {
                    }

                    // The buttons switch to pause even if the activity lookup above threw.
                    fragment.rootView.findViewById(R.id.watch_face_button).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.pause_face_button).setVisibility(View.VISIBLE);
                } else {
                    // With multiSelect true, later rebinds tint only the selected face and show no
                    // unselected icons on the others.
                    multiSelect = true;

                    // Screen width times 9/16, the wrapper animator's target height. For
                    // example, a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
                    int timeOut = ((WatchCameraActivity) fragment.getActivity()).getScreenWidth() * 9 / 16;

                    AnimatorBuilder videoSetBuilder = new AnimatorBuilder(fragment.rootView.findViewById(R.id.video_wrapper));
                    // The wrapper grows to a 16:9 frame across the screen width, while the play
                    // button grows to the bar height, both over 300 ms.
                    videoSetBuilder.animateHeight(timeOut);
                    videoSetBuilder.setDuration(300L);
                    videoSetBuilder.interpolator = new DecelerateInterpolator();
                    ObjectAnimator videoSetAnimator = videoSetBuilder.build();
                    AnimatorBuilder videoButtonBuilder = new AnimatorBuilder(fragment.rootView.findViewById(R.id.face_video_play));
                    videoButtonBuilder.animateHeight((int) fragment.getResources().getDimension(R.dimen.face_buttons_bar_height));
                    videoButtonBuilder.setDuration(300L);
                    videoButtonBuilder.interpolator = new DecelerateInterpolator();
                    ObjectAnimator videoButtonAnimator = videoButtonBuilder.build();

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(videoSetAnimator, videoButtonAnimator);
                    animatorSet.start();

                    try {
                        fragment.attachSurfaces(this.face, fragment.videoView, null, 0L, true, false);

                        {
                            HashMap extra = new HashMap();
                            extra.put("ageInHours", ApiConstants.hoursSince(face.createdAt));
                            fragment.getWatchCameraActivity().trackEvent("FaceViewWatchFaceVideoClick", extra);
                        }
                    } catch (LoadException ignore) {
                    }

                    fragment.rootView.findViewById(R.id.watch_face_button).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.pause_face_button).setVisibility(View.VISIBLE);

                    // Clears the markers of the previous selection, then replaces the selection
                    // with this face alone.
                    for (Video faceItem : faces) {
                        View faceView = fragment.faceRecycler.getLayoutManager().findViewByPosition(faces.indexOf(faceItem));

                        if (faceView != null) {
                            resetFaceView(faceView);
                        } else {
                            fragment.faceRecycler.getAdapter().notifyItemChanged(faces.indexOf(faceItem));
                        }
                    }

                    ArrayList selectedFaces = FaceListAdapter.this.selectedFaces;
                    selectedFaces.clear();
                    // No holder when the face was off screen as the button was wired; a rebind marks it.
                    if (viewHolder != null) {
                        markFaceSelected(viewHolder);
                    } else {
                        notifyItemChanged(faces.indexOf(face));
                    }
                    // Added after marking; rebinds requested above run at a later layout pass, so
                    // they already see the face as selected.
                    selectedFaces.add(face);
                }
            } else {
                try {
                    // Logs the tap on a face without a video; if this lookup fails, the sheet is
                    // still tried.
                    fragment.getWatchCameraActivity().trackEvent("FaceViewWatchDeletedFaceVideoClick", null);
                } catch (LoadException ignore) {
                }

                try {
                    // The sheet gets the adapter's live selectedFaces list, not this listener's
                    // face.
                    FaceNotFoundSheet notFoundSheet = new FaceNotFoundSheet(FaceListAdapter.this.fragment, selectedFaces);
                    notFoundSheet.showNow(fragment.getWatchCameraActivity().getSupportFragmentManager(), "no_face_video");
                } catch (LoadException ignore) {
                }
            }
        }
    }
}
