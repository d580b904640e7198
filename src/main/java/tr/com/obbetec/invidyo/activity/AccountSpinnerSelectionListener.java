/*
 * Turns a spinner selection into a timezone update: the chosen item's size field is taken as the
 * timezone id and handed to a fresh AccountActivity.UpdateTimezoneTask, which runs on AsyncTask's
 * shared thread pool, while clearing the selection does nothing.
 */
package tr.com.obbetec.invidyo.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.airbnb.lottie.LottieAnimationView;

import app.model.NamedItem;

public final class AccountSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final AccountActivity.LoadProfileTask accountSpinnerHolder;

    public AccountSpinnerSelectionListener(AccountActivity.LoadProfileTask loadProfileTask) {
        this.accountSpinnerHolder = loadProfileTask;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        AccountActivity accountActivity = this.accountSpinnerHolder.activity;
        LottieAnimationView loadingAnimation = accountActivity.loadingAnimation;
        AccountActivity.UpdateTimezoneTask updateTimezoneTask = accountActivity.new UpdateTimezoneTask();
        // The adapter's items must be NamedItem objects or this cast throws ClassCastException;
        // every call starts a separate task, so quick changes can overlap.
        updateTimezoneTask.timezoneId = ((NamedItem) adapterView.getItemAtPosition(position)).size;
        updateTimezoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
