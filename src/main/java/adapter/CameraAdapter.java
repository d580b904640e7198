/*
 * Binds a list of camera `Settings` to card rows in a `RecyclerView` and turns taps on a card into
 * navigation. Each row is either the add-camera placeholder, which opens setup, or a camera card
 * showing a thumbnail, name, online or offline status and, while the camera is online, its air,
 * temperature and humidity readings. Sizes are worked out from the hosting activity's screen
 * width. A tap on the thumbnail casts the activity to `WatchCameraActivity`, so the adapter must
 * be hosted by one. The list is kept by reference, so changes the caller makes show up on the next
 * bind.
 */
package adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.api.ApiConstants;
import app.http.TemperatureUnit;
import app.model.Media;
import app.model.Settings;
import app.ui.AirQualityFragment;
import app.ui.HumidityFragment;
import app.ui.TemperatureFragment;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Uses the raw adapter type, so each bind and create method casts holders to `CameraViewHolder`,
 * the only holder type `onCreateViewHolder` returns.
 */
public final class CameraAdapter extends RecyclerView.Adapter {
    /**
     * The host activity supplies the screen width, the image loader in `sessionHelper`, resources
     * and the context for starting activities.
     */
    public final BaseActivity activity;
    /**
     * Stored as passed, without a copy; it may be null, which `getItemCount` reports as an empty
     * list.
     */
    public final List<Settings> cameras;

    public CameraAdapter(BaseActivity activity, List<Settings> list) {
        this.activity = activity;
        this.cameras = list;
    }

