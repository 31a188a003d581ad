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

import androidx.fragment.app.z;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List of linked apps loaded from a remote JSON file, with pull-to-refresh.
 */
public class AppListFragment extends z
{
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    AppListAdapter adapter;
    private List<AppInfo> apps;

    @Override
    public void Z(Bundle savedInstanceState)
    {
        super.Z(savedInstanceState);

        ListView lv = w1();
        // rootView comes from j0, so this runs only after the layout with android.R.id.empty has
        // been inflated.
        View emptyView = rootView.findViewById(android.R.id.empty);
        lv.setEmptyView(emptyView);
    }


    @Override
    public void f0(Bundle savedInstanceState)
    {
        super.f0(savedInstanceState);

        // The adapter starts with an empty list so the list view has an adapter before the
        // download finishes.
        apps = new ArrayList<AppInfo>();
        adapter = new AppListAdapter(i(), R.layout.lv_applink_item, apps);
        y1(adapter);

        try {
            // The first load shows a blocking progress dialog; the swipe-refresh load passes false
            // because the refresh spinner already shows progress.
            new LoadAppsTask(true).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_appinfoitems, container, false);

        // Initialize the SwipeRefreshLayout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.j()
        {
            @Override
            public void a()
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
        /**
         * Controls whether a ProgressDialog is shown for this run.
         */
        private boolean showProgress = true;

        public LoadAppsTask(boolean showProgress)
        {
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return AppDataClient.downloadJson("https://data.example/new_test.json?dl=1","https://data.example/new_test.json?dl=1");
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (showProgress) {
                progressDialog = new ProgressDialog(i());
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

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
            try {
                // A parse failure is ignored and keeps the previous list.
                apps = AppDataClient.parseAppList(results, q());
            }catch (Exception e){
            }

            // An empty or null result leaves the current list on screen instead of clearing it.
            if (apps != null && apps.size() > 0)
            {
                adapter = new AppListAdapter(i(), R.layout.lv_applink_item, apps);
                y1(adapter);
            }
        }
    }

    @Override
    public void x1(ListView l, View v, int position, long id)
    {
        super.x1(l, v, position, id);
        AppInfo appInfo = adapter.getItem(position);
        if (appInfo != null){
            String link = appInfo.getLink();
            Uri uri;
            // Entries starting with "http" open as web links; all others are treated as package
            // names and open the store page.
            if (link.startsWith("http"))
                uri = Uri.parse(link);
            else
                uri = Uri.parse("market://details?id=" + link);
            s1(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
