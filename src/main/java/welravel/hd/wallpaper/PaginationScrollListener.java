/*
 * A RecyclerView scroll listener that asks its subclass for the next page once the end of the list
 * is in view. Subclasses supply the loading and last-page flags that gate the trigger, and perform
 * the load in loadMoreItems.
 */
package welravel.hd.wallpaper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Cast to GridLayoutManager on every scroll, so this listener needs a grid-based manager.
     */
    RecyclerView.LayoutManager layoutManager;

    /**
     * Expects a GridLayoutManager.
     */
    public PaginationScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        int firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // Fires when the visible span reaches the end. Example: 50 items with the first
            // visible at 44 and 6 visible children gives 50 >= 50. The second check excludes -1,
            // which the manager returns when nothing is laid out.
            if ( (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {

                loadMoreItems();
            }
        }
    }
}
