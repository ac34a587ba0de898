/*
 * Tests the paging of preview grids against TestApi. HomeActivity's first tab shows list "10",
 * served as 120 previews 50 per page, and PlayerActivity shows the list named by its ID extra.
 * Scrolling to the end loads the next page until the partial last one, and pull-to-refresh asks
 * for page 1 again without duplicating items. A page that fails to load is requested again on the
 * next scroll, offline shows the empty view, and a tap starts FullScreenActivity with the tapped
 * position and the loaded list.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import welravel.hd.FullScreenActivity;
import welravel.hd.Play;
import welravel.hd.TestApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewsTest {

    @Before
    public void serveLatest() {
        TestApi.reset();
        // 120 previews make three pages of 50, the last one partial.
        for (int page = 1; page <= 3; page++) {
            // With 120 previews, pages 1 to 3 hold 50, 50 and 20 items.
            TestApi.servePage("10", page, 50, 120);
        }
    }

    private static Fragment latestTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home.getSupportFragmentManager().getFragments().get(0);
    }

    private static RecyclerView grid(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** The user scrolls up to the top, then down to the end of the grid. */
    private static void scrollToEnd(RecyclerView grid) {
        // Jumps to the top first, so the jump to the last position is a new scroll even when the
        // grid already sits at the end.
        grid.scrollToPosition(0);
        Play.until(() -> true);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
    }

    private static long requestsFor(int page) {
        // Counts repeated fetches of one page by matching every recorded request against that
        // page's list path.
        return TestApi.requests().stream().filter(TestApi.listPath("10", page, 50)::equals).count();
    }

    @Test
    public void latestGridLoadsPageByPageToTheLastPartialPageAndRefreshAddsNoDuplicates() {
        Fragment latest = latestTab();
        RecyclerView grid = grid(latest);
        Play.until(() -> grid.getAdapter().getItemCount() == 50);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The latest grid is expected to lay out two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        scrollToEnd(grid);
        Play.until(() -> grid.getAdapter().getItemCount() == 100);
        scrollToEnd(grid);
        Play.until(() -> grid.getAdapter().getItemCount() == 120);
        scrollToEnd(grid);
        Play.until(() -> true);
        // No fourth page is asked for: its loader would show at once.
        assertEquals(View.GONE, latest.getView().findViewById(R.id.imgLoadingBottom).getVisibility());

        SwipeRefreshLayout refresh = latest.getView().findViewById(R.id.refresh);
        Play.pullToRefresh(refresh);
        assertTrue(refresh.isRefreshing());
        Play.until(() -> !refresh.isRefreshing());
        // Page 1 is fetched twice, once at start and once on refresh, yet the grid still holds 120
        // items, so the refresh replaces rather than appends.
        assertEquals(2, requestsFor(1));
        assertEquals(120, grid.getAdapter().getItemCount());

        // After the refresh, scrolling loads the later pages again.
        scrollToEnd(grid);
        // A second request for page 2 shows that the refresh reset the paging.
        Play.until(() -> requestsFor(2) == 2);
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgainOnTheNextScroll() {
        // Page 2 answers with bytes that do not parse as a list.
        TestApi.routes().put(TestApi.listPath("10", 2, 50), "not a list".getBytes());
        Fragment latest = latestTab();
        RecyclerView grid = grid(latest);
        Play.until(() -> grid.getAdapter().getItemCount() == 50);
        scrollToEnd(grid);
        // Waits for the failed request and for the bottom loader to hide again before the next
        // scroll is made.
        Play.until(() -> requestsFor(2) == 1
                && latest.getView().findViewById(R.id.imgLoadingBottom).getVisibility() == View.GONE);

        // Once page 2 serves a valid page, the next scroll must bring the grid to 100.
        TestApi.servePage("10", 2, 50, 120);
        scrollToEnd(grid);
        Play.until(() -> grid.getAdapter().getItemCount() == 100);
    }

    @Test
    public void offlineShowsTheEmptyViewAndAsksNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the tab see no connection, so no request is made and the
        // empty view shows instead of the loader.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment latest = latestTab();
        Play.until(() -> true);
        assertEquals(View.VISIBLE, latest.getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, latest.getView().findViewById(R.id.imgLoading).getVisibility());
        assertTrue(TestApi.requests().isEmpty());
    }

    @Test
    public void aTapOpensTheViewerAtThatPreview() {
        RecyclerView grid = grid(latestTab());
        Play.until(() -> grid.getAdapter().getItemCount() == 50 && grid.findViewHolderForAdapterPosition(3) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        // The extra is the adapter position of the tapped item.
        assertEquals(3, viewer.getIntExtra("IMAGE_POSITION", -1));
        ArrayList<Player> list = viewer.getParcelableArrayListExtra("PLAYERLIST");
        assertEquals(50, list.size());
        // Position 3 holds id 4, so the served ids are expected to run from 1 in grid order.
        assertEquals(Integer.valueOf(4), list.get(3).id);
    }

    @Test
    public void aCategorysPreviewsAskForItsId() {
        // Category "3" serves 30 previews, which fit on one partial page.
        TestApi.servePage("3", 1, 50, 30);
        PlayerActivity category = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("ID", "3")).setup().get();
        RecyclerView grid = grid(category.getSupportFragmentManager().getFragments().get(0));
        Play.until(() -> grid.getAdapter().getItemCount() == 30);
        // The category screen must fetch its own id, never the latest list "10".
        assertFalse(TestApi.requests().contains(TestApi.listPath("10", 1, 50)));
        // Its only page is the last: no empty page after it is asked for.
        scrollToEnd(grid);
        Play.forMillis(300);
        assertFalse(TestApi.requests().contains(TestApi.listPath("3", 2, 50)));
    }
}
