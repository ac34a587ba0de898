/*
 * Shows wallpaper previews in a two-column grid and loads them page by page from the API. initView
 * wires the adapter, a PaginationScrollListener whose loadMoreItems increases currentPage and
 * calls loadApi, and a pull-to-refresh that restarts at page 1. loadApi enqueues the request; on
 * response it updates the loading indicators, TOTAL_PAGES and isLastPage, then hands the items to
 * the adapter. isLoading, isLastPage, TOTAL_PAGES and currentPage are shared between the listener
 * and the response callback.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import welravel.hd.ApiClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerFragment extends Fragment {

    private static final int PAGE_START = 1;

    /**
     * Set in loadMoreItems and cleared in onResponse, so the scroll listener does not ask for
     * another page while one is in flight.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Starts at 1 and is recalculated only from the page-1 response's count.
     */
    private int TOTAL_PAGES = 1;
    private int currentPage = PAGE_START;

    ImageListAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView imgLoading,imgLoadingBottom;
    View rootView ;

    private SwipeRefreshLayout swipeRefreshLayout;



    public PlayerFragment() {
        // Required empty public constructor
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.fragment_player, container, false);
        recyclerView=rootView.findViewById(R.id.recyclerView);
        imgLoading=rootView.findViewById(R.id.imgLoading);
        imgLoading.setVisibility(View.VISIBLE);

        imgLoadingBottom=rootView.findViewById(R.id.imgLoadingBottom);
        swipeRefreshLayout=rootView.findViewById(R.id.refresh);
        imgLoadingBottom.setVisibility(View.GONE);
        // The grid stays hidden, and the animated loader shows, until the first page arrives.
        recyclerView.setVisibility(View.GONE);
        ((AnimationDrawable) imgLoading.getBackground()).start();
        initView();

        return rootView;
    }
    private void initView() {

        // Two columns; the scroll listener gets this same manager and casts it back to
        // GridLayoutManager.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity().getBaseContext(),2);
        adapter = new ImageListAdapter(getActivity());

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // Increments the shared currentPage before loading; loadApi's parameter shadows
                // the field, so its callback uses the page number it was called with.
                currentPage = currentPage+1;

                loadApi(currentPage);

            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // With no connection, the empty view is shown and no request is made.
        if(NetworkHelper.checkInternet(getActivity())){
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
            loadApi(currentPage);
        }else{
            imgLoading.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets only currentPage; TOTAL_PAGES is recomputed when the page-1
                // response arrives.
                currentPage = 1;

                if(NetworkHelper.checkInternet(getActivity())){
                    swipeRefreshLayout.setRefreshing(true);
                    rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                    loadApi(currentPage);
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                    imgLoading.setVisibility(View.GONE);
                    rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
            }
        });

    }
    private void loadApi(final int currentPage) {

        // Page 1 uses the full-screen loader started in onCreateView; later pages show the bottom
        // loader.
        if(currentPage>1){
            imgLoadingBottom.setVisibility(View.VISIBLE);
            ((AnimationDrawable) imgLoadingBottom.getBackground()).start();
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Same endpoint as NotifyService, with the page number as the third argument and "50" as
        // the last.
        // The home tab lists the latest ("10"); PlayerActivity passes a category's ID.
        String category = getArguments() == null ? "10" : getArguments().getString("ID", "10");
        Call<PlayerList> call = apiInterface.getLatestList(category, "ico_v",String.valueOf(currentPage),"previews","50");
        call.enqueue(new Callback<PlayerList>() {
            @Override
            public void onResponse(Call<PlayerList> call, Response<PlayerList> response) {
                // The refresh spinner stops on any response, even one with a null body.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                isLoading = false;

                if(response!=null && response.body()!=null) {
                    PlayerList playerList = response.body();

                    if(currentPage==1) {
                        // Rounded up, so a last partial page loads too: a count of 230 gives 5. A
                        // count that is null, 0 or 1 leaves TOTAL_PAGES at its previous value.
                        if((playerList.count)!=null && (playerList.count)>1) {
                            TOTAL_PAGES = ((playerList.count) + 49) / 50;
                        }
                        // Set again on every page 1, so a refresh lets the later pages load again.
                        isLastPage = currentPage == TOTAL_PAGES;
                        imgLoading.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) imgLoading.getBackground()).stop();
                    }else{
                        // isLastPage is set only when currentPage is exactly TOTAL_PAGES; with a
                        // count of 230 that happens on page 5, after which the listener stops
                        // loading.
                        if(currentPage==TOTAL_PAGES)
                            isLastPage=true;

                        imgLoadingBottom.setVisibility(View.GONE);
                        ((AnimationDrawable) imgLoadingBottom.getBackground()).stop();
                    }
                    // Every page, including page 1 after a refresh, is passed to populateListView;
                    // what that does with items already in the list is defined in
                    // ImageListAdapter.
                    adapter.populateListView((ArrayList)playerList.playerList);

                }
            }

            // On failure the loaders and the refresh spinner stop, and the next scroll asks for
            // the same page again.
            @Override
            public void onFailure(Call<PlayerList> call, Throwable t) {
                // Log error here since request failed
                Log.e("", t.toString());
                swipeRefreshLayout.setRefreshing(false);
                imgLoadingBottom.setVisibility(View.GONE);
                ((AnimationDrawable) imgLoadingBottom.getBackground()).stop();
                if (currentPage > 1) {
                    PlayerFragment.this.currentPage = currentPage - 1;
                }
                isLoading = false;
            }
        });
    }

}
