/*
 * Shows a list of linked apps fetched in the background and opens the one the user taps. onCreate
 * builds an empty adapter and starts LoadAppsTask with a progress dialog; a swipe on the layout
 * built in onCreateView starts another task without the dialog. Each task downloads text through
 * AppDataClient off the main thread, then parses it into AppInfo items on the main thread. It
 * swaps in a new adapter only when the parse yields at least one item. The adapter field is shared
 * with onListItemClick, which reads the tapped item from whichever adapter was set last.
 */
package com.video.prolwp.christmastree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends ListFragment
{
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    /**
     * Kept in step with the list's adapter, because every setListAdapter call in this class passes
     * this field; onListItemClick reads items from it.
     */
    AppListAdapter adapter;
    private List<AppInfo> apps;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        // rootView comes from onCreateView, so this runs only after the layout with android.R.id.empty has
        // been inflated.
        View emptyView = rootView.findViewById(android.R.id.empty);
        lv.setEmptyView(emptyView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The list starts empty, so the empty view wired in onActivityCreated shows until the
        // first download has been parsed.
        apps = new ArrayList<AppInfo>();
        adapter = new AppListAdapter(getActivity(), R.layout.lv_applink_item, apps);
        setListAdapter(adapter);

        try {
            // Passing true shows the blocking progress dialog for the first load; the swipe path
            // passes false because the refresh spinner already shows progress.
            new LoadAppsTask(true).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_appinfoitems, container, false);

        // Initialize the SwipeRefreshLayout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                try {
                    new LoadAppsTask(false).execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog progressDialog;
        private boolean showProgress = true;

        public LoadAppsTask(boolean showProgress)
        {
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Runs off the main thread; the same address is passed as both arguments, and the
            // returned text goes unchanged to onPostExecute.
            return AppDataClient.downloadJson("https://data.example/new_test.json?dl=1","https://data.example/new_test.json?dl=1");
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (showProgress) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String results)
        {
            super.onPostExecute(results);

            // progressDialog stays null when showProgress was false, so this check also covers
            // tasks started by a swipe.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            // Runs for every task before parsing, so the spinner stops whether or not the parse
            // below succeeds.
            swipeRefresh.setRefreshing(false);
            // A parse exception is swallowed and leaves apps as it was, so the list keeps its
            // previous contents.
            try {
                apps = AppDataClient.parseAppList(results, getContext());
            }catch (Exception e){
            }

            // A null or empty result keeps the old adapter, so a failed refresh does not blank a
            // list that already has items.
            if (apps != null && apps.size() > 0)
            {
                adapter = new AppListAdapter(getActivity(), R.layout.lv_applink_item, apps);
                setListAdapter(adapter);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // position indexes into the latest adapter, which LoadAppsTask replaces after each
        // successful load.
        AppInfo appInfo = adapter.getItem(position);
        if (appInfo != null){
            String link = appInfo.getLink();
            Uri uri;
            // A link starting with http opens as a web address; any other value is treated as a
            // package id and appended to the store details prefix, so a link of abc opens the
            // store page for abc.
            if (link.startsWith("http"))
                uri = Uri.parse(link);
            else
                uri = Uri.parse("market://details?id=" + link);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
