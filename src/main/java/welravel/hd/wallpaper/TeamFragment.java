/*
 * Shows the team list. onCreateView starts a loading animation and calls initView, which attaches
 * a fresh TeamImageAdapter to the RecyclerView and starts LoadTeamsTask. The task reads every row
 * of the "data" table on a background thread into categoriesList, then on the main thread hides
 * the loader, shows the list and hands the rows to the adapter. categoriesList is written in the
 * background step and read in onPostExecute, which AsyncTask runs after it.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import welravel.hd.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TeamImageAdapter adapter;
    private String mParam1;
    private String mParam2;
    private ImageView imgLoading;
    private RecyclerView recyclerView;
    private ArrayList<Team> categoriesList;


    private void initView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        adapter = new TeamImageAdapter(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // The team list comes from the local database only.
        new LoadTeamsTask().execute();
    }

    /**
     * Puts both strings in the arguments bundle, which Android keeps when it recreates the
     * fragment, and onCreate reads them back from it.
     */
    public static TeamFragment newInstance(String param1, String param2) {
        TeamFragment fragment = new TeamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs recyclerView to be set, so it can only run after onCreateView; an empty table gives an
     * empty list because moveToFirst returns false.
     */
    public List<Team> getTeamList() {
        List<Team> teams = new ArrayList<>();
        // Closing this database at the end is safe only if DataBaseHelper does not share the
        // connection. The list's context still holds once the user has left the screen.
        SQLiteDatabase database = new DataBaseHelper(recyclerView.getContext().getApplicationContext()).getWritableDatabase();
        // Columns are read by position: 0 as the id, 1 as the name, 2 as the image URL, so the
        // table's column order must stay that way.
        Cursor cursor = database.rawQuery("SELECT * FROM data",null);
        if(cursor.moveToFirst())
        {
            do {

                final Team team = new Team(cursor.getInt(0), cursor.getString(1), cursor.getString(2));

                teams.add(team);
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return teams;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new list on each view creation, filled later by the background task.
        categoriesList = new ArrayList<>();
        View view = inflater.inflate(R.layout.fragment_team, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        imgLoading = view.findViewById(R.id.imgLoading);
        imgLoading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The loader's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) imgLoading.getBackground();
        animation.start();
        // Runs after recyclerView is assigned, since the task's query takes its context from it.
        initView();

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Loads the teams off the main thread and updates the views on it; the String result is only a
     * marker and is not used.
     */
    private class LoadTeamsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return loadTeams(params);
        }

        protected void onPostExecute(String result) {
            showTeams(result);
        }

        protected void onProgressUpdate(Void... values) {
            reportProgress(values);
        }

        protected String loadTeams(String... params) {
            // The cast holds because getTeamList builds an ArrayList.
            categoriesList = (ArrayList<Team>) getTeamList();
            return "Executed";
        }

        protected void reportProgress(Void... values) {
        }

        /**
         * Runs on the main thread, after loadTeams has finished.
         */
        protected void showTeams(String result) {
            imgLoading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            AnimationDrawable animation = (AnimationDrawable) imgLoading.getBackground();
            animation.stop();
            // The adapter appends rows; it is created fresh in each initView, so one load fills it
            // once.
            adapter.populateListView(categoriesList);
        }
    }
}
