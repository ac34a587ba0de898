package welravel.hd.wallpaper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Tiles for the downloaded files that LatestFragment lists; userImage is the list shown, and the
 * fragment removes from it directly.
 */
public class UserImageAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
    public ArrayList<UserImage> userImage = new ArrayList<>();
    private Activity activity;

    public UserImageAdapter(Activity activity) {
        this.activity = activity;
    }

    public int getItemCount() {
        return this.userImage.size();
    }

    public void onBindViewHolder(ImageListAdapter.ViewHolder holder, int position) {
        Glide.with(this.activity).load(new File(this.userImage.get(position).path)).into(holder.imgViewIcon);
    }

    public ImageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    /**
     * Shows a copy of the given list, so the caller may go on changing its own.
     */
    public void refresh(ArrayList<UserImage> images) {
        this.userImage = new ArrayList<>(images);
        notifyDataSetChanged();
    }

    public void populateListView(ArrayList<UserImage> images) {
        refresh(images);
    }
}
