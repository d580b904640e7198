/*
 * Builds the UI and network helpers for emotion reactions and memories. Static methods format
 * durations and read, size and preset seven toggle buttons in a reaction layout. Four nested tasks
 * prepare streaming or create, update and delete memories. bindReactions sizes every button,
 * attaches one shared ReactionToggleListener when isOwned is true, then checks, dims or hides
 * buttons from a reactions string, and getCheckedReactions reads the same seven buttons back. Each
 * task does its work in doInBackground and updates the activity or fragment in onPostExecute. The
 * memory tasks post alternating key/value strings to one endpoint, parse the reply with
 * XmlResponseParser and return "failure" unless exactly one string comes back.
 */
package app.reactions;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.api.BaseAsyncTask;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import app.model.Episode;
import app.model.SyncSettings;
import app.ui.MemoryFragment;
import app.ui.SearchRunnable;
import app.ui.PlayerFragment;
import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/** Emotion reaction helper methods. */
public final class ReactionHelper {

    /** Emotion reaction types supported. */
    public enum ReactionType {
        /**
         * getCheckedReactions adds values in this declaration order, and bindReactions looks for
         * each constant's name as a substring of its reactions string.
         */
        LIKE,
        LOVE,
        HAHA,
        YAY,
        WOW,
        SAD,
        ANGRY
    }

    /** Formats a duration in milliseconds as hours, minutes and seconds. */
    public static String formatDuration(Long duration) {
        // Stays as the literal "" until a non-zero part is appended, so a part gets a leading
        // space only when an earlier part exists.
        String durationStr = "";
        long hourMs = 60 * 60 * 1000;
        // A null duration throws NullPointerException when it is unboxed here; whole hours come
        // from integer division.
        long hours = (int) (duration / hourMs);
        // Minutes come from what is left after the whole hours are removed.
        long minutes = (int) ((duration - (hourMs * hours)) / (60 * 1000));
        // The cast applies to the remaining milliseconds before dividing by 1000, so sub-second
        // remainders are truncated; for example, 3,725,000 ms gives 1 hour, 2 minutes and 5
        // seconds.
        long seconds =
                (int) (duration - (hourMs * hours) - (minutes * 60 * 1000)) / 1000;
        // Zero-valued parts are skipped, so 120,000 ms yields only the minutes part and anything
        // under one second yields an empty string.
        if (hours > 0) {
            durationStr = hours + InvidyoApplication.instance.getString(R.string.hour);
        }
        if (minutes > 0) {
            if (durationStr != "") {
                durationStr = durationStr + " ";
            }
            durationStr =
                    durationStr + minutes + InvidyoApplication.instance.getString(R.string.minute);
        }
        if (seconds > 0) {
            if (durationStr != "") {
                durationStr = durationStr + " ";
            }
            durationStr =
                    durationStr + seconds + InvidyoApplication.instance.getString(R.string.second);
        }
        // Each number is followed directly by its localized unit string, with parts joined by
        // single spaces.
        return durationStr;
    }

