/*
 * Shows the user's subscriptions in an expandable list: LoadSubscriptionsTask fetches them with
 * InvidyoApi.getStreamList on a background thread and binds them to a SubscriptionListAdapter once
 * loading ends.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;

import java.util.ArrayList;

import adapter.SubscriptionListAdapter;
import app.api.BaseAsyncTask;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.auth.SignInActivity;
import app.model.Settings;
import app.ui.BaseFragment;
import tr.com.obbetec.invidyo.R;

public class SubscriptionActivity extends SignInActivity implements BaseFragment.FragmentListener {
    public ArrayList subscriptions = new ArrayList();

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView( R.layout.activity_subscription );

        setupMenuListeners();

        // The list view is only touched in onPostExecute, which runs on the UI thread after
        // onCreate has returned and the layout is set.
        new LoadSubscriptionsTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

        TextView titleText = findViewById( R.id.cam_title_text );
        titleText.setText( R.string.subscriptions );

        Integer v = ApiConstants.requestTimeout;
    }

    @Override
    public final void onResume( ) {
        super.onResume( );
    }

    @Override
    public final void onActivityResult( int reqCode, int resCode, Intent data ) {
        super.onActivityResult( reqCode, resCode, data );
    }

    public final class LoadSubscriptionsTask extends BaseAsyncTask<Void, Void, String> {
        @Override
        public final void onPreExecute( ) {
            super.onPreExecute( );
        }

        @Override
        public final String doInBackground( Void... voids ) {
            // A null result becomes an empty list, and a new Settings item is always appended at
            // the end, so the adapter gets at least one entry even when the call returns nothing.
            subscriptions = InvidyoApi.getStreamList( false, true,  false,  false,  false,   SubscriptionActivity.this  );
            if ( subscriptions == null ) subscriptions = new ArrayList( );
            subscriptions.add( new Settings() );
            return null;
        }

        @Override
        public final void onPostExecute( final String result ) {
            // Runs on the UI thread after doInBackground returns, so the adapter is built only
            // once subscriptions is fully filled.
            ExpandableHeightListView list = findViewById( R.id.subscription_list );
            SubscriptionListAdapter sla = new SubscriptionListAdapter( SubscriptionActivity.this, subscriptions );
            list.setAdapter( sla );
            super.onPostExecute( result );
        }
    }
}
