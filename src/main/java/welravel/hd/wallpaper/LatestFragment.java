/*
 * Shows the files found in the Auto-Wallpaper folder on external storage as a two-column grid.
 * While the grid is being built, a loader animation runs, and an empty view appears when the
 * folder has no entries. onCreateView inflates the layout, starts the loader and calls initView.
 * initView creates the folder if it is absent, wraps each file's absolute path in a UserImage and
 * passes the list to the adapter. A swipe-to-refresh gesture calls updateList(), which rescans the
 * same folder into the same images list. The other two updateList overloads change the adapter's
 * contents directly, without reading the folder. Every method that touches rootView or the bound
 * views depends on onCreateView having run first.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class LatestFragment extends Fragment {

    /**
     * Holds the inflated layout, set in onCreateView; initView and every updateList overload look
     * up the empty view through it.
     */
    View rootView;


    private RecyclerView recyclerView;
    private ImageView imgLoading;
    /**
     * Created in initView and passed to adapter.refresh; updateList() clears and refills this same
     * list object instead of replacing it.
     */
    ArrayList<UserImage> images;
    UserImageAdapter adapter;

    SwipeRefreshLayout swipeRefresh;


    /**
     * Called only from onCreateView, after recyclerView, imgLoading and rootView are bound, so
     * none of them is null here; it scans the folder synchronously on the calling thread.
     */
    private void initView() {
        images = new ArrayList<>();

        GridLayoutManager mLayoutManager = new GridLayoutManager(
                getActivity().getBaseContext(), 2);
        adapter = new UserImageAdapter(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        String ExternalStorageDirectoryPath = Environment
                .getExternalStorageDirectory().toString();
        // The same path is rebuilt in updateList(), so a change to the folder name has to be made
        // in both places.
        String targetPath = ExternalStorageDirectoryPath
                + "/Auto-Wallpaper/";
        Log.d("Files", "Path: " + targetPath);

        File targetDirectory = new File(targetPath);
        // create directory if not found
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }

        File[] files = targetDirectory.listFiles();
        // listFiles() returns null when the directory can't be read
        if (files == null) {
            files = new File[0];
        }

        Log.d("Files", "Size: " + files.length);
        UserImage userImage;
        // Every directory entry, subdirectories included, becomes one item, in whatever order
        // listFiles returns them; an unreadable or empty folder gives zero items.
        for (int i = 0; i < files.length; i++) {
            userImage = new UserImage();
            userImage.path = files[i].getAbsolutePath();

            images.add(userImage);
        }

        // Making loader invisible
        imgLoading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The cast requires imgLoading's background to be an AnimationDrawable, the same drawable
        // onCreateView started, so stopping it here ends the loader.
        AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading.getBackground();
        // Stopping the loader animation
        frameAnimation.stop();

        // Populating list items
        adapter.refresh(images);

        // Showing the list or the empty view
        if (images.size() > 0) {
            // At least one entry was found, so the grid is shown and both the loader and the empty
            // view are hidden.
            recyclerView.setVisibility(View.VISIBLE);
            imgLoading.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            // Zero entries, for example an empty or unreadable folder, so the grid is hidden and
            // the empty view takes its place.
            recyclerView.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        imgLoading = rootView.findViewById(R.id.imgLoading);
        // Initial state is loader visible, grid and empty view hidden; initView, called a few
        // lines below, switches to the final state before this method returns.
        imgLoading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(R.id.empty).setVisibility(View.GONE);

        ((AnimationDrawable) imgLoading.getBackground()).start();

        swipeRefresh = rootView.findViewById(R.id.refresh);
        initView();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is cleared at once; the rescan then runs synchronously on
                // the main thread, so no indicator is shown while it works.
                swipeRefresh.setRefreshing(false);
                updateList();
            }
        });
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Unlike initView it does not create the folder; if the folder is missing, listFiles returns
     * null, the list ends up empty and the empty view is shown.
     */
    public void updateList() {
        String ExternalStorageDirectoryPath = Environment
                .getExternalStorageDirectory().toString();
        String targetPath = ExternalStorageDirectoryPath
                + "/Auto-Wallpaper/";
        Log.d("Files", "Path: " + targetPath);
        File targetDirectory = new File(targetPath);
        File[] files = targetDirectory.listFiles();
        // listFiles() returns null when the directory is missing or can't be read
        if (files == null) {
            files = new File[0];
        }
        Log.d("Files", "Size: " + files.length);
        // Clearing keeps the list instance that initView handed to the adapter, so that reference
        // now holds the new contents too.
        images.clear();
        UserImage userImage;
        for (int i = 0; i < files.length; i++) {
            userImage = new UserImage();
            userImage.path = files[i].getAbsolutePath();
            images.add(userImage);
        }

        // Making loader invisible
        imgLoading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading
                .getBackground();
        // Stopping the loader animation
        frameAnimation.stop();

        // Filling the list with the images found in the folder
        adapter.refresh(images);


        // Showing the list or the empty view
        if (images.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            imgLoading.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            imgLoading.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the item at position from the adapter's own userImage list; position must be within
     * that list or remove throws IndexOutOfBoundsException. The images field is left as it was,
     * and the empty view stays hidden whatever count remains.
     */
    public void updateList(int position) {
        // Making loader invisible
        imgLoading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading
                .getBackground();
        // Stopping the loader animation
        frameAnimation.stop();

        adapter.userImage.remove(position);
        adapter.notifyDataSetChanged();
        rootView.findViewById(R.id.empty).setVisibility(View.GONE);

    }

    /**
     * Shows filterList through adapter.populateListView without touching the images field, so a
     * later updateList() rescan replaces it with the folder's contents.
     */
    public void updateList(ArrayList<UserImage> filterList) {
        // Making loader invisible
        imgLoading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading
                .getBackground();
        // Stopping the loader animation
        frameAnimation.stop();

        // Filling the list with the given items
        adapter.populateListView(filterList);
        adapter.notifyDataSetChanged();

        rootView.findViewById(R.id.empty).setVisibility(View.GONE);

    }

}
