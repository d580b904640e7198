/*
 * Adapter for the list of known persons shown while labelling faces. Each item shows the first
 * image and title of a Video. A tap goes to PersonSelectClickListener, which saves the currently
 * selected faces under that person. Item ids come from startTime, with 0 when it is null and NO_ID
 * for a null entry. The tint is cleared on every bind because holders are reused, and recycling
 * itself resets nothing.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.api.LoadException;
import app.model.Video;
import app.ui.FaceFragment;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.views.RoundedImageView;

public final class PersonListAdapter extends RecyclerView.Adapter {
    public final List<Video> faces;
    public final FaceFragment fragment;

    public PersonListAdapter(FaceFragment fragment, ArrayList faces) {
        this.fragment = fragment;
        this.faces = faces;
    }

    public final class PersonViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView faceImage;
        public final TextView nameText;

        public PersonViewHolder(View view) {
            super(view);
            faceImage = view.findViewById(R.id.face_image);
            nameText = view.findViewById(R.id.face_name);
        }
    }

    @Override
    public int getItemCount() {
        return faces.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, a person with a startTime of 42 gets the id 42. All persons without a
        // startTime share the id 0.
        final Video face = faces.get(position);

        if (face == null) {
            return RecyclerView.NO_ID;
        }

        if (face.startTime != null) {
            return face.startTime;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PersonViewHolder itemHolder = (PersonViewHolder) viewHolder;
        Video face = faces.get(position);

        // Clears any tint a reused view still carries, because this adapter sets no tint of its
        // own.
        itemHolder.faceImage.setColorFilter(null);
        try {
            fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.example/vms/" + face.images.get(0), itemHolder.faceImage, R.drawable.dark_loader, true);
        } catch (LoadException ignore) {
            ignore.printStackTrace();
        }

        String title = face.title;
        itemHolder.nameText.setText(title);

        // A new listener is made on each bind, so a reused view always acts on the person bound
        // last.
        itemHolder.faceImage.setOnClickListener(new PersonSelectClickListener(this, face));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.activity.m_2.k(parent, R.layout.person_item, parent, false);
        PersonViewHolder viewHolder = new PersonViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
    }
}
