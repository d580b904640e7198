/*
 * Runs the camera setup wizard as a series of pages held in one content container, showing one
 * page at a time, with currentFragmentTag naming the visible one. Forward moves go through the
 * show methods, which hide every page held and add a new page under a fixed tag. Backward moves go
 * through backStackRunnable and onBackPressed, which show a page added earlier and set the tag
 * again. The reset flag, the camera model and the entered setup values live in public fields that
 * onSaveInstanceState and both restore paths carry across recreation. Background tasks fetch
 * sharing data into shared lists locked on pendingRequests, and the sharing page is filled from
 * them when a load ends.
 */
package tr.com.obbetec.invidyo.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import animation.AnimatorBuilder;
import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.auth.FadeOutHintTask;
import app.auth.SignInActivity;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import app.model.SessionRecord;
import setup.PlusOnboardingFragment;
import setup.SetupBaseFragment;
import setup.SetupNameFragment;
import setup.SetupPermissionFragment;
import setup.SetupPowerFragment;
import setup.SetupQrFragment;
import setup.SetupQrInfoFragment;
import setup.SetupSharingFragment;
import setup.SetupStatusFragment;
import setup.WifiSetupFragment;
import app.ui.BaseFragment;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import zendesk.support.requestlist.RequestListActivity;

/**
 * currentFragmentTag and backPressRunnable are inherited fields. Every page switch here must keep
 * currentFragmentTag in step with the page it shows, because back handling, progress and the
 * sharing update all look pages up by that tag.
 */
