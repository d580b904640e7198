/*
 * Picks which subscription advert the face fragment shows, from whether its event list is empty
 * and whether the host activity's current resource is stalled. An empty list gives one of the two
 * NO_DATA states. Otherwise a stalled trial shows TRIAL with the time left, any other stalled
 * resource hides the advert panel, an unstalled one shows DATA_NO_SUBS, and the no-face text is
 * hidden.
 */
package app.ui;

import java.util.ArrayList;

import app.api.LoadException;
import app.api.InvidyoApi;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SubscriptionCheckTask implements Runnable {
   public final FaceFragment.FetchEventsTask holder;

   public SubscriptionCheckTask(FaceFragment.FetchEventsTask holder) {  //SubscriptionCheckTask实例化
      this.holder = holder;
   }

   @Override
   public final void run() {
      FaceFragment fragment;
      try {
         fragment = this.holder.fragment;
         ArrayList events = fragment.events;
         // A null list fails this test and takes the data branch.
         if(events != null && events.size() == 0) {
            if(((WatchCameraActivity)fragment.getHostActivity()).currentResource.stalled) {
               fragment.showFaceAdvert(BaseFragment.SubscriptionState.NO_DATA_SUBS, (String)null);
            } else {
               fragment.showFaceAdvert(BaseFragment.SubscriptionState.NO_DATA_NO_SUBS, (String)null);
            }
         } else {
            if(((WatchCameraActivity)fragment.getHostActivity()).currentResource.stalled) {
               if(((WatchCameraActivity)fragment.getHostActivity()).currentResource.isTrial()) {
                  // Time left is cacheLimit minus now in milliseconds; a limit 90000 ms ahead
                  // passes 90000 to the formatter.
                  fragment.showFaceAdvert(BaseFragment.SubscriptionState.TRIAL, InvidyoApi.formatDurationSecondary(fragment.getWatchCameraActivity().currentResource.cacheLimit - System.currentTimeMillis()));
               } else {
                  // The value 8 is View.GONE, so the panel takes no layout space.
                  fragment.rootView.findViewById(R.id.advert_panel).setVisibility(8);
               }
            } else {
               fragment.showFaceAdvert(BaseFragment.SubscriptionState.DATA_NO_SUBS, (String)null);
            }

            fragment.noFaceText.setVisibility(8);
         }

      } catch (LoadException e) {
         //加载失败时忽略
      }
   }
}
