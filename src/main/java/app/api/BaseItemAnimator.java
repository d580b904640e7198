/*
 * The animate* calls first end whatever the holder was doing, then stage it in a pending list and
 * return true so RecyclerView calls runPendingAnimations. That method starts every staged removal,
 * move and addition in one pass and moves each holder into a running list. Listeners take holders
 * out of the running lists and call dispatchFinishedWhenDone, which reports the whole batch
 * finished once every list is empty. endAnimation instead jumps a staged holder to its end state.
 */
package app.api;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;

/**
 * Item animator base: subclasses give the start state of an added item (prepareAddAnimation) and
 * the add and remove animations; moves slide the item back from its old place. Pending work is
 * collected by the animate* calls and started together by runPendingAnimations.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    public final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * pendingMoves and pendingMoveHolders are parallel lists: entry i of one belongs to entry i of
     * the other, so they are always added to and removed from together.
     */
    public final ArrayList<int[]> pendingMoves = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> pendingMoveHolders = new ArrayList<>();
    /**
     * Holders whose animation has started; isRunning stays true until their listeners remove them.
     */
    public final ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    /**
     * Runs after any earlier animation of the holder is ended and before it is staged, so the view
     * waits in its start state until runPendingAnimations.
     */
    public abstract void prepareAddAnimation(RecyclerView.ViewHolder holder);

    public abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    public abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending first takes the holder out of every pending list, so it is never staged twice.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        prepareAddAnimation(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The old position includes the view's current translation, so an interrupted move starts
        // from where the view is drawn: fromX 100 with translationX -20 becomes 80, and toX 200
        // then gives deltaX 120.
        View view = holder.itemView;
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // Nothing to move: the move is reported finished at once, and false tells RecyclerView no
        // pending run is needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // Shifting the view back by the delta keeps it drawn at its old place after layout; for
        // deltaX 120 translationX becomes -120, later animated to 0.
        if (deltaX != 0) view.setTranslationX(-deltaX);
        if (deltaY != 0) view.setTranslationY(-deltaY);
        pendingMoveHolders.add(holder);
        pendingMoves.add(new int[]{deltaX, deltaY});
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Changes are shown without animation.
        dispatchChangeFinished(oldHolder, true);
        // A holder reused as both old and new is reported only once, as the old one.
        if (newHolder != null && newHolder != oldHolder) dispatchChangeFinished(newHolder, false);
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals, moves and additions all start in this one call, with no delay between the
        // groups.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        // An index loop, because pendingMoves is read at the same index as the holder.
        for (int i = 0; i < pendingMoveHolders.size(); i++) {
            RecyclerView.ViewHolder holder = pendingMoveHolders.get(i);
            int[] delta = pendingMoves.get(i);
            View view = holder.itemView;
            ViewPropertyAnimator animator = view.animate();
            if (delta[0] != 0) animator.translationX(0);
            if (delta[1] != 0) animator.translationY(0);
            moveAnimations.add(holder);
            animator.setDuration(getMoveDuration()).setListener(new MoveAnimatorListener(this, holder, delta[0], view, delta[1], animator)).start();
        }
        pendingMoveHolders.clear();
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            addAnimations.add(holder);
            animateAddImpl(holder);
        }
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling first lets the listener of a running animation finish it before the pending
        // lists are checked.
        holder.itemView.animate().cancel();
        int move = pendingMoveHolders.indexOf(holder);
        // A staged move that never ran: translation is dropped, so the view jumps to its new
        // place.
        if (move >= 0) {
            holder.itemView.setTranslationX(0);
            holder.itemView.setTranslationY(0);
            pendingMoveHolders.remove(move);
            pendingMoves.remove(move);
            dispatchMoveFinished(holder);
        }
        if (pendingRemovals.remove(holder)) dispatchRemoveFinished(holder);
        // A staged add that never ran: the view leaves its prepared start state for full alpha,
        // scale 1 and no translation.
        if (pendingAdditions.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies, because endAnimation removes holders from the lists being walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) endAnimation(holder);
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) endAnimation(holder);
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoveHolders)) endAnimation(holder);
        // Running animations are only cancelled here; their listeners remove them from these
        // lists.
        for (ArrayList<RecyclerView.ViewHolder> running : java.util.Arrays.asList(addAnimations, removeAnimations, moveAnimations)) {
            for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) holder.itemView.animate().cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoveHolders.isEmpty()
                || !addAnimations.isEmpty() || !removeAnimations.isEmpty() || !moveAnimations.isEmpty();
    }

    public void dispatchFinishedWhenDone() {
        if (!isRunning()) dispatchAnimationsFinished();
    }

    /**
     * Identity values shared by endAnimation and the listeners, whatever start state
     * prepareAddAnimation chose.
     */
    static void reset(View view) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    /** Animator listener with nothing to do by default. */
    public static class DispatchAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    public class AddAnimatorListener extends DispatchAnimatorListener {
        final RecyclerView.ViewHolder holder;

        public AddAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            reset(holder.itemView);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            reset(holder.itemView);
            // The view's animator keeps its listener for later animations, so it is cleared here
            // to keep a recycled view from calling it again.
            holder.itemView.animate().setListener(null);
            dispatchAddFinished(holder);
            // Removed before dispatchFinishedWhenDone, otherwise isRunning would still count this
            // holder.
            addAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }

    public class RemoveAnimatorListener extends DispatchAnimatorListener {
        final RecyclerView.ViewHolder holder;

        public RemoveAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            reset(holder.itemView);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            reset(holder.itemView);
            // Same order as the add listener: listener cleared, finish reported, holder removed,
            // then the batch check.
            holder.itemView.animate().setListener(null);
            dispatchRemoveFinished(holder);
            removeAnimations.remove(holder);
            dispatchFinishedWhenDone();
        }
    }
}
