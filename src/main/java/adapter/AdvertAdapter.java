package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cards.CardAdapter;
import app.model.Attribute;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

/**
 * Adapter for image/video card view items on advertisement slides.
 * This adapter class can distinguish image and video types slides by using
 * their {@linkplain Attribute} models. 
 */
public final class AdvertAdapter extends CardAdapter
{
	// ====================================================================================
	// Properties
	// ====================================================================================
	public final ArrayList<Attribute> items;
	public final BaseActivity activity;
	
	
	// ====================================================================================
	// Constructor
	// ====================================================================================
	public AdvertAdapter(ArrayList<Attribute> nItems, BaseActivity nActivity)
	{
		super();
		this.items = nItems;
		this.activity = nActivity;
	}
	
	
	// ====================================================================================
    // Override Methods
    // ====================================================================================
	@Override
	public int getItemCount()
	{
		return this.items.size();
	}
	
	
	/**
	 * Playback starts on attach rather than on bind, so a video only plays once its card is on
	 * screen. A visible video view is what marks a card as a video card.
	 */
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);
		
		// The cast holds because onCreateViewHolder only ever creates AdvertViewHolder.
		AdvertViewHolder myHolder = (AdvertViewHolder)holder;
		
		if (myHolder.itemView.findViewById(R.id.video_view).getVisibility() == View.VISIBLE)
		{
			// Since the video-view has been attached to the window, the content is displayed on screen
			// now is the time to start video play.
			
			// Loop the video once it is prepared
			((VideoView)myHolder.itemView.findViewById(R.id.video_view)).setOnPreparedListener(new LoopingPreparedListener());

			// Start video playback
	    	((VideoView)myHolder.itemView.findViewById(R.id.video_view)).start();
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
	{
		final View view = androidx.activity.m_2.k(parent, R.layout.advert_card_item, parent, false);
        
        return new AdvertViewHolder(view);
	}
	
	
	// ====================================================================================
    // Views
    // ====================================================================================
	public final class AdvertViewHolder extends RecyclerView.ViewHolder
	 {
		// ====================================================================================
		// Properties
		// ====================================================================================
		public final View itemView;
		
		
		// ====================================================================================
        // Constructor
        // ====================================================================================
		public AdvertViewHolder(final View itemView)
	    {
	        super(itemView);
	        // This field hides the inherited itemView; both refer to the same view.
	        this.itemView = itemView;
	    }
		
	 }
	
	
	@Override
    public void bindCard(final RecyclerView.ViewHolder holder, int position)
    {
		AdvertViewHolder myHolder = (AdvertViewHolder)holder;
		
		// Grab the model instance from items array's given position
		Attribute temp = items.get(position);
		
		// Now that the model has been grabbed from items array
		// setup image, video and text information of the slide
		
		// Reset the views a recycled holder may have left in the video state
		((ImageView)myHolder.itemView.findViewById(R.id.imageView)).setVisibility(View.VISIBLE);
		myHolder.itemView.findViewById(R.id.video_view).setVisibility(View.GONE);
		
		if (temp.id != null)
		{
			// Image resource
			((ImageView)myHolder.itemView.findViewById(R.id.imageView)).setImageResource(temp.id);
		}

		else if (temp.label != null)
		{
			// Remote image
			activity.sessionHelper.loadImage(temp.label, (ImageView)myHolder.itemView.findViewById(R.id.imageView), null, true);
		}

		else if (temp.sortOrder != null)
		{
			// Video
			((ImageView)myHolder.itemView.findViewById(R.id.imageView)).setVisibility(View.INVISIBLE);
			
			// Show the video view instead of the image
			myHolder.itemView.findViewById(R.id.video_view).setVisibility(View.VISIBLE);
			((VideoView)myHolder.itemView.findViewById(R.id.video_view)).setVideoPath("android.resource://" + activity.getPackageName() + "/" + temp.sortOrder);
		}
		
		// Setup the text
		((TextView)myHolder.itemView.findViewById(R.id.textView)).setText(temp.unit);
		((TextView)myHolder.itemView.findViewById(R.id.textView2)).setText(temp.color);
    }

	
	
}
