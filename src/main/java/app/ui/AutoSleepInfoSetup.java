/*
 * When run, this switches the auto-sleep info box to its disabled look: a disabled moon image,
 * white explanation text, a disabled background and the tap-to-mark-crib button label. It then
 * reveals the info wrapper and the delay warning, and plays the crib-marking video from the app's
 * raw resources in a loop. Finally it shows the tutorial panel and plays the Lottie tap hint,
 * which hides itself when it ends. Every view is looked up in the fragment's rootView through the
 * held LoadSleepDataTask. The runnable must therefore run on the main thread after that view
 * exists.
 */
package app.ui;

import android.animation.Animator;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.airbnb.lottie.LottieAnimationView;

import tr.com.obbetec.invidyo.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class AutoSleepInfoSetup implements Runnable {

    /**
     * Gives access to the fragment, and through it to the views and resources; this runnable keeps
     * no other state.
     */
    public final SleepAnalysisFragment.LoadSleepDataTask holder;

    public AutoSleepInfoSetup(SleepAnalysisFragment.LoadSleepDataTask loadSleepDataTask) {
        this.holder = loadSleepDataTask;
    }

    public void run() {
        ((ImageView) this.holder.fragment.rootView.findViewById(R.id.auto_sleep_info_box_auto_sleep_img)).setImageDrawable(this.holder.fragment.getResources().getDrawable(R.drawable.sleep_moon_disabled_bloom));
        ((TextView) this.holder.fragment.rootView.findViewById(R.id.auto_sleep_info_box_auto_sleep_exp_2)).setTextColor(this.holder.fragment.getResources().getColor(R.color.White));
        ((TextView) this.holder.fragment.rootView.findViewById(R.id.auto_sleep_info_box_auto_sleep_exp_2)).setText(this.holder.fragment.getResources().getString(R.string.auto_sleep_exp2_dis));
        ((RoundedImageView) this.holder.fragment.rootView.findViewById(R.id.auto_sleep_info_bg_img)).setImageDrawable(this.holder.fragment.getResources().getDrawable(R.drawable.auto_sleep_disabled_bg));
        ((TextView) this.holder.fragment.rootView.findViewById(R.id.mark_crib_button_text)).setText(this.holder.fragment.getResources().getString(R.string.tap_to_mark_crib_button));
        // The wrapper and the delay warning become visible only after their contents are set, so
        // they never show the previous state's image or text.
        this.holder.fragment.rootView.findViewById(R.id.auto_sleep_info_wrapper).setVisibility(View.VISIBLE);
        this.holder.fragment.rootView.findViewById(R.id.sleep_data_delay_warning).setVisibility(View.VISIBLE);
        ((VideoView) this.holder.fragment.rootView.findViewById(R.id.video_view)).setVideoPath("android.resource://" + this.holder.fragment.getContext().getPackageName() + "/" + R.raw.crib_marking_video_2018);
        ((VideoView) this.holder.fragment.rootView.findViewById(R.id.video_view)).setOnPreparedListener(new LoopingPreparedListener());
        ((VideoView) this.holder.fragment.rootView.findViewById(R.id.video_view)).start();
        // The panel is made visible after the video has been started, so its first frame is
        // already loading when the panel appears.
        this.holder.fragment.rootView.findViewById(R.id.crib_tutorial_panel).setVisibility(View.VISIBLE);
        LottieAnimationView tutorialAnim = (LottieAnimationView) this.holder.fragment.rootView.findViewById(R.id.tap_to_mark_lottie);
        // The listener is attached before playAnimation so the end event of this run is not
        // missed.
        tutorialAnim.addAnimatorListener(new TutorialAnimationEndListener(tutorialAnim));
        tutorialAnim.setVisibility(View.VISIBLE);
        tutorialAnim.playAnimation();
    }
    /**
     * Looping can only be set on the MediaPlayer, which the VideoView hands out once the clip is
     * prepared, so it is set here rather than on the view.
     */
    public final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer player) {
            player.setLooping(true);
        }
    }

    /**
     * Only the end callback acts; start, cancel and repeat are deliberately empty.
     */
    public final class TutorialAnimationEndListener implements Animator.AnimatorListener {

        public final LottieAnimationView lottieView;

        public TutorialAnimationEndListener(LottieAnimationView lottieAnimationView) {
            this.lottieView = lottieAnimationView;
        }

        public void onAnimationStart(Animator animation) {
        }

        public void onAnimationEnd(Animator animation) {
            // GONE rather than INVISIBLE, so the finished hint no longer takes up layout space.
            this.lottieView.setVisibility(View.GONE);
        }

        public void onAnimationCancel(Animator animation) {
        }

        public void onAnimationRepeat(Animator animation) {
        }
    }
}