public class SetupV2Activity
  extends SignInActivity
  implements BaseFragment.FragmentListener
{
  public ImageButton backButton;
  /**
   * True when the intent's mode extra is reset or a saved state says so. A reset starts at the
   * Wi-Fi page, leaves setup when going back from the Wi-Fi or permission page, and has one step
   * fewer in the progress bar.
   */
  public boolean isReset;
  public TextView titleText;
  public TextView bigTitleText;
  public RelativeLayout separator;
  public ProgressBar progressBar;
  /**
   * This file only saves and restores qrData, setupKey and qrData2, each under a key with the same
   * name as the field.
   */
  public String qrData = null;
  public String setupKey = null;
  public String qrData2 = null;
  /**
   * Stays 0 until onCreate reads the setupModel extra. onCreate then turns 0 into 2, so after
   * onCreate it is always 1, 2 or 3.
   */
  public int setupModel = 0;
  /**
   * Set to an empty string in reset mode. It and temporaryCameraName are saved and restored with
   * the rest of the state.
   */
  public String cameraName;
  public String temporaryCameraName = null;
  /**
   * Set when the intent asks for sharing invites. The sharing page is then the only page, and once
   * no pending requests remain the sharing update opens WatchCameraActivity and finishes.
   */
  public boolean onlySharing = false;
  /**
   * Read by the sharing update to choose between the invite form and the first offer to share.
   */
  public boolean sharingMode = false;
  /**
   * Saved and restored under the keys notificationStreamId and notificationType, not under the
   * field names.
   */
  public String notificationStreamId2 = null;
  public String notificationType2 = null;
  public SetupNameFragment nameFragment;
  
  public SetupV2Activity() {
    new ArrayList();
  }
  
  public SetupPermissionFragment permissionFragment;
  public WifiSetupFragment wifiFragment;
  public SetupPowerFragment powerFragment;
  public SetupQrInfoFragment qrInfoFragment;
  public SetupQrFragment qrFragment;
  public SetupStatusFragment statusFragment;
  public SetupSharingFragment sharingFragment;
  public PlusOnboardingFragment invidyoPlusFragment;
  /**
   * When set, onPause unregisters it. Any exception from unregistering, such as the one thrown for
   * a receiver that is not registered, is swallowed.
   */
  public WifiStateReceiver wifiStateReceiver;
  /**
   * Whether the system would show a location permission rationale when onCreate ran.
   * onRequestPermissionsResult compares it with the answer after a denial.
   */
  public boolean showPermissionRationale = false;
  
  // Steps back to the previous setup page, or leaves the setup when there is none.
  public final Runnable backStackRunnable = new Runnable()
  {
    // Each non-final page maps to a fixed earlier page. Example: power goes to Wi-Fi, QR info goes
    // to power, QR goes to QR info, and status goes to QR. A tag with no matching branch, such as
    // setup_sharing, commits an empty transaction and nothing on screen changes.
    public final void run()
    {
      FragmentManager fragmentManager = getSupportFragmentManager();
      String tag = currentFragmentTag;
      // Pages that have no earlier page take the else branch and leave setup. These are a null
      // tag, location, choose_cam and name, plus Wi-Fi and permission when isReset is true.
      // Example: tag setup_wifi with isReset true fails the fourth clause and exits.
      if ((tag != null) && (!tag.equals("setup_location")) && (!currentFragmentTag.equals("setup_choose_cam")) && (!currentFragmentTag.equals("setup_name")) && ((!currentFragmentTag.equals("setup_wifi")) || (!isReset)) && ((!currentFragmentTag.equals("setup_permission")) || (!isReset))) {
        fragmentManager.getClass();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Outside a reset, the permission page and the Wi-Fi page both come right after the name
        // page, so both go back to it.
        if ((currentFragmentTag.equals("setup_permission")) && (!isReset))
        {
          BaseFragment target = (BaseFragment)fragmentManager.findFragmentByTag("setup_name");
          target.getClass();
          // Every backward move in this file sets 4 before showing a page. Forward adds set 3.
          BaseFragment.pendingAnimation = 4;
          // All held pages are hidden first, so only the target stays visible even when more than
          // one page was shown.
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          transaction.show(target);
          currentFragmentTag = "setup_name";
        }
        else if ((currentFragmentTag.equals("setup_wifi")) && (!isReset))
        {
          BaseFragment target = (BaseFragment)fragmentManager.findFragmentByTag("setup_name");
          target.getClass();
          BaseFragment.pendingAnimation = 4;
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          transaction.show(target);
          currentFragmentTag = "setup_name";
        }
        else if (currentFragmentTag.equals("setup_reset"))
        {
          // The reset page goes back to the Wi-Fi page, which was added earlier in the flow.
          BaseFragment target = (BaseFragment)fragmentManager.findFragmentByTag("setup_wifi");
          target.getClass();
          BaseFragment.pendingAnimation = 4;
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          transaction.show(target);
          currentFragmentTag = "setup_wifi";
        }
        else if (currentFragmentTag.equals("setup_power"))
        {
          BaseFragment target = (BaseFragment)fragmentManager.findFragmentByTag("setup_wifi");
          target.getClass();
          BaseFragment.pendingAnimation = 4;
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          transaction.show(target);
          currentFragmentTag = "setup_wifi";
        }
        else if (currentFragmentTag.equals("setup_qr_info"))
        {
          BaseFragment target = (BaseFragment)fragmentManager.findFragmentByTag("setup_power");
          target.getClass();
          BaseFragment.pendingAnimation = 4;
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          transaction.show(target);
          currentFragmentTag = "setup_power";
        }
        else if (currentFragmentTag.equals("setup_qr"))
        {
          BaseFragment target = (BaseFragment)fragmentManager.findFragmentByTag("setup_qr_info");
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          target.getClass();
          BaseFragment.pendingAnimation = 4;
          transaction.show(target);
          currentFragmentTag = "setup_qr_info";
        }
        else if (currentFragmentTag.equals("setup_status"))
        {
          // Going back from status needs the QR page as SetupQrFragment rather than BaseFragment,
          // so generateQrCode can be called on it.
          SetupQrFragment qrTarget = (SetupQrFragment)fragmentManager.findFragmentByTag("setup_qr");
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          qrTarget.getClass();
          BaseFragment.pendingAnimation = 4;
          transaction.show(qrTarget);
          // The QR code is built again when the page is shown again, not kept from the earlier
          // visit.
          qrTarget.generateQrCode();
          currentFragmentTag = "setup_qr";
        }
        // Allows the commit even after the state is saved. currentFragmentTag has already been
        // set, so it matches the page being shown.
        transaction.commitAllowingStateLoss();
      } else {
        // Only the first entry of up to 10 running tasks is checked, which is taken as this app's
        // current task.
        ActivityManager mngr = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
        if (taskList.get(0).numActivities == 1 &&
            taskList.get(0).topActivity.getClassName().equals(SetupV2Activity.this.getClass().getName())) {
          // When this activity is the only one in its task, the user is sent to
          // WatchCameraActivity in a cleared task without animation instead of leaving the app.
          // This branch does not call finish.
          Intent i = new Intent(SetupV2Activity.this, WatchCameraActivity.class);
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
          startActivity(i);
        } else {
          finish();
        }
      }
    }
  };
  
  @Override
  public final Runnable createRefreshRunnable() {
    return new Runnable()
    {
      public final void run()
      {
        backPressRunnable = backStackRunnable;
      }
    };
  }
  
  /**
   * Changed only by updateKeyboardLayout, so that the top image animates once for each open or
   * close, not on every layout pass.
   */
  public boolean keyboardVisible = false;
  
  /**
   * Rebuilt by LoadSharingTask on each load. domainUsers, sharedWithOthers and usersInMyDomain are
   * replaced with the fetched lists; the last three lists are final and are cleared and refilled.
   */
  public ArrayList domainUsers = new ArrayList();
  public ArrayList sharedWithOthers = new ArrayList();
  public ArrayList usersInMyDomain = new ArrayList();
  /**
   * Also serves as the lock shared by the background rebuild and onPostExecute, so the sharing
   * page is never filled from half-built lists.
   */
  public final ArrayList pendingRequests = new ArrayList();
  public final ArrayList invitesToSend = new ArrayList();
  public final ArrayList sentInvites = new ArrayList();
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The flag is captured before any request in this run, using fine location on API 29 and up
    // and coarse location below. The same permission is chosen again in onRequestPermissionsResult
    // and showWifiFragment.
    if (android.os.Build.VERSION.SDK_INT >= 23) {
      showPermissionRationale = shouldShowRequestPermissionRationale(android.os.Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // Restores the same keys as onRestoreInstanceState. This is done here too so
    // currentFragmentTag and isReset are already set when the start page is chosen below.
    if (savedInstanceState != null)
    {
      qrData = savedInstanceState.getString("qrData");
      setupKey = savedInstanceState.getString("setupKey");
      qrData2 = savedInstanceState.getString("qrData2");
      isReset = savedInstanceState.getBoolean("isReset");
      currentFragmentTag = savedInstanceState.getString("currentFragment");
      cameraName = savedInstanceState.getString("cameraName");
      temporaryCameraName = savedInstanceState.getString("temporaryCameraName");
      onlySharing = savedInstanceState.getBoolean("onlySharing");
      sharingMode = savedInstanceState.getBoolean("sharingMode");
      notificationStreamId2 = savedInstanceState.getString("notificationStreamId");
      notificationType2 = savedInstanceState.getString("notificationType");
    }
    
    setContentView(R.layout.activity_setup_v2);

    // Clears any hiding flags left on the system UI, so the status and navigation bars show during
    // setup.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    
    Bundle extras = getIntent().getExtras();
    // A mode extra equal to reset turns on reset mode. This can only set isReset to true, never
    // clear a restored true.
    if ((extras != null) && (extras.get("mode") != null) && (extras.get("mode").equals("reset")))
    {
      isReset = true;
      cameraName = "";
    }
    
    if ((extras != null) && (extras.get("setupModel") != null)) {
      // The model names map to 1, 2 and 3 in this order; an unknown name maps to 0.
      setupModel = java.util.Arrays.asList("InvidyoCam", "INV300", "INV310").indexOf((String)extras.get("setupModel")) + 1;
    }
    
    // An unknown or missing model falls back to 2. Example: INV300 gives index 1 + 1 = 2, and an
    // unknown name gives -1 + 1 = 0, which becomes 2 here.
    if (setupModel == 0) {
      setupModel = 2;
    }
    
    if (isReset)
    {
      // showWifiFragment may show the permission page instead when location access or location
      // services are off.
      showWifiFragment();
    }
    else
    {
      Intent intent = getIntent();
      if ((intent.getExtras() != null) && (intent.getExtras().getBoolean("showSharingInvites", false)))
      {
        onlySharing = true;
        showSharingFragment();
      }
      else
      {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds the name page unless the first fragment held is already a SetupNameFragment. This
        // is the case after a recreation in which it was the first page added.
        if ((fragmentManager.getFragments().size() == 0) || (!(fragmentManager.getFragments().get(0) instanceof SetupNameFragment)))
        {
          FragmentTransaction transaction = fragmentManager.beginTransaction();
          nameFragment = new SetupNameFragment();
          BaseFragment.pendingAnimation = 3;
          Iterator iterator = fragmentManager.getFragments().iterator();
          while (iterator.hasNext())
          {
            Fragment fragment = (Fragment)iterator.next();
            transaction.hide(fragment);
          }
          transaction.add(R.id.content, nameFragment, "setup_name");
          currentFragmentTag = "setup_name";
          transaction.commitAllowingStateLoss();
        }
      }
    }
    
    setupMenuListeners();
    
    titleText = ((TextView)findViewById(R.id.title));
    bigTitleText = ((TextView)findViewById(R.id.big_title));
    separator = ((RelativeLayout)findViewById(R.id.separator));
    backButton = ((ImageButton)findViewById(R.id.setup_back_button));
    progressBar = ((ProgressBar)findViewById(R.id.setup_progress));
    
    backButton
      .setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          // The on-screen back button runs the same path as the system back key.
          onBackPressed();
        }
      });
    
    findViewById(R.id.support_wrapper)
      .setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          // The support entry is tracked, then opens the Zendesk Support request list on top of
          // setup.
          trackEvent("SetupSupportClick", null);
          RequestListActivity.builder()
            .show(SetupV2Activity.this);
        }
      });
    
    // Runs on every layout pass of the container, so the keyboard check below is repeated whenever
    // the window size changes.
    findViewById(R.id.container).getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        public final void onGlobalLayout() {
          updateKeyboardLayout();
        }
      });
    
    // Loading starts at once. The results reach the screen only if the sharing page is current
    // when the load ends.
    loadSharingData();
  }
  
  @Override
  public final void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Reads the same keys that onSaveInstanceState writes. Renaming a key means changing all three
    // places.
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null)
    {
      qrData = savedInstanceState.getString("qrData");
      setupKey = savedInstanceState.getString("setupKey");
      qrData2 = savedInstanceState.getString("qrData2");
      isReset = savedInstanceState.getBoolean("isReset");
      currentFragmentTag = savedInstanceState.getString("currentFragment");
      cameraName = savedInstanceState.getString("cameraName");
      temporaryCameraName = savedInstanceState.getString("temporaryCameraName");
      onlySharing = savedInstanceState.getBoolean("onlySharing");
      sharingMode = savedInstanceState.getBoolean("sharingMode");
      notificationStreamId2 = savedInstanceState.getString("notificationStreamId");
      notificationType2 = savedInstanceState.getString("notificationType");
    }
  }
  
  @Override
  public final void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
    {
      outState.putString("qrData", qrData);
      outState.putString("setupKey", setupKey);
      outState.putString("qrData2", qrData2);
      outState.putBoolean("isReset", isReset);
      outState.putString("currentFragment", currentFragmentTag);
      outState.putString("cameraName", cameraName);
      outState.putString("temporaryCameraName", temporaryCameraName);
      outState.putBoolean("onlySharing", onlySharing);
      outState.putBoolean("sharingMode", sharingMode);
      // The field names end in 2, but the keys do not. The restore code reads the same unsuffixed
      // keys.
      outState.putString("notificationStreamId", notificationStreamId2);
      outState.putString("notificationType", notificationType2);
    }
  }
  
  @Override
  public final void onResume()
  {
    super.onResume();
  }
  
  @Override
  public final void onPause()
  {
    super.onPause();
    if (wifiStateReceiver != null) {
      try {
        unregisterReceiver(wifiStateReceiver);
      } catch (Exception localException) {}
    }
  }
  
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 2 is handled here. That is the code used for the location permission
    // request.
    if (requestCode != 2) {
      return;
    }
    FragmentManager fragmentManager = getSupportFragmentManager();
    // The result is ignored unless the permission page is current.
    if (currentFragmentTag.equals("setup_permission")) {
      // On a grant, the page shows a check mark and hides its button and text. After 1000 ms
      // showWifiFragment runs, and it checks the permission and location services again.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        SetupPermissionFragment fragment = (SetupPermissionFragment) fragmentManager.findFragmentByTag("setup_permission");
        fragment.locationPermissionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_check));
        fragment.nextButton.setVisibility(View.GONE);
        fragment.permissionText.setVisibility(View.GONE);
        BaseActivity.mainHandler.postDelayed(new Runnable()
        {
          public final void run()
          {
            showWifiFragment();
          }
        }, 1000L);
      } else {
        String permission = android.os.Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        // No rationale now and none before: the permission can only be granted from the app settings.
        if (!shouldShowRequestPermissionRationale(permission) && !showPermissionRationale) {
          ((SetupPermissionFragment) fragmentManager.findFragmentByTag("setup_permission")).permissionText.setVisibility(View.GONE);
          Intent intent = new Intent();
          intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
          // The package: URI opens this app's own details page in system settings.
          intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
          startActivity(intent);
        } else if (!shouldShowRequestPermissionRationale(permission) && showPermissionRationale) {
          showPermissionRationale = false;
        }
      }
    }
  }
  
  
  /**
   * Fetches the three sharing lists off the main thread and sorts them into pending requests,
   * invites to send and sent invites. It then fills the sharing page to match.
   */
  public final class LoadSharingTask
    extends BaseAsyncTask<Void, Void, String>
  {
    public final SetupV2Activity activity = SetupV2Activity.this;

    public LoadSharingTask() {}
    
    @Override
    public final void onPreExecute()
    {
      super.onPreExecute();
    }
    
    @Override
    public final String doInBackground(Void... params)
    {
      // The three network calls run before the lock is taken, so a slow response does not block
      // onPostExecute of an earlier load. Codes 28 and 29 tell the parser which list to build.
      SetupV2Activity activity = SetupV2Activity.this;
      domainUsers = InvidyoApi.getSharedWithMe(activity);
      sharedWithOthers = XmlResponseParser.parseResponse(28, HttpHelper.sendPost(activity, "https://app.example/vms/mobile/domainShare", null, null, "action", "list", "type", "sharedWithOthers"), activity);
      activity.usersInMyDomain = XmlResponseParser.parseResponse(29, HttpHelper.sendPost(activity, "https://app.example/vms/mobile/domainShare", null, null, "action", "list", "type", "usersInMyDomain"), activity);
      // Everything from clearing to refilling happens under the same lock that onPostExecute
      // takes.
      synchronized (pendingRequests) {
      pendingRequests.clear();
      invitesToSend.clear();
      sentInvites.clear();
      // A null result becomes an empty list, so the loops below just add nothing.
      if (domainUsers == null) {
        domainUsers = new ArrayList();
      }
      if (sharedWithOthers == null) {
        sharedWithOthers = new ArrayList();
      }
      if (usersInMyDomain == null) {
        usersInMyDomain = new ArrayList();
      }
      
      // The current user is listed among the domain users; leave them out.
      SessionRecord ownRecord = null;
      Iterator iterator = usersInMyDomain.iterator();
      while (iterator.hasNext())
      {
        SessionRecord record = (SessionRecord)iterator.next();
        // If the current user is not found, ownRecord stays null and remove(null) leaves the list
        // unchanged.
        if (record.body.equals(InvidyoApplication.getUsername())) {
          ownRecord = record;
        }
      }
      usersInMyDomain.remove(ownRecord);
      invitesToSend.clear();
      sentInvites.clear();
      iterator = domainUsers.iterator();
      while (iterator.hasNext())
      {
        SessionRecord record = (SessionRecord)iterator.next();
        // Kind 3 goes to invitesToSend, and any other kind counts as a pending request. Example:
        // kinds 3, 1 and 3 give two invites and one pending request.
        if (record.kind == 3) {
          invitesToSend.add(record);
        } else {
          pendingRequests.add(record);
        }
      }
      // Each record shared with others counts as a sent invite.
      sentInvites.addAll(sharedWithOthers);
      iterator = usersInMyDomain.iterator();
      while (iterator.hasNext())
      {
        SessionRecord record = (SessionRecord)iterator.next();
        // Enabled domain users join invitesToSend. Disabled ones join sentInvites.
        if (record.enabled) {
          invitesToSend.add(record);
        }
        else {
          sentInvites.add(record);
        }
      }
      }
      // The lists themselves are the result, so nothing is returned.
      return null;
    }
    
    @Override
    public final void onPostExecute(String result)
    {
      super.onPostExecute(result);
      synchronized (pendingRequests) {
      try
      {
        // Returning here still releases the lock, because it leaves the synchronized block.
        if (!currentFragmentTag.equals("setup_sharing")) {
          return;
        }
        
        SetupSharingFragment fragment = (SetupSharingFragment)getSupportFragmentManager().findFragmentByTag("setup_sharing");
        // Pending requests take priority over both invite views. Only the first one is shown, with
        // its body in the title and accept and ignore handlers that receive this task.
        if (pendingRequests.size() > 0)
        {
          fragment.sharingTitle.setText(getResources().getString(R.string.new_share_request, ((SessionRecord)pendingRequests.get(0)).body));
          fragment.sharingBody.setText(getResources().getString(R.string.new_share_request_exp));
          fragment.sharingTitle.setVisibility(View.VISIBLE);
          fragment.sharingBody.setVisibility(View.VISIBLE);
          fragment.sharingList.setVisibility(View.GONE);
          fragment.nextButton.setText(getResources().getText(R.string.share_accept));
          fragment.negativeButton.setText(getResources().getText(R.string.share_ignore));
          fragment.nextButton.setOnClickListener(new PlanOneClickListener(this));
          fragment.negativeButton.setOnClickListener(new PlanTwoClickListener(this));
        }
        else
        {
          // With no requests left and the sharing-only flag set, the user goes straight to the
          // camera screen and setup finishes.
          if (onlySharing)
          {
            Intent intent = new Intent(SetupV2Activity.this, WatchCameraActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
          }
          
          if (sharingMode)
          {
            if (sentInvites.size() > 0)
            {
              // Each invitee's body is added after a newline. Example: records a and b give the
              // text "\na\nb".
              String invitedUsers = "";
              Iterator iterator = sentInvites.iterator();
              while (iterator.hasNext())
              {
                SessionRecord record = (SessionRecord)iterator.next();
                invitedUsers = invitedUsers + "\n" + record.body;
              }
              fragment.nextButton.setText(getResources().getText(R.string.share_again));
              fragment.sharingBody.setText(getResources().getString(R.string.sharing_invitation_was_sent));
              fragment.sharingList.setText(invitedUsers);
              fragment.sharingTitle.setVisibility(View.GONE);
              fragment.sharingBody.setVisibility(View.VISIBLE);
              fragment.sharingList.setVisibility(View.VISIBLE);
            }
            else
            {
              fragment.sharingBody.setText(getResources().getString(R.string.share_explanation));
              fragment.sharingBody.setVisibility(View.VISIBLE);
            }
            // At 3 or more sent invites the email field and the next button are hidden, so no
            // further invite can be sent from this page.
            if (sentInvites.size() >= 3)
            {
              fragment.emailLayout.setVisibility(View.GONE);
              fragment.nextButton.setVisibility(View.GONE);
            }
            else
            {
              fragment.emailLayout.setVisibility(View.VISIBLE);
            }
            fragment.nextButton.setText(getResources().getText(R.string.send_invitation));
            fragment.negativeButton.setText(getResources().getText(R.string.done));
            fragment.nextButton.setOnClickListener(new SendMessageClickListener(this, fragment));
            fragment.negativeButton.setOnClickListener(new SetupNavClickListener(this));
          }
          else
          {
            // Not in sharing mode: the page offers to share now or skip. The share button gets a
            // ResetFormClickListener for this fragment.
            fragment.nextButton.setText(getResources().getText(R.string.share_now));
            fragment.sharingTitle.setText(getResources().getString(R.string.would_you_like_share_1));
            fragment.sharingBody.setText(getResources().getString(R.string.would_you_like_share_2));
            fragment.sharingTitle.setVisibility(View.VISIBLE);
            fragment.sharingBody.setVisibility(View.VISIBLE);
            fragment.sharingList.setVisibility(View.GONE);
            fragment.emailLayout.setVisibility(View.GONE);
            fragment.nextButton.setText(getResources().getText(R.string.share_now));
            fragment.negativeButton.setText(getResources().getText(R.string.not_now));
            fragment.nextButton.setOnClickListener(new ResetFormClickListener(this, fragment));
            fragment.negativeButton.setOnClickListener(new SetupNavClickListener(this));
          }
        }
      }
      catch (Exception e) {}
      }
    }
  }
  
  
  /**
   * Sends a share by email using key, then reloads the sharing lists so the page shows the new
   * invite. key must be set before execute.
   */
  public final class SetupKeyTask
    extends BaseAsyncTask<Void, Void, String>
  {
    public String key;
    
    public SetupKeyTask() {}
    
    @Override
    public final void onPreExecute()
    {
      super.onPreExecute();
    }
    
    @Override
    public final String doInBackground(Void... params)
    {
      // Runs off the main thread. The returned string reaches onPostExecute but is not read there.
      return InvidyoApi.shareDomainByEmail(key, SetupV2Activity.this);
    }
    
    @Override
    public final void onPostExecute(String result)
    {
      super.onPostExecute(result);
      loadSharingData();
    }
  }
  
  
  /**
   * Answers one share request with the given action, then reloads the lists. Both share and action
   * must be set before execute.
   */
  public final class ShareRequestTask
    extends BaseAsyncTask<Void, Void, String>
  {
    public int action;
    
    public SessionRecord share;
    
    public ShareRequestTask() {}
    
    @Override
    public final void onPreExecute()
    {
      super.onPreExecute();
    }
    
    @Override
    public final String doInBackground(Void... params)
    {
      return InvidyoApi.respondToDomainShare(share, action, SetupV2Activity.this);
    }
    
    @Override
    public final void onPostExecute(String result)
    {
      super.onPostExecute(result);
      loadSharingData();
    }
  }
    
    /**
     * Any broadcast it receives makes the Wi-Fi page refresh its list with false, if that page
     * exists. A LoadException from the refresh is dropped.
     */
    public final class WifiStateReceiver
            extends BroadcastReceiver {
        public WifiStateReceiver() {

        }
    
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                WifiSetupFragment fragment = SetupV2Activity.this.wifiFragment;
                if (fragment != null) {
                    fragment.refreshWifiList(false);
                }
            } catch (LoadException e) {
            }
        }
    }
  
  /**
   * Each call starts a new LoadSharingTask, and the sharing page is filled by whichever task
   * finishes.
   */
  public final void loadSharingData()
  {
    // This runs on the serial executor, so reloads started close together run one after another.
    new LoadSharingTask()
      .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
  }
  
  /**
   * Location counts as on when either the GPS or the network provider is enabled. A provider whose
   * check throws counts as off. Example: GPS off and network on gives true.
   */
  public final boolean isLocationEnabled()
  {
    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    boolean gps_enabled = false;
    boolean network_enabled = false;
    try {
      gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch(Exception ex) {}
    try {
      network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } catch(Exception ex) {}

    if(gps_enabled || (network_enabled)) {
      return true;
    }
    return false;
  }
  
  /**
   * Compares the root view height with the bottom of the visible window frame to decide whether
   * the keyboard is open. The top image of a setup page is animated only when the open state
   * changes.
   */
  public final void updateKeyboardLayout()
  {
    Rect visibleFrame = new Rect();
    findViewById(R.id.container).getWindowVisibleDisplayFrame(visibleFrame);
    int rootHeight = findViewById(R.id.container).getRootView().getHeight();
    boolean setupPage = false;
    // The keyboard counts as open when it hides more than 15% of the screen height.
    if (rootHeight - visibleFrame.bottom > rootHeight * 0.15D) {
      if (!keyboardVisible) {
        keyboardVisible = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        try
        {
          // A missing fragment or one that is not a SetupBaseFragment throws here, which leaves
          // setupPage false and skips the animation.
          setupPage = ((SetupBaseFragment)fragmentManager.findFragmentByTag(currentFragmentTag)).isSetupPage();
        }
        catch (Exception e) {}
        if (setupPage)
        {
          try
          {
            View topImage = ((SetupBaseFragment)getSupportFragmentManager().findFragmentByTag(currentFragmentTag)).rootView.findViewById(R.id.top_image);
            // The top image narrows to the setup_mini_top_img_width dimension over 300 ms with
            // deceleration.
            AnimatorBuilder animator = new AnimatorBuilder(topImage);
            animator.withLayer = true;
            animator.setWidth(this.getResources().getDimensionPixelSize(R.dimen.setup_mini_top_img_width));
            animator.setDuration(300L);
            animator.interpolator = new DecelerateInterpolator();
            animator.build().start();
          }
          catch (Exception e) {}
        }
      }
    } else if (keyboardVisible) {
      keyboardVisible = false;
      try
      {
        SetupBaseFragment fragment = (SetupBaseFragment)getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        // The image is made visible and laid out again before the animation, on any page that has
        // it.
        fragment.rootView.findViewById(R.id.top_image).setVisibility(View.VISIBLE);
        fragment.rootView.findViewById(R.id.top_image).requestLayout();
      }
      catch (Exception e) {}
      FragmentManager fragmentManager = getSupportFragmentManager();
      try
      {
        setupPage = ((SetupBaseFragment)fragmentManager.findFragmentByTag(currentFragmentTag)).isSetupPage();
      }
      catch (Exception e) {}
      if (setupPage)
      {
        try
        {
          SetupBaseFragment fragment = (SetupBaseFragment)getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
          View topImage = fragment.rootView.findViewById(R.id.top_image);
          AnimatorBuilder animator = new AnimatorBuilder(topImage);
          animator.withLayer = true;
          // The full width is the parent's measured width minus its side padding. Example: a 1080
          // px parent with 40 px padding on each side gives 1000 px.
          animator.setWidth(((View)fragment.rootView.findViewById(R.id.top_image).getParent()).getMeasuredWidth() - (((View)fragment.rootView.findViewById(R.id.top_image).getParent()).getPaddingLeft() + ((View)fragment.rootView.findViewById(R.id.top_image).getParent()).getPaddingRight()));
          animator.setDuration(300L);
          animator.interpolator = new DecelerateInterpolator();
          animator.build().start();
        }
        catch (Exception e) {}
      }
    }
    
  }
  
    /**
     * Shows the large title and hides the separator and progress bar. It does nothing before
     * onCreate has looked up the views.
     */
    public final void showBigTitle(String text) {
        if (bigTitleText == null) {
            return;
        }
        bigTitleText.setText(text);
        bigTitleText.setVisibility(View.VISIBLE);
        separator.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A normal title hides the large title. It does nothing if the title view is not yet known.
     */
    public final void setTitle(String text) {
        if (titleText == null) {
            return;
        }
        titleText.setText(text);
        bigTitleText.setVisibility(View.GONE);
    }

    /**
     * Sets the camera title line (cam_title_text) when the layout has one; the pages clear it with
     * "" when they open.
     */
    public final void setSubtitle(String text) {
        TextView subtitleText = (TextView) findViewById(R.id.cam_title_text);
        if (subtitleText == null) {
            return;
        }
        subtitleText.setText(text);
    }

    /**
     * A step of -1 hides the bar and shows the separator instead. Any other step shows the bar out
     * of 7 in reset mode or 8 otherwise, animated on API 24 and up.
     */
    public final void setProgressStep(int step) {
        if (step == -1) {
            progressBar.setVisibility(View.GONE);
            separator.setVisibility(View.VISIBLE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        separator.setVisibility(View.GONE);
        progressBar.setMax(isReset ? 7 : 8);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(step, true);
        } else {
            progressBar.setProgress(step);
        }
        // Reaching the last step posts a FadeOutHintTask after 1000 ms. Any other step sets the
        // bar's alpha back to 1.
        if (progressBar.getMax() ==
                progressBar.getProgress()) {
            BaseActivity.mainHandler.postDelayed(
                    new FadeOutHintTask(this), 1000L);
        } else {
            progressBar.setAlpha(1.0F);
        }
    }

    // Maps a setup page (and its sub-step) to its position in the progress bar; a reset skips the name page.
    public final void setProgressForFragment(int step, String fragmentTag) {
        // The incoming step is a sub-step of the page and is overwritten with the page's position.
        String str = fragmentTag;
        switch (str) {
            case "setup_name":
                step = 1;
                break;
            case "setup_permission":
                step = 2;
                break;
            case "setup_wifi":
                // The Wi-Fi page has two sub-steps. Example: sub-step 2 gives position 3, and any
                // other gives 2.
                step = step == 2 ? 3 : 2;
                break;
            case "setup_power":
                step = 4;
                break;
            case "setup_qr_info":
                step = 5;
                break;
            case "setup_qr":
                step = 6;
                break;
            case "setup_status":
                if (step == 2) {
                    step = 8;
                } else {
                    step = 7;
                }
                break;
            default:
                step = -1;
                break;
        }
        // Example: in a reset, status at sub-step 2 gives 8 - 1 = 7, which equals the reset
        // maximum of 7 and starts the fade. An unknown tag gives -1 and hides the bar.
        if (step == -1) {
            setProgressStep(step);
        } else if (isReset) {
            setProgressStep(step - 1);
        } else {
            setProgressStep(step);
        }
    }

    /**
     * Goes to the permission page when location access is not granted or location services are
     * off. Otherwise it adds a new Wi-Fi page unless the first fragment held is already a
     * WifiSetupFragment.
     */
    public final void showWifiFragment() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                android.os.Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED ||
                !isLocationEnabled()) {
            showPermissionFragment();
        } else {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getFragments().size() == 0 ||
                    !(fragmentManager.getFragments().get(0) instanceof WifiSetupFragment)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                wifiFragment = new WifiSetupFragment();
                BaseFragment.pendingAnimation = 3;
                for (final Fragment fragment : fragmentManager.getFragments()) {
                    transaction.hide(fragment);
                }
                transaction.add(R.id.content, wifiFragment, "setup_wifi");
                currentFragmentTag = "setup_wifi";
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * After a failed setup: back to the Wi-Fi page already shown (in a reset it is the first page),
     * to choose the network and password again and show a new QR code.
     */
    public final void retrySetup() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment.pendingAnimation = 4;
        for (final Fragment fragment : fragmentManager.getFragments()) {
            transaction.hide(fragment);
        }
        // Expects a page tagged setup_wifi to have been added earlier in this flow.
        transaction.show(fragmentManager.findFragmentByTag("setup_wifi"));
        currentFragmentTag = "setup_wifi";
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds a new permission page unless the first fragment held is already a
     * SetupPermissionFragment, then makes it current.
     */
    public final void showPermissionFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() == 0 ||
                !(fragmentManager.getFragments().get(0) instanceof SetupPermissionFragment)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            permissionFragment = new SetupPermissionFragment();
            BaseFragment.pendingAnimation = 3;
            for (final Fragment fragment : fragmentManager.getFragments()) {
                transaction.hide(fragment);
            }
            transaction.add(R.id.content, permissionFragment, "setup_permission");
            currentFragmentTag = "setup_permission";
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Adds the sharing page under setup_sharing. The tag is what LoadSharingTask checks before
     * filling it.
     */
    public final void showSharingFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() == 0 ||
                !(fragmentManager.getFragments().get(0) instanceof SetupSharingFragment)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            sharingFragment = new SetupSharingFragment();
            BaseFragment.pendingAnimation = 3;
            for (final Fragment fragment : fragmentManager.getFragments()) {
                transaction.hide(fragment);
            }
            transaction.add(R.id.content, sharingFragment, "setup_sharing");
            currentFragmentTag = "setup_sharing";
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Adds the power page under setup_power unless the first fragment held is already a
     * SetupPowerFragment.
     */
    public final void showPowerFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() == 0 ||
                !(fragmentManager.getFragments().get(0) instanceof SetupPowerFragment)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            powerFragment = new SetupPowerFragment();
            BaseFragment.pendingAnimation = 3;
            for (final Fragment fragment : fragmentManager.getFragments()) {
                transaction.hide(fragment);
            }
            transaction.add(R.id.content, powerFragment, "setup_power");
            currentFragmentTag = "setup_power";
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Swaps the back button for the menu button, so the back button can no longer be tapped from
     * this screen.
     */
    public final void showMenuButton() {
        findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
        findViewById(R.id.setup_back_button).setVisibility(View.GONE);
    }

    /**
     * Adds the onboarding page under setup_invidyo_plus. setProgressForFragment does not list that
     * tag, so it maps to -1 there.
     */
    public final void showInvidyoPlusFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() == 0 ||
                !(fragmentManager.getFragments().get(0) instanceof PlusOnboardingFragment)) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            invidyoPlusFragment = new PlusOnboardingFragment();
            BaseFragment.pendingAnimation = 3;
            for (final Fragment fragment : fragmentManager.getFragments()) {
                transaction.hide(fragment);
            }
            transaction.add(R.id.content, invidyoPlusFragment, "setup_invidyo_plus");
            currentFragmentTag = "setup_invidyo_plus";
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if ((currentFragmentTag != null) && (currentFragmentTag.equals("setup_wifi"))) {
            WifiSetupFragment wifiSetupFragment = (WifiSetupFragment)fragmentManager.findFragmentByTag("setup_wifi");
            // In a reset the network list is the first page of setup, so back there goes straight
            // to the inherited handling.
            if (isReset && wifiSetupFragment.step == 1) {
                super.onBackPressed();
            } else {
                wifiSetupFragment.getClass();
                try {
                    int step = wifiSetupFragment.step;
                    if (step == 1) {
                        FragmentManager hostFragmentManager = wifiSetupFragment.getHostActivity().getSupportFragmentManager();
                        hostFragmentManager.getClass();
                        FragmentTransaction transaction = hostFragmentManager.beginTransaction();
                        if (((SetupV2Activity)wifiSetupFragment.getHostActivity()).isReset) {
                            if (wifiSetupFragment.getHostActivity() != null) {
                                wifiSetupFragment.getHostActivity().onBackPressed();
                            }
                        }
                        else
                        {
                            // Outside a reset, back from the network list shows the name page
                            // again.
                            BaseFragment target = (BaseFragment)hostFragmentManager.findFragmentByTag("setup_name");
                            target.getClass();
                            BaseFragment.pendingAnimation = 4;
                            Iterator iterator = hostFragmentManager.getFragments().iterator();
                            while (iterator.hasNext())
                            {
                                Fragment fragment = (Fragment)iterator.next();
                                transaction.hide(fragment);
                            }
                            transaction.show(target);
                            ((SetupV2Activity)wifiSetupFragment.getHostActivity()).currentFragmentTag = "setup_name";
                        }
                        transaction.commitAllowingStateLoss();
                    } else if (step == 2) {
                        ((InputMethodManager)wifiSetupFragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(wifiSetupFragment.rootView.getWindowToken(), 0);
                        wifiSetupFragment.wifiNameContainer.animate().translationX(0.0F).start();
                        wifiSetupFragment.wifiPasswordContainer.animate().translationX(((BaseActivity)wifiSetupFragment.getHostActivity()).getScreenWidth()).start();
                        // The progress bar is set for sub-step 2, and then for sub-step 1 after
                        // the page's step is changed. The bar ends on sub-step 1.
                        wifiSetupFragment.getSetupActivity().setProgressForFragment(wifiSetupFragment.step, "setup_wifi");
                        wifiSetupFragment.step = 1;
                        wifiSetupFragment.getSetupActivity().setProgressForFragment(wifiSetupFragment.step, "setup_wifi");
                        wifiSetupFragment.updateButtons();
                    } else if (wifiSetupFragment.getHostActivity() != null) {
                        wifiSetupFragment.getHostActivity().onBackPressed();
                    }
                } catch (LoadException e) {
                }
            }
        } else {
            super.onBackPressed();
        }
    }


}
