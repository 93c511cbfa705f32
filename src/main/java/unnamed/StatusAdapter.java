/*
 * Fills the horizontal status strip. Each cell gets a thumbnail through
 * StatusFileHelper.showThumbnail and a saved mark. The adapter holds the caller's list rather than
 * a copy, so list changes show only after the caller notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.savestatus.statusdownloader.savestatus.R;

import java.util.ArrayList;

/**
 * The horizontal strip of statuses: a thumbnail each, marked when a copy is already saved (the
 * item's checked flag).
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.Holder> {

    private final Context context;
    private final ArrayList<StatusItem> items;

    public StatusAdapter(Context context, ArrayList<StatusItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StatusItem item = items.get(position);
        StatusFileHelper.showThumbnail(holder.image, item.getPath());
        // Here the checked flag drives the mark, not isSaved, so whoever builds these items must
        // set checked for statuses that already have a copy.
        holder.savedMark.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView savedMark;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.status_image);
            savedMark = view.findViewById(R.id.saved_mark);
        }
    }
}
