/*
 * Welcome screen that locks the host to portrait and offers two entry paths: existing-user login
 * and new-user onboarding. Both are delegated to the host StartupV2Activity, so the host must be
 * that activity or the casts throw on click. Shortly after the view is created, a
 * ParentlingRevealTask posted on the inherited handler shows the blog text and makes it clickable.
 * A click logs an event and opens the blog page with an ACTION_VIEW intent, letting the system
 * choose the app that handles the link.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;

public class WelcomeFragment extends BaseFragment {
    public Button existingUserButton;
    public TextView newUserButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before any view is built, so the layout is inflated for portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        this.rootView = inflater.inflate(R.layout.fragment_welcome_v2,container, false);

        // The existing-user control is a Button, while the new-user one is only a TextView used as
        // a link, hence the different casts.
        this.existingUserButton = (Button)this.rootView.findViewById(R.id.existingUserButton);
        this.newUserButton = (TextView) this.rootView.findViewById(R.id.newUserButton);

        this.existingUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartupV2Activity) getActivity()).goExistingUserLogin();
            }
        });

        this.newUserButton.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartupV2Activity) getActivity()).goNewUserOnboarding();
            }
        });

        // Show the blog link shortly after the view is created
        handler.postDelayed(new ParentlingRevealTask(this),600);

        // The same view is kept in rootView so the delayed task can find the blog text later.
        return this.rootView;
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Runs on the handler after the delay. The blog text stays hidden until this runs.
     */
    public final class ParentlingRevealTask implements Runnable  {

        public final WelcomeFragment fragment;

        public ParentlingRevealTask(WelcomeFragment welcomeFragment) {
            this.fragment = welcomeFragment;
        }

        public void run() {
            this.fragment.rootView.findViewById(R.id.welcome_parentling_text).setVisibility(View.VISIBLE);
            // The listener gets this task, not the fragment, and reaches the fragment through
            // parent.fragment.
            this.fragment.rootView.findViewById(R.id.welcome_parentling_text).setOnClickListener(new BlogLinkClickListener(this));
        }

        public final class BlogLinkClickListener implements View.OnClickListener {
            public final ParentlingRevealTask parent;

            public BlogLinkClickListener(ParentlingRevealTask parentlingRevealTask) {
                this.parent = parentlingRevealTask;
            }

            @Override
            public void onClick(View v) {
                // If getting the activity for logging throws, the event is skipped but the blog
                // still opens.
                try {
                    InvidyoApplication.logEvent("WelcomeBlogLinkClicked", this.parent.fragment.getInvidyoActivity());
                } catch (LoadException e) {
                }
                Uri uri = Uri.parse("https://vendor.example/blog");
                Intent goToBlog = new Intent(Intent.ACTION_VIEW, uri);
                this.parent.fragment.startActivity(goToBlog);
            }
        }
    }
}
