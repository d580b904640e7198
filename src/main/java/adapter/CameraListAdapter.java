/*
 * Shows a horizontal strip of cameras, each row a snapshot thumbnail with the camera's title, and
 * turns a tap on a thumbnail into a camera switch inside the hosting WatchCameraActivity. The
 * adapter only reads the list it is given and never changes it. A tap stores the tapped camera as
 * the activity's current resource and refreshes its data. It then rebuilds whichever screen the
 * activity's current fragment tag names, passing the camera to the new fragment in its arguments
 * under "currentResource".
 */
package adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import app.model.Media;
import app.model.MediaSource;
import app.model.Settings;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import app.ui.BaseFragment;
import app.ui.CryAnalysisFragment;
import app.ui.CryInsightsFragment;
import app.ui.FaceFragment;
import app.ui.MemoryFragment;
import app.ui.SleepAnalysisFragment;
import app.ui.SmileFragment;
import app.ui.SummaryFragment;

public final class CameraListAdapter extends RecyclerView.Adapter
{
	// ====================================================================================
	// Properties
	// ====================================================================================
	public final BaseActivity activity;
	/**
	 * Held by reference to the caller's list; a null list makes getItemCount report zero rows
	 * instead of failing.
	 */
	public final List<Settings> cameras;
	
	
	// ====================================================================================
	// Constructor
	// ====================================================================================
	public CameraListAdapter(WatchCameraActivity nActivity, List<Settings> nCameras)
	{
		// Declared as BaseActivity but assigned only here, from a WatchCameraActivity parameter,
		// which is what lets the click handler cast it back to WatchCameraActivity without
		// failing.
		this.activity = nActivity;
		this.cameras = nCameras;
	}
	
	
	// ====================================================================================
    // Override Methods
    // ====================================================================================
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View v = androidx.activity.m_2.k(viewGroup, R.layout.camera_horizontal_item, viewGroup, false);
		final CameraViewHolder vh = new CameraViewHolder(v);
        
