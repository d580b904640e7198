/*
 * Shows the troubleshoot button and sets its click to open help content chosen by the device
 * language. StatusPollTask posts it on every pending round from the 31st counted one on, so the
 * listener is replaced each time.
 */
package setup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.api.LoadException;
import app.api.ApiConstants;

import java.util.Locale;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import zendesk.support.guide.ViewArticleActivity;

public final class ShowTroubleshootRunnable implements Runnable {

    public final StatusPollTask task;

    public ShowTroubleshootRunnable(StatusPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.VISIBLE);
        task.fragment.rootView.findViewById(R.id.troubleshoot_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Devices set to Turkish open a web page through an ACTION_VIEW intent; every
                // other language opens a help article in the Zendesk guide viewer.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                    // A logging failure is ignored, so the help still opens.
                    try {
                        InvidyoApplication.logEvent("TroubleShootingFromSetupFail", task.fragment.getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }
                    Integer requestTimeout = ApiConstants.requestTimeout;
                    String url = "https://camera-service.example/trtroubleshoot";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    task.fragment.startActivity(i);
                } else {
                    try {
                        InvidyoApplication.logEvent("TroubleShootingFromSetupFail", task.fragment.getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }
                    ViewArticleActivity.builder(360013273714L).show(task.fragment.getActivity());
                }
            }
        });
    }
}
