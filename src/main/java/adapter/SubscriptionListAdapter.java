/*
 * Builds the subscription list rows: each row except the last shows a camera's image, title and a
 * status line, and the last row is a buy-a-new-camera tile. For a camera row, getView first
 * decides whether the subscription is active, then splits active rows into recurring, drained
 * non-recurring and timed non-recurring cases. Each case has its own colours, buttons and status
 * text. Store, cancel and shop buttons record an analytics event through the activity and open a
 * web page in the browser, choosing the Turkish or English page from the device language.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import app.model.Settings;
import app.api.ApiConstants;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SubscriptionActivity;

public final class SubscriptionListAdapter extends ListAdapter<Settings> {

    public SubscriptionListAdapter(SubscriptionActivity subscriptionActivity, List<Settings> list) {
        this.items = list;
    this.activity=subscriptionActivity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so every visibility,
        // colour and listener below is set on a fresh view.
        View standardView = inflater.inflate(R.layout.subscription_row, null);


        // the last row offers buying a new camera
        if (position!=items.size()-1) {
            // Any position except the last is a camera row: the buy-new-camera panel is hidden and
            // the subscription info panel is shown.
            standardView.findViewById(R.id.buy_new_cam_button).setVisibility(View.GONE);
            standardView.findViewById(R.id.subscription_info).setVisibility(View.VISIBLE);
            Settings account = null;
            if (items.get(position).category!=null) {
                account = items.get(position);
            }
            // The camera image URL is the vendor base path followed by the item's large-image
            // path.
            String imagePath = "https://camvendor.example/vms/" + account.getLargeUrl();
            activity.sessionHelper.loadImage(imagePath, (ImageView) standardView.findViewById(R.id.cam_image), null, true);
            String video_name = account.title;
            TextView nameView = (TextView) standardView.findViewById(R.id.subcription_cam_name);
            TextView statusView = (TextView) standardView.findViewById(R.id.subscription_type);
            // A row starts active and becomes inactive when startMs is set and already in the
            // past, or when language2 is set and height2 is below 720. For example, a startMs one
            // second ago gives a negative difference and marks the row inactive.
            boolean active = true;
            if (account.startMs != null && (account.startMs-System.currentTimeMillis())<0)
                active = false;
            if (account.language2 != null && account.height2<720)
                active = false;
            // Inactive rows use the on-picture text colour and the subscription background, and
            // replace the cancel button with a buy button.
            if (!active) {
                nameView.setTextColor(activity.getResources().getColor(R.color.text_on_picture));
                statusView.setTextColor(activity.getResources().getColor(R.color.text_on_picture));
                standardView.setBackgroundColor(activity.getResources().getColor(R.color.subscription_color));
                standardView.findViewById(R.id.cancel_subscription_button).setVisibility(View.GONE);
                standardView.findViewById(R.id.buy_subscription_button).setVisibility(View.VISIBLE);
                // Both language branches record the same event and differ only in the store page's
                // lang parameter.
                standardView.findViewById(R.id.buy_subscription_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                            activity.trackEvent("BuySubscriptionClickFromShop", null);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://camvendor.example/vms/store.htm?lang=tr&forceLogin=true"));
                            activity.startActivity(i);
                        } else {
                            activity.trackEvent("BuySubscriptionClickFromShop", null);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://camvendor.example/vms/store.htm?lang=en&forceLogin=true"));
                            activity.startActivity(i);
                        }
                    }
                });
                // height2 picks the status text: 4, 8 and 24 each get their own string, and any
                // other value, such as 720 or more, gets the no-time text.
                switch (account.height2) {
                    case 4:
                        statusView.setText(activity.getResources().getString(R.string.buy_subscription_text_list_4h));
                        break;
                    case 8:
                        statusView.setText(activity.getResources().getString(R.string.buy_subscription_text_list_8h));
                        break;
                    case 24:
                        statusView.setText(activity.getResources().getString(R.string.buy_subscription_text_list_day));
                        break;
                    default:
                        statusView.setText(activity.getResources().getString(R.string.buy_subscription_text_list_no_time));
                        break;
                }
            } else {
                // A row counts as recurring only when language2 is one of the four listed codes,
                // drained is true, endMs is set and ratio is above zero, since compareTo returns 1
                // only for a strictly greater value.
                boolean isRecuring = false;
                if (account.language2!=null && (account.language2.equals("SMART_FTP_WEEK") || account.language2.equals("SMART_FTP_DAY_PAID") || account.language2.equals("SMART_FTP_WEEK_PAID") || account.language2.equals("SMART_FTP_MONTH_PAID"))) {
                    if (account.drained && account.endMs!=null && account.ratio!=null && account.ratio.compareTo(new BigDecimal(0))==1) {
                        isRecuring = true;
                    }
                }
                if (isRecuring) {
                    // Recurring rows hide the buy button; the cancel button keeps its inflated
                    // visibility and gets a handler that opens the store page.
                    standardView.findViewById(R.id.buy_subscription_button).setVisibility(View.GONE);
                    standardView.findViewById(R.id.cancel_subscription_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                                activity.trackEvent("CancelSubscriptionClickFromShop", null);
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://camvendor.example/vms/store.htm?lang=tr&forceLogin=true"));
                                activity.startActivity(i);
                            } else {
                                activity.trackEvent("CancelSubscriptionClickFromShop", null);
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://camvendor.example/vms/store.htm?lang=en&forceLogin=true"));
                                activity.startActivity(i);
                            }
                        }
                    });
                    // Only the status text colour changes here; the background and name colour
                    // stay as inflated.
                    statusView.setTextColor(activity.getResources().getColor(R.color.text_color_1));
                    // Remaining time to endMs is shown in one unit: under 3,600,000 ms as minutes,
                    // under 86,400,000 ms as hours, otherwise as days, each truncated by integer
                    // division. For example, 5,400,000 ms (90 minutes) yields 1 hour.
                    long diff = account.endMs - System.currentTimeMillis();
                    String durationInHuman = "";
                    if (diff<3600000) {
                        int minutes = (int) (diff/(1000*60));
                        // The count both selects the plural form and fills its format argument.
                        durationInHuman += activity.getResources().getQuantityString(R.plurals.minute_plural, minutes, minutes);
                    } else if (diff<86400000) {
                        int hours = (int) (diff/(1000*60*60));
                        durationInHuman += activity.getResources().getQuantityString(R.plurals.hour_plural, hours, hours);
                    } else {
                        int days = (int) (diff/(1000*60*60*24));
                        durationInHuman += activity.getResources().getQuantityString(R.plurals.day_plural, days, days);
                    }
                    // The status combines the duration text with endMs formatted by the shared
                    // dayMonthFormat.
                    statusView.setText(activity.getResources().getString(R.string.recurring_with_expiration_with_price, durationInHuman, BaseActivity.dayMonthFormat.format(account.endMs)));
                } else {
                    // Drained rows that are not recurring get a white background, dark text, no
                    // buttons and the plain recurring text.
                    if (account.drained) {
                        standardView.setBackgroundColor(ApiConstants.getWhiteColor());
                        nameView.setTextColor(activity.getResources().getColor(R.color.text_color_1));
                        statusView.setTextColor(activity.getResources().getColor(R.color.text_color_1));
                        standardView.findViewById(R.id.buy_subscription_button).setVisibility(View.GONE);
                        standardView.findViewById(R.id.cancel_subscription_button).setVisibility(View.GONE);
                        statusView.setText(activity.getResources().getString(R.string.recurring));
                    } else {
                        standardView.setBackgroundColor(ApiConstants.getWhiteColor());
                        nameView.setTextColor(activity.getResources().getColor(R.color.text_color_1));
                        statusView.setTextColor(activity.getResources().getColor(R.color.text_color_1));
                        // Other active rows count down to startMs with the same minute, hour and
                        // day split, and show that duration with startMs's formatted date.
                        long diff = account.startMs - System.currentTimeMillis();
                        String durationInHuman = "";
                        if (diff<3600000) {
                            int minutes = (int) (diff/(1000*60));
                            durationInHuman += activity.getResources().getQuantityString(R.plurals.minute_plural, minutes, minutes);
                        } else if (diff<86400000) {
                            int hours = (int) (diff/(1000*60*60));
                            durationInHuman += activity.getResources().getQuantityString(R.plurals.hour_plural, hours, hours);
                        } else {
                            int days = (int) (diff/(1000*60*60*24));
                            durationInHuman += activity.getResources().getQuantityString(R.plurals.day_plural, days, days);
                        }
                        statusView.setText(activity.getResources().getString(R.string.non_recurring, durationInHuman, BaseActivity.dayMonthFormat.format(account.startMs)));
                    }
                }
            }
            // The title is set once after all branches, so each camera row shows it whatever its
            // status.
            nameView.setText(video_name);
        } else {
            // The last row shows only the buy-new-camera panel. Its icon records an event and
            // opens the shop page on Turkish-language devices, or the vendor home page otherwise.
            standardView.findViewById(R.id.buy_new_cam_button).setVisibility(View.VISIBLE);
            standardView.findViewById(R.id.subscription_info).setVisibility(View.GONE);
            standardView.findViewById(R.id.add_cam_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                        activity.trackEvent("BuyCameraClickFromShop", null);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://camvendor.example/vms/shop.htm"));
                        activity.startActivity(i);
                    } else {
                        activity.trackEvent("BuyCameraClickFromShop", null);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://camvendor.example/"));
                        activity.startActivity(i);
                    }
                }
            });
        }

        return standardView;
    }
}
