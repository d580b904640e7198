/*
 * When the review task completes, successfully or not, records the current time under
 * "lastReviewTimestamp" in the host activity's private preferences, written synchronously with
 * commit().
 */
package app.ui;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ReviewCompleteListener implements OnCompleteListener {
	public final LiveViewFragment.ReviewFlow flow;

	public ReviewCompleteListener(LiveViewFragment.ReviewFlow f) {
		flow = f;
	}

	@Override
	public void onComplete(Task task) {
		flow.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).edit()
				.putLong("lastReviewTimestamp", System.currentTimeMillis()).commit();
	}
}
