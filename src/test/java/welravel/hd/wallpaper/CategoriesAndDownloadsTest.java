/*
 * Drives HomeActivity's tabs under Robolectric. Tab 1 lists categories and tab 2 lists the files
 * in the Auto-Wallpaper folder on external storage. Each tab lookup builds and sets up a fresh
 * activity, and files are written to the folder before the downloads tab is built. The tests check
 * that a category tap opens PlayerActivity with the category's ID extra, or only toasts when
 * offline. They also check that teardown before the background read finishes throws nothing, and
 * that the downloads grid follows refresh, removal and the empty case.
 */
package welravel.hd.wallpaper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import welravel.hd.Play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndDownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the files that download writes; the downloads tab is expected to show one item per
     * file here.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Auto-Wallpaper");

    /**
     * Positions follow the fragment manager's order; the tests use 1 for categories and 2 for
     * downloads.
     */
    private Fragment tab(int position) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home.getSupportFragmentManager().getFragments().get(position);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Writes the file's own name as its content; these tests only count list items, so the bytes
     * need not be an image.
     */
    private void download(String name) throws IOException {
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(name.getBytes());
        }
    }

    private TextView firstCategory() {
        RecyclerView categories = list(tab(1));
        // Five categories are expected, and the holder at position 0 must be laid out before its
        // title can be read or clicked.
        Play.until(() -> categories.getAdapter().getItemCount() == 5 && categories.findViewHolderForAdapterPosition(0) != null);
        return categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTeamName);
    }

    @Test
    public void theShippedCategoriesAreListedAndATapOpensTheirPreviews() {
        TextView nature = firstCategory();
        assertEquals("NATURE", nature.getText().toString());
        nature.performClick();
        Intent previews = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), previews.getComponent().getClassName());
        assertEquals("1", previews.getStringExtra("ID"));
    }

    @Test
    public void leavingBeforeTheCategoriesAreReadCrashesNothing() {
        // A paused executor holds the AsyncTask background work until runAll, so the activity is
        // destroyed before the categories are read.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        // Background results and main-looper posts then run against a destroyed activity; the test
        // passes if nothing throws.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineATapOnACategoryOnlyToasts() {
        TextView nature = firstCategory();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        nature.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadsListTheFolderAndFollowRefreshAndRemoval() throws IOException {
        download("a.png");
        download("b.png");
        LatestFragment downloads = (LatestFragment) tab(2);
        RecyclerView grid = list(downloads);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, downloads.getView().findViewById(R.id.empty).getVisibility());

        download("c.png");
        // c.png is written after the tab was built, so the count only reaches 3 once the pull to
        // refresh has run.
        Play.pullToRefresh((SwipeRefreshLayout) downloads.getView().findViewById(R.id.refresh));
        assertEquals(3, grid.getAdapter().getItemCount());

        // Removing position 0 is expected to drop the grid from three items back to two.
        downloads.updateList(0);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void noDownloadsShowTheEmptyView() {
        // No files are written, so the list is empty and the empty view must be visible.
        Fragment downloads = tab(2);
        assertEquals(0, list(downloads).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, downloads.getView().findViewById(R.id.empty).getVisibility());
    }
}
