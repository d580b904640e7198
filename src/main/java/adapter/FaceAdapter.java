package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.model.Video;
import pager.PageAdapter;
import tr.com.obbetec.invidyo.R;
import app.ui.SmileFragment;

/**
 * Pager adapter over a list of videos. Only the page count and the holder are defined here.
 */
public final class FaceAdapter extends PageAdapter
{
    // ====================================================================================
    //  Properties
    // ====================================================================================
    public final SmileFragment fragment;
    /**
     * The list is kept by reference, so the page count reads its live size on each call.
     */
    public final List<Video> items;


    // ====================================================================================
    //  Constructor
    // ====================================================================================
    public FaceAdapter(SmileFragment nFragment, ArrayList<Video> nItems)
    {
        this.fragment = nFragment;
        this.items = nItems;
    }


    // ====================================================================================
    //  Override Methods
    // ====================================================================================
    @Override
    public int getCount()
    {
        return this.items.size();
    }


    // ====================================================================================
    //  Views
    // ====================================================================================
    public final class FaceViewHolder extends PageAdapter.ViewHolder
    {
        // ====================================================================================
        //  Properties
        // ====================================================================================
        public final ImageView faceImage;


        // ====================================================================================
        //  Constructor
        // ====================================================================================
        public FaceViewHolder(View itemView)
        {
            super(itemView);
            // faceImage is null if the page layout has no face_image view.
            this.faceImage = itemView.findViewById(R.id.face_image);
            RelativeLayout faceImageLayout = itemView.findViewById(R.id.face_image_layout);
        }

    }

}