    @Override
    public final int getItemCount() {
        // Reads the field once into a local so the null check and the size refer to the same list.
        List<Settings> list = cameras;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public final long getItemId(int i) {
        Media settings;
        // The index and null checks come first and the item is assigned inside the condition. An
        // index past the end, a null entry or a null id all give -1, so several rows can share
        // that id.
        if (cameras != null && i < cameras.size() && (settings = cameras.get(i)) != null) {
            if (settings.getId() == null) {
                return -1;
            }
            return settings.getId();
        }
        return -1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        List<Settings> list = cameras;
        if (list != null) {
            // A position beyond the current list size binds nothing and leaves the recycled row
            // exactly as it was last bound.
            if (list.size() > i) {
                final Settings settings = list.get(i);
                // This item is the "add new camera" placeholder that opens camera setup.
                if (settings.paused) {
                    ((CameraViewHolder) viewHolder).addButton.setVisibility(View.VISIBLE);
                    ((CameraViewHolder) viewHolder).wrapper.setVisibility(View.GONE);
                    ((CameraViewHolder) viewHolder).addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // `CLEAR_TOP` drops any activities above an existing setup screen in
                            // the task, and `NO_ANIMATION` skips the transition.
                            activity.startActivity(new Intent(activity, SetupV2Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        }
                    });
                    return;
                }
                ((CameraViewHolder) viewHolder).addButton.setVisibility(View.GONE);
                ((CameraViewHolder) viewHolder).wrapper.setVisibility(View.VISIBLE);
                // Rows are recycled, so each branch sets the visibility of every toggled view both
                // ways.
                ViewGroup.LayoutParams layoutParams = ((CameraViewHolder) viewHolder).cameraImage.getLayoutParams();
                // The thumbnail is kept at a 16:9 aspect ratio across the full screen width. For
                // example, a 1080 px width gives 1080*9/16 = 607 after integer division.
                layoutParams.height = (activity.getScreenWidth() * 9) / 16;
                ((CameraViewHolder) viewHolder).cameraImage.setLayoutParams(layoutParams);
                ((CameraViewHolder) viewHolder).cameraImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ((WatchCameraActivity) activity).showWatchFragment(settings, false);
                    }
                });
                ((CameraViewHolder) viewHolder).nameText.setText(settings.title);
                // The card loads its thumbnail from the camera's large-image path appended to a
                // fixed media base address. The remaining boolean flags are passed straight
                // through to the loader.
                activity.sessionHelper.load("https://media.example/vms/" + settings.getLargeUrl(), ((CameraViewHolder) viewHolder).cameraImage, null, true, false, true);
                ((CameraViewHolder) viewHolder).cameraImage.setColorFilter(InvidyoApplication.instance.getResources().getColor(R.color.semi_transparent));
                // The `playing` flag decides between the online layout with readings and the
                // offline layout with an elapsed-time label.
                if (settings.playing) {
                    ((CameraViewHolder) viewHolder).onlineColor.setVisibility(View.VISIBLE);
                    ((CameraViewHolder) viewHolder).offlineColor.setVisibility(View.GONE);
                    ((CameraViewHolder) viewHolder).onlineText.setText(R.string.online);
                    // Model checks pick the reading panels: a model passing the camera check shows
                    // air and humidity, `isInv400` shows only humidity, and any other model shows
                    // neither.
                    if (!ApiConstants.isInvidyoCam(settings)) {
                        if (ApiConstants.isInv400(settings)) {
                            ((CameraViewHolder) viewHolder).airWrapper.setVisibility(View.GONE);
                            ((CameraViewHolder) viewHolder).humWrapper.setVisibility(View.VISIBLE);
                        } else {
                            ((CameraViewHolder) viewHolder).airWrapper.setVisibility(View.GONE);
                            ((CameraViewHolder) viewHolder).humWrapper.setVisibility(View.GONE);
                        }
                    } else {
                        ((CameraViewHolder) viewHolder).airWrapper.setVisibility(View.VISIBLE);
                        ((CameraViewHolder) viewHolder).humWrapper.setVisibility(View.VISIBLE);
                    }
                    // Temperature is shown for any of the three model checks, which is a wider set
                    // than the air and humidity rules above.
                    if (ApiConstants.isInv3Family(settings) || ApiConstants.isInvidyoCam(settings) || ApiConstants.isInv400(settings)) {
                        ((CameraViewHolder) viewHolder).tempWrapper.setVisibility(View.VISIBLE);
                    } else {
                        ((CameraViewHolder) viewHolder).tempWrapper.setVisibility(View.GONE);
                    }
                    // Each reading is set inside its own try block, so an exception while filling
                    // one panel still lets the following panels be filled.
                    try {
                        // The `speed` field is read as an air level from 0 to 3, mapping 0 to very
                        // good, 1 to good, 2 to bad and 3 to very bad. Any other value leaves the
                        // air text as it was.
                        int airLevel = settings.speed;
                        if (airLevel != 0) {
                            if (airLevel != 1) {
                                if (airLevel != 2) {
                                    if (airLevel == 3) {
                                        ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.air_value)).setText(activity.getResources().getText(R.string.air_very_bad));
                                    }
                                } else {
                                    ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.air_value)).setText(activity.getResources().getText(R.string.air_bad));
                                }
                            } else {
                                ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.air_value)).setText(activity.getResources().getText(R.string.air_good));
                            }
                        } else {
                            ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.air_value)).setText(activity.getResources().getText(R.string.air_very_good));
                        }
                    } catch (Exception ignored) {
                    }
                    // The temperature text is the `quality` value followed by the unit symbol
                    // chosen from the profile's unit. The same color, resolved from `quality`,
                    // `cursor` and the unit, tints both the text and the swatch.
                    try {
                        ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.temp_value)).setText(settings.quality + (InvidyoApplication.profile.unit.equals(TemperatureUnit.CELSIUS) ? activity.getResources().getString(R.string.celcius) : activity.getResources().getString(R.string.fahrenheit)));
                        ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.temp_value)).setTextColor(TemperatureFragment.resolveTemperatureColorTwo(settings.quality, settings.cursor, InvidyoApplication.profile.unit));
                        ((ImageView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.temp_color)).setColorFilter(TemperatureFragment.resolveTemperatureColorTwo(settings.quality, settings.cursor, InvidyoApplication.profile.unit));
                    } catch (Exception ignored) {
                    }
                    // Humidity is shown as `bufferSize` with a percent sign, for example 45
                    // becomes "45%". The color from `bufferSize` and `sorter` tints both the text
                    // and the swatch.
                    try {
                        ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.hum_value)).setText(settings.bufferSize + "%");
                        ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.hum_value)).setTextColor(HumidityFragment.humidityColorAlt(settings.bufferSize, settings.sorter));
                        ((ImageView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.hum_color)).setColorFilter(HumidityFragment.humidityColorAlt(settings.bufferSize, settings.sorter));
                    } catch (Exception ignored) {
                    }
                    // The level is inverted before the color lookup: level 0 (very good) asks for
                    // color 3 and level 3 (very bad) asks for color 0.
                    try {
                        ((ImageView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.air_color)).setColorFilter(AirQualityFragment.getAirColorMuted(3 - settings.speed));
                        ((TextView) ((CameraViewHolder) viewHolder).wrapper.findViewById(R.id.air_value)).setTextColor(AirQualityFragment.getAirColorMuted(3 - settings.speed));
                    } catch (Exception ignored) {
                    }
                } else {
                    ((CameraViewHolder) viewHolder).onlineColor.setVisibility(View.GONE);
                    ((CameraViewHolder) viewHolder).offlineColor.setVisibility(View.VISIBLE);
                    ((CameraViewHolder) viewHolder).airWrapper.setVisibility(View.GONE);
                    ((CameraViewHolder) viewHolder).tempWrapper.setVisibility(View.GONE);
                    ((CameraViewHolder) viewHolder).humWrapper.setVisibility(View.GONE);
                    // Elapsed time since the camera was last seen. A null last-seen value is
                    // treated as 0, which selects the plain offline text.
                    long offlineMillis;
                    if (settings.lastSeen2 != null) {
                        offlineMillis = System.currentTimeMillis() - settings.lastSeen2;
                    } else {
                        offlineMillis = 0L;
                    }
                    // A difference of exactly 0, whether from a null last-seen value or a value
                    // equal to now, shows plain offline text without a duration.
                    if (offlineMillis == 0) {
                        ((CameraViewHolder) viewHolder).onlineText.setText(activity.getResources().getString(R.string.offline));
                    } else if (offlineMillis < 3600000) {
                        // Whole minutes are rounded down. For example, 150000 ms gives 2 and
                        // anything under 60000 ms gives 0, which is also passed as the plural
                        // quantity.
                        int minutes = (int) (offlineMillis / 60000);
                        ((CameraViewHolder) viewHolder).onlineText.setText(activity.getResources().getQuantityString(R.plurals.offline_for_minutes, minutes, new Object[]{Integer.valueOf(minutes)}));
                    } else if (offlineMillis < 86400000) {
                        // From one hour up to just under 24 hours, whole hours are used. For
                        // example, 5400000 ms (90 minutes) gives 1.
                        int hours = (int) (offlineMillis / 3600000);
                        ((CameraViewHolder) viewHolder).onlineText.setText(activity.getResources().getQuantityString(R.plurals.offline_for_hours, hours, new Object[]{Integer.valueOf(hours)}));
                    } else {
                        // From 24 hours up, whole days are used. For example, 200000000 ms gives
                        // 2.
                        int days = (int) (offlineMillis / 86400000);
                        ((CameraViewHolder) viewHolder).onlineText.setText(activity.getResources().getQuantityString(R.plurals.offline_for_days, days, new Object[]{Integer.valueOf(days)}));
                    }
                }
                // Runs for every camera card, online or offline, but not for the placeholder,
                // which returns earlier.
                ViewGroup.LayoutParams layoutParams2 = ((CameraViewHolder) viewHolder).underline.getLayoutParams();
                // The name underline spans two thirds of the screen width. For example, 1080 px
                // gives 720.
                layoutParams2.width = (activity.getScreenWidth() * 2) / 3;
                ((CameraViewHolder) viewHolder).underline.setLayoutParams(layoutParams2);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row inflates the same `camera_item` layout and the view type argument is ignored,
        // so placeholder and camera cards share one holder type.
        View inflate = androidx.activity.m_2.k(viewGroup, R.layout.camera_item, viewGroup, false);
        return new CameraViewHolder(inflate);
    }

    /**
     * Looks up every view a row needs once, when the row is created, so binding only reads fields.
     * The `addButton` and `wrapper` fields are the two alternative contents that
     * `onBindViewHolder` switches between.
     */
    public final class CameraViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout addButton;
        public final RelativeLayout airWrapper;
        public final ImageView cameraImage;
        public final RelativeLayout humWrapper;
        public final TextView nameText;
        public final ImageView offlineColor;
        public final TextView onlineText;
        public final RelativeLayout tempWrapper;
        public final RelativeLayout underline;
        public final RelativeLayout wrapper;
        public final ImageView onlineColor;

        /**
         * Each lookup expects the matching id in `camera_item`. The environment wrapper is looked
         * up but not kept in a field.
         */
        public CameraViewHolder(View view) {
            super(view);
            cameraImage = (ImageView) view.findViewById(R.id.camera_image);
            nameText = (TextView) view.findViewById(R.id.camera_name);
            underline = (RelativeLayout) view.findViewById(R.id.textUnderline);
            addButton = (RelativeLayout) view.findViewById(R.id.add_new_cam_button);
            wrapper = (RelativeLayout) view.findViewById(R.id.camera_wrapper);
            onlineColor = (ImageView) view.findViewById(R.id.online_color);
            offlineColor = (ImageView) view.findViewById(R.id.offline_color);
            onlineText = (TextView) view.findViewById(R.id.online_text);
            airWrapper = (RelativeLayout) view.findViewById(R.id.air_wrapper);
            tempWrapper = (RelativeLayout) view.findViewById(R.id.temp_wrapper);
            humWrapper = (RelativeLayout) view.findViewById(R.id.hum_wrapper);
            RelativeLayout environmentWrapper = (RelativeLayout) view.findViewById(R.id.cam_environment_wrapper);
        }
    }

}
