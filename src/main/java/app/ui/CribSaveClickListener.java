/*
 * Checks the crib cells the user marked on a 16-column grid and, if they pass, saves them on a
 * background thread. Validation counts the marks, keeps the count between 20 and 112 inclusive,
 * and requires every marked cell to touch another marked cell horizontally or vertically. Each
 * rule that fails shows its own toast. Either outcome is tracked as an event. A successful save
 * clears the fragment's marks and starts a fresh sleep-data load; a failed save reopens the
 * marking panel.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class CribSaveClickListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public CribSaveClickListener(SleepAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Stays true when no cell is marked, because the block then skips every check and an
        // all-zero crib is saved.
        boolean valid = true;
        int markedCount = 0;

        checks: {
            for (int index = 0; index < fragment.cribMarks.length; ++index) {
                if (fragment.cribMarks[index]) {
                    ++markedCount;
                }
            }

            if (markedCount != 0) {
                // Example: 19 marks shows the too-small toast and 113 shows the too-big toast.
                // Both then fall through to the line that sets valid to false.
                if (markedCount < 20) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), fragment.getResources().getString(R.string.crib_size_small, new Object[]{String.valueOf(markedCount)}), Toast.LENGTH_LONG).show();
                } else if (markedCount > 112) {
                    Toast.makeText(this.fragment.getActivity().getApplicationContext(), fragment.getResources().getString(R.string.crib_size_big, new Object[]{String.valueOf(markedCount)}), Toast.LENGTH_LONG).show();
                } else {
                    // every marked cell of the 16-column grid needs at least one marked neighbour
                    for (int cell = 0; cell < fragment.cribMarks.length; ++cell) {
                        if (fragment.cribMarks[cell]) {
                            int column = cell % 16;
                            // A cell counts as isolated when each neighbour is either off the grid
                            // or unmarked. Column 0 has no left neighbour, column 15 has no right
                            // one, cells 0 to 15 have no row above, and cells from 128 on are
                            // treated as having no row below. Example: cell 17 (column 1) is
                            // checked against cells 16, 18, 1 and 33.
                            if ((column == 0 || !fragment.cribMarks[cell - 1]) && (column == 15 || !fragment.cribMarks[cell + 1]) && (cell <= 15 || !fragment.cribMarks[cell - 16]) && (cell >= 128 || !fragment.cribMarks[cell + 16])) {
                                Toast.makeText(this.fragment.getActivity().getApplicationContext(), fragment.getResources().getString(R.string.crib_connectedness), Toast.LENGTH_LONG).show();
                                valid = false;
                                break checks;
                            }
                        }
                    }

                    // Leaving here skips the valid = false below it, which only the size failures
                    // reach.
                    break checks;
                }

                valid = false;
            }
        }

        if (!valid) {
            try {
                fragment.getWatchCameraActivity().trackEvent("SleepAnalysisInvalidCribClicked", null);
            } catch (LoadException e) {
            }
        } else {
            try {
                fragment.getWatchCameraActivity().trackEvent("SleepAnalysisSaveCribClicked", null);
            } catch (LoadException e) {
            }

            (new Thread(new Runnable() {
                @Override
                public final void run() {
                    String crib = new String();

                    for (int i = 0; i < fragment.cribMarks.length; ++i) {
                        // Builds one character per cell in index order, "1" for marked and "0" for
                        // unmarked. Marks {true, false, true} give "101".
                        crib = new StringBuilder(crib).append(fragment.cribMarks[i] ? "1" : "0").toString();
                    }

                    boolean saved = false;
                    try {
                        BaseActivity activity = fragment.getInvidyoActivity();
                        saved = InvidyoApi.setCrib(fragment.getWatchCameraActivity().currentResource.id, crib, activity);
                    } catch (LoadException e) {
                    }

                    // A failed save keeps the marks and reopens the panel, so the user can try
                    // again. A detached fragment has no activity and shows nothing.
                    if (!saved) {
                        final BaseActivity activity = fragment.getBaseActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // The callback can run after the fragment has been detached,
                                    // so the views and resources are touched only while it is
                                    // still added.
                                    if (fragment.isAdded()) {
                                        fragment.rootView.findViewById(R.id.crib_mark_wrapper).setVisibility(View.VISIBLE);
                                        Toast.makeText(activity.getApplicationContext(), fragment.getResources().getString(R.string.local_connection_problem_short), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                        return;
                    }

                    // Clears the marks only after the server accepted them. The failure path
                    // returns before this line and keeps them for a retry.
                    fragment.cribMarks = null;

                    try {
                        BaseActivity activity = fragment.getWatchCameraActivity();
                        // The task is registered with the activity before it runs on the shared
                        // thread pool, so the activity already holds it while it runs.
                        SleepAnalysisFragment.LoadSleepDataTask task = fragment.new LoadSleepDataTask();
                        activity.addTask(task);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            })).start();
            // Hides the panel at once on the click thread while the save is still running. The
            // failure path shows it again.
            fragment.rootView.findViewById(R.id.crib_mark_wrapper).setVisibility(View.GONE);
        }

    }
}
