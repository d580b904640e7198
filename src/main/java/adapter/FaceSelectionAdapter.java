/*
 * Adapter for a plain strip of face thumbnails: each item shows only the first image of its Video
 * in a face_selection_item layout. Item ids follow the same rule as FaceListAdapter: the first
 * non-null of endTime, createdAt and watchedTime, 0 when all three are null, and NO_ID for a null
 * entry. No click listeners are attached, and recycling leaves the views unchanged. A
 * LoadException from the image loader is printed and the thumbnail keeps its previous image.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.api.LoadException;
import app.model.Video;
import app.ui.FaceFragment;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.views.RoundedImageView;

public final class FaceSelectionAdapter extends RecyclerView.Adapter {
    public final FaceFragment fragment;
    /**
     * Holds the list passed to the constructor as is, so changes made by its owner show up here.
     */
    public final List<Video> faces;

    public FaceSelectionAdapter(FaceFragment fragment, ArrayList faces) {
        this.fragment = fragment;
        this.faces = faces;
    }

    public final class FaceSelectionViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView faceImage;

        public FaceSelectionViewHolder(View itemView) {
            super(itemView);
            faceImage = itemView.findViewById(R.id.face_image);
        }
    }

    @Override
    public int getItemCount() {
        return faces.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, a face with an endTime of 500 gets the id 500 whatever its createdAt is.
        final Video face = faces.get(position);

        if (face == null) {
            return RecyclerView.NO_ID;
        }

        if (face.endTime != null) {
            return face.endTime;
        }

        if (face.createdAt != null) {
            return face.createdAt;
        }

        if (face.watchedTime != null) {
            return face.watchedTime;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FaceSelectionViewHolder itemHolder = (FaceSelectionViewHolder) viewHolder;
        Video face = faces.get(position);

        try {
            // The image name is taken from the first entry of images, with the dark loader
            // drawable as a placeholder.
            fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.example/vms/" + face.images.get(0), itemHolder.faceImage, R.drawable.dark_loader, true);
        } catch (LoadException ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.activity.m_2.k(parent, R.layout.face_selection_item, parent, false);
        FaceSelectionViewHolder viewHolder = new FaceSelectionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
    }
}
