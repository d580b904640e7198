/*
 * Saves a detection rule's min and max bounds in the background. Unless the server step fails, it
 * also stores those bounds in the matching summary range. For the temperature rule with a
 * Fahrenheit profile, the bounds go to the server in Celsius, while the summary range keeps them
 * as entered.
 */
package app.ui;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.http.TemperatureUnit;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class TempConvertTask extends BaseAsyncTask {
    public final CameraSettingsFragment fragment;
    public final String location;
    public final int index;
    public final Float minTemp;
    public final Float maxTemp;

    public TempConvertTask(CameraSettingsFragment fragment, String location, int index, Float minTemp, Float maxTemp) {
        this.fragment = fragment;
        this.location = location;
        this.index = index;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // status stays "failure" if anything in the try throws, including the API call or reading
        // the profile unit.
        String status = "failure";

        try {
            // Only temperature (index 2) has a unit; humidity is sent as it is.
            boolean isFahrenheit = this.index == 2 && InvidyoApplication.profile.unit.equals(TemperatureUnit.FAHRENHEIT);
            if (isFahrenheit) {
                Float adjustedMinTemp = null;
                Float adjustedMaxTemp = null;
                if (this.minTemp != null) {
                    // Fahrenheit to Celsius is (F - 32) * 5 / 9, so 50 becomes 10 and 212 becomes
                    // 100. A null bound stays null.
                    adjustedMinTemp = Double.valueOf(((this.minTemp - 32.0F) * (5.0D / 9.0D))).floatValue();
                }

                if (this.maxTemp != null) {
                    adjustedMaxTemp = Double.valueOf(((this.maxTemp - 32.0F) * (5.0D / 9.0D))).floatValue();
                }

                // Only the first element of the returned list is read, and it is taken as the
                // status string.
                status = (String) InvidyoApi.updateDetectionRule(this.location, this.index, adjustedMinTemp, adjustedMaxTemp, (BaseActivity) this.fragment.getActivity()).get(0);
            } else {
                status = (String) InvidyoApi.updateDetectionRule(this.location, this.index, this.minTemp, this.maxTemp, (BaseActivity) this.fragment.getActivity()).get(0);
            }
        } catch (Exception ex) {
        }

        return status;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Any status other than "failure" counts as success.
        if (!((String) result).equals("failure")) {
            CameraSettingsFragment.findSummaryRange(this.index).minValue = this.minTemp;
            CameraSettingsFragment.findSummaryRange(this.index).maxValue = this.maxTemp;
        }

    }
}
