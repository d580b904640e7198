/*
 * Portrait-only support screen offering two entries. Tapping the knowledge base logs a
 * HelpCenterClick event and opens the Zendesk help center with SupportEngine's engine. Tapping
 * contact us logs SupportTicketClick and opens the Zendesk request list. Each resume refreshes two
 * alert badges, and results from started activities go straight to the superclass.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.ApiConstants;
import app.auth.SignInActivity;
import tr.com.obbetec.invidyo.R;
import app.ui.BaseFragment;

import zendesk.classic.messaging.Engine;
import zendesk.support.SupportEngine;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.requestlist.RequestListActivity;

public class SupportActivity extends SignInActivity implements BaseFragment.FragmentListener {
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_support);
        setupMenuListeners();
        ((TextView) findViewById(R.id.cam_title_text)).setText(R.string.support);
        findViewById(R.id.knowledge_base).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // SupportActivity is assignable to BaseActivity, which supplies trackEvent and
                // serves as the launching context.
                BaseActivity baseActivity = SupportActivity.this;
                baseActivity.trackEvent("HelpCenterClick", null);
                Engine engine = SupportEngine.engine();
                HelpCenterActivity.builder().withEngines(engine).show(baseActivity);
            }
        });
        findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseActivity baseActivity = SupportActivity.this;
                baseActivity.trackEvent("SupportTicketClick", null);
                RequestListActivity.builder().show(baseActivity);
            }
        });
        Integer requestTimeout = ApiConstants.requestTimeout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreate, so the contact-us badge follows
        // BaseActivity.sessionStarted if it changed while this screen was in the background; the
        // menu badge is always hidden here.
        findViewById(R.id.contact_us_button_alert).setVisibility(BaseActivity.sessionStarted ? View.VISIBLE : View.GONE);
        findViewById(R.id.menu_button_alert).setVisibility(View.GONE);
    }
}
