/*
 * RecyclerView adapter for team rows. Each row loads the team's image with Glide and shows its
 * name in upper case; tapping the name opens PlayerActivity with the team ID as a string extra
 * when NetworkHelper.checkInternet returns true, and shows a toast otherwise. The list starts
 * empty and is filled through populateListView.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

class TeamImageAdapter extends RecyclerView.Adapter<TeamImageAdapter.ViewHolder> {
    Context context;
    private ArrayList<Team> teams;

    public TeamImageAdapter(Context c) {
        this.context = c;
        this.teams = new ArrayList<>();
    }

    public int getItemCount() {
        return this.teams.size();
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {

            // Glide picks the disk cache mode itself, and these loads get high priority.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .priority(Priority.HIGH);

            Glide
                    .with(this.context)
                    .load(this.teams.get(position).imageURL)
                    .apply(requestOptions)
                    .into(holder.imgViewIcon);
            // toUpperCase without an argument uses the device's default locale.
            holder.txtTeamName.setText(this.teams.get(position).name.toUpperCase());
            holder.txtTeamName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NetworkHelper.checkInternet(TeamImageAdapter.this.context)) {
                        Intent i = new Intent(TeamImageAdapter.this.context, PlayerActivity.class);
                        // The integer ID is sent as a String under the key "ID".
                        i.putExtra("ID", TeamImageAdapter.this.teams.get(position).iD.toString());
                        TeamImageAdapter.this.context.startActivity(i);
                        return;
                    }
                    Toast.makeText(TeamImageAdapter.this.context, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            });

    }

    public TeamImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TeamImageAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_list_item, parent, false));
    }

    /**
     * Appends to the current rows instead of replacing them, then redraws every row with
     * notifyDataSetChanged.
     */
    public void populateListView(ArrayList<Team> teams) {
        this.teams.addAll(teams);
        notifyDataSetChanged();
    }

    /**
     * Holds the icon and name views, looked up once for each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgViewIcon;
        public TextView txtTeamName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imgViewIcon = itemView.findViewById(R.id.imageView);
            this.txtTeamName = itemView.findViewById(R.id.txtTeamName);
        }
    }
}
