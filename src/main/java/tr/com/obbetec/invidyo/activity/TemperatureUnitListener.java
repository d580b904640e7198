/*
 * Sends a temperature-unit change picked in a RadioGroup: the checked id is mapped to a
 * TemperatureUnit, and a new AccountActivity.UpdateTemperatureTask carrying that unit runs on
 * AsyncTask's shared thread pool. Each change starts its own task.
 */
package tr.com.obbetec.invidyo.activity;

import android.os.AsyncTask;
import android.widget.RadioGroup;

import com.airbnb.lottie.LottieAnimationView;

import app.http.TemperatureUnit;

public final class TemperatureUnitListener implements RadioGroup.OnCheckedChangeListener {
    public final AccountActivity.LoadProfileTask accountHolder;

    public TemperatureUnitListener(AccountActivity.LoadProfileTask loadProfileTask) {
        this.accountHolder = loadProfileTask;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        AccountActivity.LoadProfileTask accountHolder = this.accountHolder;
        // The ids are compared as plain numbers, so the radio buttons must carry ids 0 (CELSIUS)
        // and 1 (FAHRENHEIT); any other id, including -1 when the group is cleared, sends nothing.
        if (checkedId != 0) {
            if (checkedId == 1) {
                AccountActivity accountActivity = accountHolder.activity;
                LottieAnimationView loadingAnimation = accountActivity.loadingAnimation;
                AccountActivity.UpdateTemperatureTask updateTemperatureTask = accountActivity.new UpdateTemperatureTask();
                updateTemperatureTask.temperatureMetric = TemperatureUnit.FAHRENHEIT;
                updateTemperatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            AccountActivity accountActivity = accountHolder.activity;
            LottieAnimationView loadingAnimation = accountActivity.loadingAnimation;
            AccountActivity.UpdateTemperatureTask updateTemperatureTask = accountActivity.new UpdateTemperatureTask();
            updateTemperatureTask.temperatureMetric = TemperatureUnit.CELSIUS;
            updateTemperatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
