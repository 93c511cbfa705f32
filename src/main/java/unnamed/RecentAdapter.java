/*
 * Fills the grid cells from StatusItems. Every bind loads a thumbnail through
 * StatusFileHelper.showThumbnail and sets the tick and the saved mark from the item's flags. The
 * adapter keeps the caller's list itself, not a copy, so callers change that list and then call
 * refresh to redraw.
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
 * The three-column grids: a thumbnail each, a tick on checked items while selecting, and with
 * showSaved (the see-all grid) a mark on statuses already saved.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.Holder> {

    private final Context context;
    private final ArrayList<StatusItem> items;
    private final boolean showSaved;

    /**
     * When showSaved is false, the saved mark stays hidden whatever the item says.
     */
    public RecentAdapter(Context context, ArrayList<StatusItem> items, boolean showSaved) {
        this.context = context;
        this.items = items;
        this.showSaved = showSaved;
    }

    public void refresh() {
        // Redraws every cell, so a single selection toggle rebinds all cells and reloads all their
        // thumbnails.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recent, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StatusItem item = items.get(position);
        // The thumbnail is decoded on the calling thread at each bind, including rebinds after
        // refresh.
        StatusFileHelper.showThumbnail(holder.image, item.getPath());
        // The tick needs both flags. For example, checked=true with selectable=false gives GONE,
        // so stale checks stay invisible outside selection mode.
        holder.checkMark.setVisibility(item.isSelectable() && item.isChecked() ? View.VISIBLE : View.GONE);
        holder.savedMark.setVisibility(showSaved && item.isSaved() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView checkMark;
        final ImageView savedMark;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.status_image);
            checkMark = view.findViewById(R.id.check_mark);
            savedMark = view.findViewById(R.id.saved_mark);
        }
    }
}
