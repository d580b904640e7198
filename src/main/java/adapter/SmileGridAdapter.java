/*
 * Fills a grid with one cell per video, each showing the video's first image, and derives item ids
 * from each video's time fields. A tap enters the full view at the tapped position through the
 * fragment's sync controller, lets the activity rotate with the sensor and logs an event carrying
 * the video's age in hours. Each cell's height is set to a third of the screen width on every
 * bind.
 */
package adapter;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiConstants;
import app.api.LoadException;
import app.model.Video;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import app.ui.SmileFragment;

/**
 * An adapter class that will allow to dynamically
 * insert face images into UI.
 */
public final class SmileGridAdapter extends RecyclerView.Adapter
{
	// ====================================================================================
	//  Properties
	// ====================================================================================
	public final SmileFragment fragment;
	/**
	 * Held by reference, so the grid reflects the caller's list.
	 */
	public final List<Video> items;

	
	// ====================================================================================
    //  Constructor
    // ====================================================================================
    public SmileGridAdapter(SmileFragment fragment, ArrayList<Video> items)
    {
        this.fragment = fragment;
        this.items = items;
    }
    
    
    // ====================================================================================
    //  Override Methods
    // ====================================================================================
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		View v = androidx.activity.m_2.k(viewGroup, R.layout.smile_grid_item, viewGroup, false);
		final SmileViewHolder vh = new SmileViewHolder(v);
        
		return vh;
	}
    
    
    @Override
    public long getItemId(int position)
    {
    	// The id falls back through endTime, startTime and createdAt and takes the first that is
    	// not null; a null video gives -1 and a video with all three null gives 0. For example,
    	// endTime null and startTime 1500 gives 1500.
    	Video video = this.items.get(position);
    	
    	if (video == null)
    	{
    		return -1;
    	}
    	
    	if (video.endTime != null)
    	{
    		return video.endTime;
    	}
		else if (video.startTime != null)
		{
			return video.startTime;
		}
    	else if (video.createdAt != null)
    	{
    		return video.createdAt;
    	}
    	    	
    	return 0;
    }
    

	@Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
    {
    	final Video video = this.items.get(position);
    	
    	Integer smileRank = video.rank;
    	
    	// Load the first image as thumbnail
    	try
    	{
    		// Only the first image is used; an empty images list throws IndexOutOfBoundsException,
    		// which is not caught here, while a LoadException is only printed.
    		this.fragment.getInvidyoActivity().sessionHelper.loadImage("https://invidyo.com/vms/" + video.images.get(0), ((SmileViewHolder)viewHolder).faceImage, R.drawable.dark_loader, true);
		}
        catch (LoadException ex)
    	{
            ex.printStackTrace();
		}
        
    	((SmileViewHolder)viewHolder).faceImage.setOnClickListener(new View.OnClickListener()
    	{
    		// The listener captures the bind-time position and video, so a tap acts on the item
    		// this cell was last bound to.
    		@Override
    		public void onClick(View v)
    		{
    			// The controller is entered at the tapped position before the activity is allowed
    			// to rotate freely with the sensor.
    			fragment.syncController.enter(position, true);

    			fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    			
    			// Report
    			HashMap<String, Object> params = new HashMap<String, Object>();
            	// The age is worked out from createdAt at the moment of the click, not at bind
            	// time.
            	params.put("ageInHours", ApiConstants.hoursSince(video.createdAt));
            	// Logged through the application with the fragment's host context and ageInHours
            	// as the only parameter.
            	InvidyoApplication.logEvent("SmileGridViewSmileClick", fragment.getHostContext(), params);
    		}
    	});
    	
    	// Set the view height to a third of the screen width
    	ViewGroup.LayoutParams layoutParams = ((SmileViewHolder)viewHolder).faceImage.getLayoutParams();
    	// Integer division truncates: a 1080 pixel wide screen gives 360 and a 1000 pixel screen
    	// gives 333; only the height is set, so the width comes from the layout.
    	layoutParams.height = ((BaseActivity)fragment.getActivity()).getScreenWidth() / 3;
    	((SmileViewHolder)viewHolder).faceImage.setLayoutParams(layoutParams);
    }
    
    
    @Override
	public void onViewRecycled(RecyclerView.ViewHolder holder)
	{
    	super.onViewRecycled(holder);
	}
    
    
    @Override
    public int getItemCount()
    {
    	return this.items.size();
    }
    
    
    // ====================================================================================
    //  Views
    // ====================================================================================
    public final class SmileViewHolder extends RecyclerView.ViewHolder
    {
    	// ====================================================================================
        //  Properties
        // ====================================================================================
    	public final ImageView faceImage;
    	
    	
    	// ====================================================================================
        //  Constructor
        // ====================================================================================
    	 public SmileViewHolder(View itemView)
         {
             super(itemView);
             // Looked up once per holder so every bind reuses it.
             this.faceImage = itemView.findViewById(R.id.face_image);
         }
    	
    }
	
}
