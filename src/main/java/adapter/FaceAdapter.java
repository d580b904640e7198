/*
 * Backs a gesture-enabled pager with one page per video, each page showing that video's first
 * image loaded through the fragment's activity session helper. Pages come from the
 * smile_pager_item layout and are bound by position, so page n shows items.get(n). The list is
 * held by reference, so the page count follows whatever the caller's list holds.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.api.LoadException;
import app.model.Video;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import tr.com.obbetec.invidyo.R;
import app.ui.SmileFragment;

/**
 * Pager adapter over a list of videos: one page per video, showing its first image.
 */
public final class FaceAdapter extends RecyclePagerAdapter<FaceAdapter.FaceViewHolder>
{
    // ====================================================================================
    //  Properties
    // ====================================================================================
    public final SmileFragment fragment;
    public final List<Video> items;


    // ====================================================================================
    //  Constructor
    // ====================================================================================
    public FaceAdapter(SmileFragment fragment, ArrayList<Video> items)
    {
        this.fragment = fragment;
        this.items = items;
    }


    // ====================================================================================
    //  Override Methods
    // ====================================================================================
    @Override
    public int getCount()
    {
        // Reads the shared list each time it is asked, so the count matches the caller's list at
        // the moment of the call.
        return this.items.size();
    }

    @Override
    public FaceViewHolder onCreateViewHolder(ViewGroup container)
    {
        // Inflated against the container for layout parameters but not attached, leaving the pager
        // to add the page itself.
        return new FaceViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.smile_pager_item, container, false));
    }

    @Override
    public void onBindViewHolder(FaceViewHolder holder, int position)
    {
        // Only the first entry of images is used; a video with an empty image list throws
        // IndexOutOfBoundsException, which this catch does not handle, while a LoadException is
        // only printed and binding ends there.
        try
        {
            // Same image and placeholder as the carousel item, so the transition starts from it.
            this.fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.example/vms/" + this.items.get(position).images.get(0), holder.faceImage, R.drawable.dark_loader, true);
        }
        catch (LoadException e)
        {
            e.printStackTrace();
        }
    }


    // ====================================================================================
    //  Views
    // ====================================================================================
    public final class FaceViewHolder extends RecyclePagerAdapter.ViewHolder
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
            // The image view is looked up once per holder and reused on every bind.
            this.faceImage = itemView.findViewById(R.id.face_image);
            RelativeLayout faceImageLayout = itemView.findViewById(R.id.face_image_layout);
        }

    }

}
