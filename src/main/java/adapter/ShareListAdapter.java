/*
 * Lists share records and wires each row's ok and delete buttons to confirmation dialogs that hand
 * the chosen action to tasks on the owning AccountActivity. getView picks the row layout from
 * inviteMode, composes the row text from title, subtitle and body, then uses the record's kind to
 * choose which buttons show and which listener each gets. Each listener keeps the adapter and row
 * position and reads the record only when its dialog is confirmed. Confirmed actions go either to
 * SharePermissionTask.updatePermission with a response code or to a remove task run on the thread
 * pool.
 */
package adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.model.SessionRecord;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import util.FlagUtils;

/**
 * An adapter that lists shares and links their accept, reject
 * and remove actions to the row buttons.
 */
public final class ShareListAdapter extends ListAdapter<SessionRecord>
{
    // ====================================================================================
    //  Properties
    // ====================================================================================
    public final int inviteMode;


    // ====================================================================================
    //  Constructor
    // ====================================================================================
    public ShareListAdapter(AccountActivity nActivity, ArrayList<SessionRecord> nItems, int nInviteMode)
    {
        // activity, items and inflater are fields inherited from ListAdapter and are filled here;
        // this constructor sets activity to an AccountActivity, which every confirm listener later
        // casts it back to.
        this.activity = nActivity;
        this.items = nItems;
        // Fixed for the adapter's lifetime, so every row of one adapter uses the same layout and a
        // reused convertView always has the layout this mode expects.
        this.inviteMode = nInviteMode;

        // The inflater is fetched once and reused for every row that has to be created.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    // ====================================================================================
    //  Override Methods
    // ====================================================================================
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A convertView handed back by the list is reused as it is; a row is inflated only when it
        // is null, from shareinvite_row when inviteMode is 1 and from sharelist_row for any other
        // value.
        View vi = convertView;

        // Compose upper and lower text view
        if (convertView == null)
        {
            if (inviteMode == 1)
            {
                // Inflated with a null parent, so layout parameters declared on the row's root
                // element are not applied against the list.
                vi = inflater.inflate(R.layout.shareinvite_row, null);
            }
            else
            {
                vi = inflater.inflate(R.layout.sharelist_row, null);
            }
        }

        // Compose the text string
        String text = "";

        // Title and subtitle are each added with a space separator after them, and only when
        // they are non-null. The body always comes last.
        if (this.items.get(position).title != null)
        {
            // Example: title "Home", subtitle null and body "Ana" give "Home Ana"; adding subtitle
            // "Kids" gives "Home Kids Ana".
            text = new StringBuilder(text).append(this.items.get(position).title).append(" ").toString();
        }

        if (this.items.get(position).subtitle != null)
        {
            text = new StringBuilder(text).append(this.items.get(position).subtitle).append(" ").toString();
        }

        // StringBuilder appends a null body as the text "null", so the body always contributes
        // some text.
        text = new StringBuilder(text).append(this.items.get(position).body).toString();

        // Either text view may be absent from the inflated layout, which is why the size setup
        // below checks each for null.
        TextView textView = vi.findViewById(R.id.share_text);
        TextView textSubView = vi.findViewById(R.id.share_sub_text);

        if (textView != null)
        {
            // The size is passed in raw pixels because getDimension has already converted the
            // resource to pixels; the default unit would scale it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.expanded_container_inner_text));
        }

        if (textSubView != null)
        {
            textSubView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.expanded_container_inner_text));
        }

        // Both buttons start as null and stay null when the layout has no such view or the lookup
        // throws; every later use of them checks for null first.
        View okButton = null;
        View delButton = null;

        try
        {
            okButton = vi.findViewById(R.id.ok_button);
        }
        catch (Exception ignored)
        {
        }

        try
        {
            delButton = vi.findViewById(R.id.delete_button);
        }
        catch (Exception ignored)
        {
        }

        // A kind of 0 is handled before any state lookup: the composed text is shown, the sub text
        // and ok button are hidden, and the delete button leads to the leave-share dialog.
        if (this.items.get(position).kind == 0)
        {
            textView.setText(text);

            if (textSubView != null)
            {
                textSubView.setVisibility(View.GONE);
            }

            if (okButton != null)
            {
                okButton.setVisibility(View.GONE);
            }

            if (delButton != null)
            {
                // Link the appropriate action listener to remove button
                delButton.setVisibility(View.VISIBLE);
                // A listener is created per bind with the current position, replacing whatever a
                // reused row carried.
                delButton.setOnClickListener(new LeaveShareClickListener(ShareListAdapter.this, position));
            }
        }
        else
        {
            // Any other kind is mapped through FlagUtils.getShareState; the cases cover states 1,
            // 0 and 2, and a state outside these leaves the row's text, visibility and listeners
            // as the reused view last had them.
            switch (FlagUtils.getShareState(this.items.get(position).kind))
            {
                // Pending share
                case 1:
                {
                    textView.setText(text);

                    if (textSubView != null)
                    {
                        // The pending state is the only one that shows the sub text view; every
                        // other branch hides it.
                        textSubView.setVisibility(View.VISIBLE);
                    }

                    if (okButton != null)
                    {
                        okButton.setVisibility(View.GONE);
                    }

                    if (delButton != null)
                    {
                        // Link the appropriate action listener to remove button
                        delButton.setVisibility(View.VISIBLE);
                        // For a pending share the delete button opens a dialog offering notify
                        // again, remove and cancel.
                        delButton.setOnClickListener(new PendingShareClickListener(ShareListAdapter.this, position));
                    }

                    break;
                }
                // Invitation waiting for an answer
                case 0:
                {
                    Resources context = parent.getContext().getResources();
                    // The row text is formatted into share_start_string with the composed text as
                    // its argument; the accept and reject dialogs use the same string but pass
                    // only the body.
                    textView.setText(context.getString(R.string.share_start_string, text));

                    if (textSubView != null)
                    {
                        textSubView.setVisibility(View.GONE);
                    }

                    if (okButton != null)
                    {
                        // Only an invitation row shows the ok button, and it opens the accept
                        // dialog.
                        okButton.setVisibility(View.VISIBLE);

                        // Link the appropriate action listener to accept button
                        okButton.setOnClickListener(new AcceptInviteClickListener(ShareListAdapter.this, position));
                    }

                    if (delButton != null)
                    {
                        // Link the appropriate action listener to remove button
                        delButton.setVisibility(View.VISIBLE);
                        // For an invitation the delete button means reject, so it opens the reject
                        // dialog rather than a remove one.
                        delButton.setOnClickListener(new RejectInviteClickListener(ShareListAdapter.this, position));
                    }

                    break;
                }
                // Accepted share
                case 2:
                {
                    textView.setText(text);

                    if (textSubView != null)
                    {
                        textSubView.setVisibility(View.GONE);
                    }

                    if (okButton != null)
                    {
                        okButton.setVisibility(View.GONE);
                    }

                    if (delButton != null)
                    {
                        // Link the appropriate action listener to remove button
                        delButton.setVisibility(View.VISIBLE);
                        // For an accepted share the delete button opens the end-share dialog,
                        // whose confirmation runs RemoveShareTask.
                        delButton.setOnClickListener(new RemoveShareClickListener(ShareListAdapter.this, position));
                    }

                    break;
                }
            }
        }

        return vi;
    }


    // ====================================================================================
    //  Listeners
    // ====================================================================================
    public static final class PendingShareClickListener implements View.OnClickListener
    {
        // ====================================================================================
        // Properties
        // ====================================================================================
        final ShareListAdapter owner;
        /**
         * The position is fixed at bind time and resolved against owner.items only when a dialog
         * button is used, so if the list changed in between, the record now at that index is the
         * one acted on.
         */
        final int position;


        // ====================================================================================
        // Constructor
        // ====================================================================================
        PendingShareClickListener(ShareListAdapter owner, int position)
        {
            super();
            this.owner = owner;
            this.position = position;
        }


        // ====================================================================================
        // Override Methods
        // ====================================================================================
        @Override
        public void onClick(View v)
        {
            Context ctx = v.getContext();
            // Built from the clicked view's context, so the dialog belongs to the window that
            // shows the list.
            AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setTitle(R.string.share_invite);
            // The message embeds only the record's body, not the title and subtitle that the row
            // text includes.
            dialog.setMessage(v.getResources().getString(R.string.share_pending_string, this.owner.items.get(this.position).body));

            // Set the dialog buttons
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, v.getResources().getString(R.string.share_notify), new NotifyListener(this));
            // Positive notifies again, negative removes the pending invitation and neutral
            // cancels; the dialog dismisses itself after any of these buttons is pressed.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, v.getResources().getString(R.string.share_remove), new RemovePendingListener(this));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, v.getResources().getString(R.string.cancel_s), new CancelDialogListener());

            // Display the dialog
            dialog.show();
        }


        // ====================================================================================
        // Listeners
        // ====================================================================================
        public static final class CancelDialogListener implements DialogInterface.OnClickListener
        {
            // ====================================================================================
            // Override Methods
            // ====================================================================================
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Dismisses the dialog and fires any cancel listener without taking an action;
                // each row listener has its own copy of this class.
                dialog.cancel();
            }
        }

        /**
         * Asks the server to notify the invited user again (response code 4, notifyAgain).
         */
        public static final class NotifyListener implements DialogInterface.OnClickListener
        {
            /**
             * Reaches the adapter through two hops: this listener's owner is the row listener, and
             * that listener's owner is the adapter.
             */
            final PendingShareClickListener owner;

            NotifyListener(PendingShareClickListener owner)
            {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The cast holds because the adapter's constructor sets activity to an
                // AccountActivity.
                AccountActivity activity = (AccountActivity) this.owner.owner.activity;
                // A new SharePermissionTask bound to the activity is created on every confirmation
                // and given the record and the response code.
                activity.new SharePermissionTask().updatePermission(this.owner.owner.items.get(this.owner.position), 4);
            }
        }


        /**
         * Removes the pending invitation on the server.
         */
        public static final class RemovePendingListener implements DialogInterface.OnClickListener
        {
            final PendingShareClickListener owner;

            RemovePendingListener(PendingShareClickListener owner)
            {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AccountActivity activity = (AccountActivity) this.owner.owner.activity;
                // A fresh task is made per confirmation and its share field filled in before it
                // starts; THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of
                // queueing behind them on the serial executor.
                AccountActivity.RemoveInvitationTask task = activity.new RemoveInvitationTask();
                task.share = this.owner.owner.items.get(this.owner.position);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Handles the ok button of an invitation row with a dialog offering only accept and cancel.
     */
    public static final class AcceptInviteClickListener implements View.OnClickListener
    {
        // ====================================================================================
        // Properties
        // ====================================================================================
        final ShareListAdapter owner;
        /**
         * Same rule as the other row listeners: the index is looked up in owner.items only when
         * the dialog is confirmed.
         */
        final int position;


        // ====================================================================================
        // Constructor
        // ====================================================================================
        AcceptInviteClickListener(ShareListAdapter owner, int position)
        {
            super();
            this.owner = owner;
            this.position = position;
        }


        // ====================================================================================
        // Override Methods
        // ====================================================================================
        @Override
        public void onClick(View v)
        {
            Context ctx = v.getContext();
            AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setTitle(R.string.share_invite);
            // Uses the same share_start_string format as the invitation row, but with only the
            // body as its argument.
            dialog.setMessage(v.getResources().getString(R.string.share_start_string, this.owner.items.get(this.position).body));

            // Set the dialog buttons
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, v.getResources().getString(R.string.share_accept), new AcceptConfirmListener(this));
            // No negative button is set here; rejecting goes through the row's delete button
            // instead.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, v.getResources().getString(R.string.cancel_s), new CancelDialogListener());

            // Display the dialog
            dialog.show();
        }


        // ====================================================================================
        // Listeners
        // ====================================================================================
        public static final class CancelDialogListener implements DialogInterface.OnClickListener
        {
            // ====================================================================================
            // Override Methods
            // ====================================================================================
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the dialog without sending any response.
                dialog.cancel();
            }
        }

        /**
         * Accepts the invitation (response code 1, join).
         */
        public static final class AcceptConfirmListener implements DialogInterface.OnClickListener
        {
            final AcceptInviteClickListener owner;

            AcceptConfirmListener(AcceptInviteClickListener owner)
            {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AccountActivity activity = (AccountActivity) this.owner.owner.activity;
                // Passes response code 1 with the record through a fresh SharePermissionTask.
                activity.new SharePermissionTask().updatePermission(this.owner.owner.items.get(this.owner.position), 1);
            }
        }

    }

    /**
     * Handles the delete button of an invitation row; it mirrors the accept flow and ends in
     * response code 2.
     */
    public static final class RejectInviteClickListener implements View.OnClickListener
    {
        // ====================================================================================
        // Properties
        // ====================================================================================
        final ShareListAdapter owner;
        /**
         * Resolved against the adapter's list only at confirmation time, like the other row
         * listeners.
         */
        final int position;


        // ====================================================================================
        // Constructor
        // ====================================================================================
        RejectInviteClickListener(ShareListAdapter owner, int position)
        {
            super();
            this.owner = owner;
            this.position = position;
        }


        // ====================================================================================
        // Override Methods
        // ====================================================================================
        @Override
        public void onClick(View v)
        {
            Context ctx = v.getContext();
            AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setTitle(R.string.share_invite);
            // The reject dialog shows the same message as the accept dialog; only its positive
            // button text and action differ.
            dialog.setMessage(v.getResources().getString(R.string.share_start_string, this.owner.items.get(this.position).body));

            // Set the dialog buttons
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, v.getResources().getString(R.string.share_reject), new RejectConfirmListener(this));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, v.getResources().getString(R.string.cancel_s), new CancelDialogListener());

            // Display the dialog
            dialog.show();
        }


        // ====================================================================================
        // Listeners
        // ====================================================================================
        public static final class CancelDialogListener implements DialogInterface.OnClickListener
        {
            // ====================================================================================
            // Override Methods
            // ====================================================================================
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the dialog; the invitation stays unanswered.
                dialog.cancel();
            }
        }

        /**
         * Rejects the invitation (response code 2, dismiss).
         */
        public static final class RejectConfirmListener implements DialogInterface.OnClickListener
        {
            final RejectInviteClickListener owner;

            RejectConfirmListener(RejectInviteClickListener owner)
            {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AccountActivity activity = (AccountActivity) this.owner.owner.activity;
                // Takes the same path as accepting and differs only in the code passed.
                activity.new SharePermissionTask().updatePermission(this.owner.owner.items.get(this.owner.position), 2);
            }
        }

    }

    /**
     * Handles the delete button of an accepted share, confirming before the share is ended.
     */
    public static final class RemoveShareClickListener implements View.OnClickListener
    {
        // ====================================================================================
        // Properties
        // ====================================================================================
        final ShareListAdapter owner;
        /**
         * Read at confirmation, not at bind, to find the record to remove.
         */
        final int position;


        // ====================================================================================
        // Constructor
        // ====================================================================================
        RemoveShareClickListener(ShareListAdapter owner, int position)
        {
            super();
            this.owner = owner;
            this.position = position;
        }


        // ====================================================================================
        // Override Methods
        // ====================================================================================
        @Override
        public void onClick(View v)
        {
            Context ctx = v.getContext();
            AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setTitle(R.string.share_end_title);
            // The message is share_end_string formatted with the record's body.
            dialog.setMessage(v.getResources().getString(R.string.share_end_string, this.owner.items.get(this.position).body));

            // Set the dialog buttons
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, v.getResources().getString(R.string.share_remove), new RemoveConfirmListener(this));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, v.getResources().getString(R.string.cancel_s), new CancelDialogListener());

            // Display the dialog
            dialog.show();
        }


        // ====================================================================================
        // Listeners
        // ====================================================================================
        public static final class CancelDialogListener implements DialogInterface.OnClickListener
        {
            // ====================================================================================
            // Override Methods
            // ====================================================================================
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the dialog and leaves the share in place.
                dialog.cancel();
            }
        }

        /**
         * Removes the accepted share on the server.
         */
        public static final class RemoveConfirmListener implements DialogInterface.OnClickListener
        {
            final RemoveShareClickListener owner;

            RemoveConfirmListener(RemoveShareClickListener owner)
            {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AccountActivity activity = (AccountActivity) this.owner.owner.activity;
                // A new RemoveShareTask is built per confirmation and given the record before it
                // is started; the leave flow below runs the same task type.
                AccountActivity.RemoveShareTask task = activity.new RemoveShareTask();
                task.share = this.owner.owner.items.get(this.owner.position);
                // Runs on the thread pool rather than the default serial executor, as the other
                // remove flows do.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Handles the delete button of kind 0 rows; it differs from RemoveShareClickListener only in
     * its title and message strings, and confirming runs the same RemoveShareTask.
     */
    public static final class LeaveShareClickListener implements View.OnClickListener
    {
        // ====================================================================================
        // Properties
        // ====================================================================================
        final ShareListAdapter owner;
        /**
         * As in every row listener, the index is looked up in owner.items only when the dialog is
         * confirmed.
         */
        final int position;


        // ====================================================================================
        // Constructor
        // ====================================================================================
        LeaveShareClickListener(ShareListAdapter owner, int position)
        {
            super();
            this.owner = owner;
            this.position = position;
        }


        // ====================================================================================
        // Override Methods
        // ====================================================================================
        @Override
        public void onClick(View v)
        {
            Context ctx = v.getContext();
            AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setTitle(R.string.share_remove);
            // share_leave is formatted with the record's body, matching how the other dialogs name
            // the share.
            dialog.setMessage(v.getResources().getString(R.string.share_leave, this.owner.items.get(this.position).body));

            // Set the dialog buttons
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, v.getResources().getString(R.string.share_remove), new LeaveConfirmListener(this));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, v.getResources().getString(R.string.cancel_s), new CancelDialogListener());

            // Display the dialog
            dialog.show();
        }


        // ====================================================================================
        // Listeners
        // ====================================================================================
        public static final class CancelDialogListener implements DialogInterface.OnClickListener
        {
            // ====================================================================================
            // Override Methods
            // ====================================================================================
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes the dialog without leaving the share.
                dialog.cancel();
            }
        }

        /**
         * Leaves the share, removing it on the server.
         */
        public static final class LeaveConfirmListener implements DialogInterface.OnClickListener
        {
            final LeaveShareClickListener owner;

            LeaveConfirmListener(LeaveShareClickListener owner)
            {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AccountActivity activity = (AccountActivity) this.owner.owner.activity;
                AccountActivity.RemoveShareTask task = activity.new RemoveShareTask();
                // The record at the stored position is handed to the task before it starts, so the
                // task works on that record.
                task.share = this.owner.owner.items.get(this.owner.position);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

}
