/*
 * Shows a list of Player previews as image tiles and opens the full-screen viewer from them. Each
 * bind loads the tile's thumbnail url through Glide and sets a click that sends the whole list and
 * the tapped position to FullScreenActivity. populateListView grows the list one page at a time,
 * and getItemCount follows that list. ViewHolder is also the holder that UserImageAdapter
 * inflates.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import welravel.hd.FullScreenActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Preview tiles for PlayerFragment's grid; a tap opens the whole list full screen at that tile.
 */
class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
    Context context;
    private ArrayList<Player> players;

    public ImageListAdapter(Context c) {
        this.context = c;
        // Starts empty, so the grid shows nothing until the first populateListView.
        this.players = new ArrayList<>();
    }

    public int getItemCount() {
        return this.players.size();
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);
        // Disk caching is left to Glide's automatic choice, and high priority moves tile
        // thumbnails ahead of other queued loads.
        Glide.with(this.context).load(this.players.get(position).url).apply(requestOptions).into(holder.imgViewIcon);
        holder.imgViewIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ImageListAdapter.this.context, FullScreenActivity.class);
                // The whole list goes along, not only the tapped preview, so the viewer can page
                // through every preview loaded so far.
                i.putParcelableArrayListExtra("PLAYERLIST", ImageListAdapter.this.players);
                // Read from the holder when tapped, not from the position this bind received.
                i.putExtra("IMAGE_POSITION", holder.getAdapterPosition());
                ImageListAdapter.this.context.startActivity(i);
            }
        });
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    /**
     * Appends a page; previews already listed, as when a refresh asks for page 1 again, are
     * skipped.
     */
    public void populateListView(ArrayList<Player> page) {
        // Ids are collected afresh on each call. Only ids already listed are checked, so a page
        // with one id twice adds it twice. Example: listed ids 1 and 2 with a page of 2 and 3 adds
        // only 3.
        HashSet<Integer> shown = new HashSet<>();
        for (Player player : this.players) {
            shown.add(player.id);
        }
        for (Player player : page) {
            if (!shown.contains(player.id)) {
                this.players.add(player);
            }
        }
        // Redraws every tile, even when the page added nothing.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgViewIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imgViewIcon = itemView.findViewById(R.id.imageView);
        }
    }
}