		return vh;
	}
	

	@Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
		// The camera is read once per bind and captured by the click listener, so a tap acts on
		// the camera this row was last bound to, not on whatever sits at that position later.
		final Settings camera = cameras.get(position);
		
		CameraViewHolder myVH = (CameraViewHolder)viewHolder;

        ImageView snapshot = myVH.thumbnail;
    	
    	// Set the view height and width
    	ViewGroup.LayoutParams layoutParams = snapshot.getLayoutParams();
    	// Width and height are set from dimension resources on every bind, so each thumbnail gets
    	// the same size whatever size a recycled view carried before.
    	layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.top_cam_list_snap_h);
    	layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.top_cam_list_snap_w);
    	snapshot.setLayoutParams(layoutParams);
    	
    	// Switch to the clicked camera, keeping the current screen
    	snapshot.setOnClickListener(new View.OnClickListener()
    	{
    		// A new listener is attached on every bind, replacing the one the previous item left
    		// on a recycled row.
    		@Override
    		public void onClick(View v)
    		{
    			( (WatchCameraActivity) activity).trackEvent("CameraSwitchShortcutSelectCameraClick", null);
    			
    			// Without a camera, show the camera selection
    			if (camera == null)
    			{
    				( (WatchCameraActivity) activity).showCamSelect(false);
    			}
    			else
    			{
    				// Activate the camera here!
    				FragmentManager fm = ((WatchCameraActivity)activity).getSupportFragmentManager();
    	    	    // The transaction is opened before the branches but committed only in those
    	    	    // that replace the content fragment; the watch branch hands off to
    	    	    // showWatchFragment, and a cry_insights tap on a camera whose stalled flag is
    	    	    // false replaces nothing.
    	    	    FragmentTransaction ft = fm.beginTransaction();
    	
    				((WatchCameraActivity)activity).currentResource = camera;
    				((WatchCameraActivity)activity).refreshData(false, null, null);

    				// Each branch builds a fresh fragment of the same kind as the current screen
    				// and replaces the content container with it under the current tag, so the tag
    				// still names the visible screen afterwards. For example, with the tag "smile"
    				// a tap creates a new SmileFragment for the tapped camera and commits it under
    				// "smile".
    				if (Objects.equals(((WatchCameraActivity)activity).currentFragmentTag, "summary"))
    				{
    					SummaryFragment summary = new SummaryFragment();
    					
    					Bundle bundle = new Bundle();
    					// The camera goes into the arguments bundle as a Serializable under the
    					// "currentResource" key, the same key every branch uses.
    					bundle.putSerializable("currentResource", camera);
    					summary.setArguments(bundle);
    					
    					// Every fragment-replacing branch sets this static flag to 1 just before
    					// its replace call.
    					BaseFragment.pendingAnimation = 1;
    					ft.replace(R.id.content, summary, ((WatchCameraActivity)activity).currentFragmentTag);
    			    	// commitAllowingStateLoss lets the commit proceed even after the activity
    			    	// has saved its state, at the cost of this change not being part of that
    			    	// saved state.
    			    	ft.commitAllowingStateLoss();
    			    	((WatchCameraActivity)activity).showBottomMenu();
    				}
    				else if (((WatchCameraActivity)activity).currentFragmentTag.equals("watch"))
    				{
    					((WatchCameraActivity)activity).showWatchFragment(camera, true);
    				}
    				else if (((WatchCameraActivity)activity).currentFragmentTag.equals("smile"))
    				{
    					SmileFragment smile = new SmileFragment();
    					
    					Bundle bundle = new Bundle();
    					bundle.putSerializable("currentResource", camera);
    					smile.setArguments(bundle);

    					BaseFragment.pendingAnimation = 1;
    					ft.replace(R.id.content, smile, ((WatchCameraActivity)activity).currentFragmentTag);
    			    	ft.commitAllowingStateLoss();
    			    	((WatchCameraActivity)activity).showBottomMenu();
    				}
    				else if (((WatchCameraActivity)activity).currentFragmentTag.equals("face"))
    				{
    					FaceFragment face = new FaceFragment();
    					
    					Bundle bundle = new Bundle();
    					bundle.putSerializable("currentResource", camera);
    					face.setArguments(bundle);

    					BaseFragment.pendingAnimation = 1;
    					ft.replace(R.id.content, face, ((WatchCameraActivity)activity).currentFragmentTag);
    			    	ft.commitAllowingStateLoss();
    			    	((WatchCameraActivity)activity).showBottomMenu();
    				}
    				else if (((WatchCameraActivity)activity).currentFragmentTag.equals("cry_analysis"))
    				{
    					CryAnalysisFragment cry = new CryAnalysisFragment();
    					
    					Bundle bundle = new Bundle();
    					bundle.putSerializable("currentResource", camera);
    					cry.setArguments(bundle);

    					BaseFragment.pendingAnimation = 1;
    					ft.replace(R.id.content, cry, ((WatchCameraActivity)activity).currentFragmentTag);
    			    	ft.commitAllowingStateLoss();
    			    	((WatchCameraActivity)activity).showBottomMenu();
    				}
    				else if (((WatchCameraActivity)activity).currentFragmentTag.equals("cry_insights"))
    				{
    					// Cry insights are rebuilt only for a camera whose stalled flag is set;
    					// otherwise the tap still changes the current resource and refreshes data
    					// but leaves the current fragment in place.
    					if (camera.stalled)
    					{
    						CryInsightsFragment cry = new CryInsightsFragment();
        					
        					Bundle bundle = new Bundle();
        					bundle.putSerializable("currentResource", camera);
        					cry.setArguments(bundle);

        					BaseFragment.pendingAnimation = 1;
        					ft.replace(R.id.content, cry, ((WatchCameraActivity)activity).currentFragmentTag);
        			    	ft.commitAllowingStateLoss();
        			    	((WatchCameraActivity)activity).showBottomMenu();
    					}
    				}
    				else if (((WatchCameraActivity)activity).currentFragmentTag.equals("sleep_analysis"))
    				{
    					SleepAnalysisFragment sleep = new SleepAnalysisFragment();
    					
    					Bundle bundle = new Bundle();
    					bundle.putSerializable("currentResource", camera);
    					sleep.setArguments(bundle);

    					BaseFragment.pendingAnimation = 1;
    					ft.replace(R.id.content, sleep, ((WatchCameraActivity)activity).currentFragmentTag);
    			    	ft.commitAllowingStateLoss();
    			    	((WatchCameraActivity)activity).showBottomMenu();
    				}
    				else if (((WatchCameraActivity)activity).currentFragmentTag.equals("memory"))
    				{
    					MemoryFragment memory = new MemoryFragment();
    					
    					Bundle bundle = new Bundle();
    					bundle.putSerializable("currentResource", camera);
    					memory.setArguments(bundle);
    					// The memory screen is the only one that also has its pendingCursor
    					// cleared before it is shown.
    					memory.pendingCursor = null;

    					BaseFragment.pendingAnimation = 1;
    					ft.replace(R.id.content, memory, ((WatchCameraActivity)activity).currentFragmentTag);
    			    	ft.commitAllowingStateLoss();
    			    	((WatchCameraActivity)activity).showBottomMenu();
    				}
    			}
    		}
    	});
    	
    	// Setup the camera-related information
    	myVH.name.setText(camera.title);
    	
    	// The snapshot address is a fixed base joined with the camera's getLargeUrl result, with
    	// dark_loader passed as the placeholder drawable; the semi_transparent color filter set
    	// afterwards tints the loaded snapshot.
    	activity.sessionHelper.loadImage("https://invidyo.com/vms/" + camera.getLargeUrl(), snapshot, R.drawable.dark_loader, true);
    	
    	// Color filtering the image
    	snapshot.setColorFilter(InvidyoApplication.instance.getResources().getColor(R.color.semi_transparent));
    }


	@Override
	public long getItemId(int position)
	{
		// Each Settings entry is cast to MediaSource and read through the Media type to get its
		// id.
		Media source = (MediaSource) cameras.get(position);
		
		// A missing entry or a null id yields -1; otherwise the id itself is returned, for example
		// an id of 42 gives 42.
		if (source != null && source.getId() != null)
		{
			return source.getId();
		}
		
		return -1;
	}
	
	
	@Override
	public int getItemCount()
	{
		if(cameras == null)
		{
			return 0;
		}
		return cameras.size();
	}
    
    
	// ====================================================================================
    // Views
    // ====================================================================================
    public final class CameraViewHolder extends RecyclerView.ViewHolder
    {
    	// ====================================================================================
        // Properties
        // ====================================================================================
    	public final ImageView thumbnail;
    	/**
    	 * Both views are looked up once when the holder is created, so binding reuses them without
    	 * further lookups.
    	 */
    	public final TextView name;
    	
    	
    	// ====================================================================================
        // Constructor
        // ====================================================================================
    	 public CameraViewHolder(View itemView)
         {
             super(itemView);
             this.thumbnail = itemView.findViewById(R.id.camera_image);
             this.name = itemView.findViewById(R.id.camera_name);
         }
    	 
    }
    
    
}