    /** Get list of checked reaction buttons. */
    public static ArrayList<ReactionType> getCheckedReactions(
            RelativeLayout layout) {
        // Every react_*_button id must exist in the layout and be a ToggleImageButton, or the cast
        // or the isChecked call fails.
        ArrayList<ReactionType> reactionTypes = new ArrayList<>();
        if (((ToggleImageButton) layout.findViewById(R.id.react_like_button)).isChecked()) {
            reactionTypes.add(ReactionType.LIKE);
        }
        if (((ToggleImageButton) layout.findViewById(R.id.react_love_button)).isChecked()) {
            reactionTypes.add(ReactionType.LOVE);
        }
        if (((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).isChecked()) {
            reactionTypes.add(ReactionType.HAHA);
        }
        if (((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).isChecked()) {
            reactionTypes.add(ReactionType.YAY);
        }
        if (((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).isChecked()) {
            reactionTypes.add(ReactionType.WOW);
        }
        if (((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).isChecked()) {
            reactionTypes.add(ReactionType.SAD);
        }
        if (((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).isChecked()) {
            reactionTypes.add(ReactionType.ANGRY);
        }
        // An empty list means no button is checked.
        return reactionTypes;
    }

    /** Presets image buttons for user's selected reactions. */
    public static void bindReactions(
            RelativeLayout layout, String reactions, boolean isOwned,
            SearchRunnable listener, Handler handler) {
        // Sizing runs even when reactions is null, so the button dimensions always follow isOwned.
        setReactionButtonSize(((ToggleImageButton) layout.findViewById(R.id.react_like_button)), isOwned);
        setReactionButtonSize(((ToggleImageButton) layout.findViewById(R.id.react_love_button)), isOwned);
        setReactionButtonSize(((ToggleImageButton) layout.findViewById(R.id.react_haha_button)), isOwned);
        setReactionButtonSize(((ToggleImageButton) layout.findViewById(R.id.react_yay_button)), isOwned);
        setReactionButtonSize(((ToggleImageButton) layout.findViewById(R.id.react_wow_button)), isOwned);
        setReactionButtonSize(((ToggleImageButton) layout.findViewById(R.id.react_sad_button)), isOwned);
        setReactionButtonSize(((ToggleImageButton) layout.findViewById(R.id.react_angry_button)), isOwned);

        // One listener instance is shared by all seven buttons, so its one-second reschedule
        // treats a quick series of toggles on different buttons as a single change.
        if (isOwned) {
            // The listener posts the SearchRunnable on the given handler; when isOwned is false no
            // listener is attached, so the buttons are display-only.
            ReactionToggleListener toggleListener = new ReactionToggleListener(handler, listener);
            ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setOnCheckedChangeListener(toggleListener);
            ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setOnCheckedChangeListener(toggleListener);
            ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setOnCheckedChangeListener(toggleListener);
            ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setOnCheckedChangeListener(toggleListener);
            ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setOnCheckedChangeListener(toggleListener);
            ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setOnCheckedChangeListener(toggleListener);
            ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setOnCheckedChangeListener(toggleListener);
        }
        // With null reactions, visibility, checked state and alpha keep whatever values the
        // buttons already had.
        if (reactions != null) {
            // Each of the seven blocks follows one rule: a listed reaction is shown, checked and
            // fully opaque; an unlisted one is hidden for non-owners and shown unchecked at 0.3
            // alpha for owners.
            if (reactions.contains("LIKE")) {
                ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setChecked(true);
                ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setAlpha(1.0f);
            } else if (!isOwned) {
                ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setVisibility(View.GONE);
            } else {
                ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setChecked(false);
                ((ToggleImageButton) layout.findViewById(R.id.react_like_button)).setAlpha(0.3f);
            }
            // Matching uses String.contains, so the reactions string can list names in any order
            // or with any separator.
            if (reactions.contains("LOVE")) {
                ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setChecked(true);
                ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setAlpha(1.0f);
            } else if (!isOwned) {
                ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setVisibility(View.GONE);
            } else {
                ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setChecked(false);
                ((ToggleImageButton) layout.findViewById(R.id.react_love_button)).setAlpha(0.3f);
            }
            if (reactions.contains("HAHA")) {
                ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setChecked(true);
                ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setAlpha(1.0f);
            } else if (!isOwned) {
                ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setVisibility(View.GONE);
            } else {
                ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setChecked(false);
                ((ToggleImageButton) layout.findViewById(R.id.react_haha_button)).setAlpha(0.3f);
            }
            if (reactions.contains("YAY")) {
                ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setChecked(true);
                ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setAlpha(1.0f);
            } else if (!isOwned) {
                ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setVisibility(View.GONE);
            } else {
                ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setChecked(false);
                ((ToggleImageButton) layout.findViewById(R.id.react_yay_button)).setAlpha(0.3f);
            }
            if (reactions.contains("WOW")) {
                ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setChecked(true);
                ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setAlpha(1.0f);
            } else if (!isOwned) {
                ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setVisibility(View.GONE);
            } else {
                ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setChecked(false);
                ((ToggleImageButton) layout.findViewById(R.id.react_wow_button)).setAlpha(0.3f);
            }
            if (reactions.contains("SAD")) {
                ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setChecked(true);
                ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setAlpha(1.0f);
            } else if (!isOwned) {
                ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setVisibility(View.GONE);
            } else {
                ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setChecked(false);
                ((ToggleImageButton) layout.findViewById(R.id.react_sad_button)).setAlpha(0.3f);
            }
            if (reactions.contains("ANGRY")) {
                ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setChecked(true);
                ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setAlpha(1.0f);
            } else if (!isOwned) {
                ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setVisibility(View.GONE);
            } else {
                ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setVisibility(View.VISIBLE);
                ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setChecked(false);
                ((ToggleImageButton) layout.findViewById(R.id.react_angry_button)).setAlpha(0.3f);
            }
        }
    }

    /** Set emotion reaction button's layout parameters. */
    public static void setReactionButtonSize(ToggleImageButton button, boolean isOwned) {
        // The existing layout params are changed in place and then set again, so width and height
        // are always equal.
        ViewGroup.LayoutParams layout = button.getLayoutParams();
        if (isOwned) {
            // Owned items use summary_play_icon_size for both sides; others use
            // play_button_height.
            layout.height = button.getContext().getResources().getDimensionPixelSize(R.dimen.summary_play_icon_size);
            layout.width = button.getContext().getResources().getDimensionPixelSize(R.dimen.summary_play_icon_size);
        } else {
            layout.height = button.getContext().getResources().getDimensionPixelSize(R.dimen.play_button_height);
            layout.width = button.getContext().getResources().getDimensionPixelSize(R.dimen.play_button_height);
        }
        // Setting the params again makes the view apply the new size.
        button.setLayoutParams(layout);
    }

    /** Prepare to stream. */
    public static final class StreamSetupTask
            extends BaseAsyncTask<String, Void, String> {
        /**
         * Receives hideControls once the task finishes.
         */
        public final PlayerFragment listener;
        /**
         * Its streamInfo field is the output of this task.
         */
        public final WatchCameraActivity activity;

        public StreamSetupTask(
                WatchCameraActivity activity, PlayerFragment listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public final String doInBackground(String... params) {
            // For these two partner ids no API call is made and a SyncSettings built from 0 is
            // stored; every other id, including a null partnerId, fetches the quota through
            // InvidyoApi.getMemoryQuota.
            if (InvidyoApplication.partnerId != null && (InvidyoApplication.partnerId.equals("425") || InvidyoApplication.partnerId.equals("8140"))) {
                activity.streamInfo = new SyncSettings(0);
            } else {
                activity.streamInfo = InvidyoApi.getMemoryQuota(activity);
            }
            // The returned string carries no information, since onPostExecute does not read it.
            return "";
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Controls are hidden only after streamInfo has been assigned.
            listener.hideControls();
        }
    }

    /** Background task to delete a memory. */
    public static final class DeleteMemoryTask
            extends BaseAsyncTask<String, Void, String> {

        public final WatchCameraActivity activity;
        public final MemoryFragment adapter;
        /**
         * The list entry to remove, found in itemsCache by indexOf.
         */
        public final Episode memory;

        /**
         * Stays null unless doInBackground gets past the id check, which keeps onPostExecute from
         * touching the list when no request was sent.
         */
        public Integer position = null;

        public DeleteMemoryTask(
                WatchCameraActivity activity, MemoryFragment adapter, Episode memory) {
            this.activity = activity;
            this.adapter = adapter;
            this.memory = memory;
        }

        @Override
        public final String doInBackground(String... params) {
            // Without a server id nothing is posted and the task reports "failure".
            if (memory.id2 == null) {
                return "failure";
            }
            // The index is captured before the request so the same position can be passed to
            // notifyItemRemoved after removal.
            position = activity.itemsCache.indexOf(memory);
            // Parameters are a flat list read as key, value pairs: action=delete and id=<id2>.
            ArrayList<String> postData = new ArrayList<>();
            postData.add("action");
            postData.add("delete");
            postData.add("id");
            postData.add(String.valueOf(memory.id2));
            ArrayList<String> result = XmlResponseParser.parseResponse(0,
                    HttpHelper.sendPost(activity, "https://service.example/vms/mobile/memory", null, null,
                            postData.toArray(new String[postData.size()])), activity);
            // Any reply that parses to zero or several strings counts as "failure".
            if (result.size() == 1) {
                return result.get(0);
            } else {
                return "failure";
            }
        }

        @Override
        public final void onPostExecute(String result) {
            // The cache and adapter change only on a literal "success" reply.
            if ("success".equals(result) && position != null) {
                // Removal happens before the notify call, so the adapter sees a list that already
                // matches the removed position.
                activity.itemsCache.remove(memory);
                adapter.adapter.notifyItemRemoved(position);
            }
            super.onPostExecute(result);
        }
    }

    /** Background task to update a memory. */
    public static final class UpdateMemoryTask
            extends BaseAsyncTask<String, Void, String> {

        public final Episode memory;
        /**
         * Stored as BaseActivity, since it is only passed to HttpHelper and XmlResponseParser.
         */
        public final BaseActivity activity;

        public UpdateMemoryTask(WatchCameraActivity activity, Episode memory) {
            this.activity = activity;
            this.memory = memory;
        }

        @Override
        public final String doInBackground(String... params) {
            Long memoryId = memory.id2;
            // A null id2 skips the request and falls through to "failure".
            if (memoryId != null) {
                // title3 is sent as the name field and note as the tags field.
                String name = memory.title3;
                String tags = memory.note;
                ArrayList<String> postData = new ArrayList<>();
                postData.add("action");
                postData.add("update");
                postData.add("id");
                postData.add(String.valueOf(memoryId));
                // Null fields are left out of the post, so only fields that hold a value are sent.
                if (name != null) {
                    postData.add("name");
                    postData.add(name);
                }
                if (tags != null) {
                    postData.add("tags");
                    postData.add(tags);
                }
                ArrayList<String> result = XmlResponseParser.parseResponse(0,
                        HttpHelper.sendPost(activity, "https://service.example/vms/mobile/memory", null, null,
                                postData.toArray(new String[postData.size()])), activity);
                if (result.size() == 1) {
                    return result.get(0);
                }
            }
            return "failure";
        }

        @Override
        public final void onPostExecute(String result) {
            // No UI update follows an update, whatever the result.
            super.onPostExecute(result);
        }
    }

    /** Background task to create a memory. */
    public static final class CreateMemoryTask
            extends BaseAsyncTask<String, Void, String> {

        /**
         * Joined with StringUtils.join into the vids parameter.
         */
        public final List<Long> videoIds;
        public final Episode memory;
        public final WatchCameraActivity activity;
        public final Long durationMs;
        /**
         * Converted into the ageInHours analytics attribute through ApiConstants.hoursSince.
         */
        public final Long ageMs;

        public CreateMemoryTask(WatchCameraActivity activity,
                Episode memory, ArrayList<Long> videoIds,
                Long durationMs, Long ageMs) {
            this.activity = activity;
            this.memory = memory;
            this.videoIds = videoIds;
            this.durationMs = durationMs;
            this.ageMs = ageMs;
        }

        @Override
        public final String doInBackground(String... params) {
            // The analytics event is sent before any checks, so it is tracked even when no create
            // request is made.
            HashMap<String, Object> attributes = new HashMap<>();
            // Whole seconds by integer division, for example 45,500 ms becomes 45; a null
            // durationMs throws here.
            attributes.put("memoryLength", durationMs / 1000);
            attributes.put("ageInHours", ApiConstants.hoursSince(ageMs));
            activity.trackEvent("LiveViewSaveMemoryClick", attributes);

            // The stream id for the post is read from memory.rating.
            Long streamId = memory.rating;
            String name = memory.title3;
            String tags = memory.note;
            ArrayList<String> postData = new ArrayList<>();
            postData.add("action");
            postData.add("create");
            // A create request needs a non-null, non-empty videoIds list and a stream id;
            // otherwise no request is sent and the result is "failure".
            if (videoIds != null && !videoIds.isEmpty() && streamId != null) {
                postData.add("streamid");
                postData.add(String.valueOf(streamId));
                postData.add("vids");
                postData.add(StringUtils.join(videoIds));
                // As in the update task, name and tags are added only when they are non-null.
                if (name != null) {
                    postData.add("name");
                    postData.add(name);
                }
                if (tags != null) {
                    postData.add("tags");
                    postData.add(tags);
                }
                ArrayList<String> result = XmlResponseParser.parseResponse(0,
                        HttpHelper.sendPost(activity, "https://service.example/vms/mobile/memory", null, null,
                                postData.toArray(new String[postData.size()])), activity);
                // A reply that parses to exactly one string is returned as is; any other size
                // becomes "failure".
                if (result.size() == 1) {
                    return result.get(0);
                }
            }
            return "failure";
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success, the activity's memory list is shown again for its current resource so
            // the new memory appears.
            if ("success".equals(result)) {
                activity.showMemories(activity.currentResource, null);
            }
        }
    }
}
