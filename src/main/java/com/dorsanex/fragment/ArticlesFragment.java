/*
 * Shows a pull-to-refresh list of articles fetched through the web module. onViewCreated wires the
 * list, its adapter, the empty-text view and the swipe layout. onResume goes through
 * refreshIfStale, which checks the selected tab and lock state, then refreshArticles, which
 * applies a one-hour throttle, and finally loadArticles, which runs the fetch on an AsyncTask. The
 * task keeps any failure in a field so that onPostExecute, on the UI thread, can pick between the
 * connection message and filling the adapter. lastRefreshDate is the state shared by
 * refreshArticles and onRefresh.
 */
package com.dorsanex.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.dorsanex.R;
import com.dorsanex.adapter.ArticleListAdapter;
import com.dorsanex.model2.ShareLink;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.CrashLogger;

public class ArticlesFragment extends GenericFragment implements SwipeRefreshLayout.OnRefreshListener {

	private ProgressBar progressBar;

	private SwipeRefreshLayout swipeRefreshLayout;

	private ListView articleListView;

	private ArticleListAdapter articlesAdapter;

	private TextView emptyTextView;

	/**
	 * Time the last load was started. It is null until the first load, which makes refreshArticles
	 * load without checking the hour. It is set when a load starts, not when it succeeds, so a
	 * failed fetch still holds back the next automatic reload for an hour.
	 */
	private Date lastRefreshDate;

	private void loadArticles() {
		// Clears the old message so it does not show in the empty view while the new fetch runs.
		this.emptyTextView.setText(null);

		(new AsyncTask<Void, Void, Void>() {

			// Written on the background thread and read in onPostExecute. A non-null value selects
			// the error branch.
			private Exception exception;

			// Starts as an empty list. If the fetch throws, it stays empty, and the error branch
			// never passes it to the adapter.
			private List<ShareLink> articles = new ArrayList<ShareLink>();

			@Override
			protected void onPostExecute(Void v) {
				// Each of the three stages writes its own value under the same "asyncTask" key, so
				// the logger records which stage ran last.
				CrashLogger.setIntKey("asyncTask", 9);
				// Each UI step has its own try, so a failure while hiding the progress bar does
				// not stop the result from being shown.
				try {
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					CrashLogger.log(e.getMessage());
					e.printStackTrace();
				}
				try {
					if (exception != null) {
						emptyTextView.setText(getString(R.string.please_check_internet_connection));
						swipeRefreshLayout.setRefreshing(false);
					} else {
						articlesAdapter.setArticles(articles);
						// This text is visible only when the adapter is empty, because
						// emptyTextView is the list's empty view.
						emptyTextView.setText(R.string.no_new_articles);
						swipeRefreshLayout.setRefreshing(false);
					}
				} catch (Exception e) {
					CrashLogger.log(e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
				CrashLogger.setIntKey("asyncTask", 7);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				CrashLogger.setIntKey("asyncTask", 8);
				try {
					articles = getMainApplication().getWebModule().fetchArticleList();
				} catch (Exception e) {
					CrashLogger.log(e.getMessage());
					e.printStackTrace();
					exception = e;
				}
				return null;
			}
		}).execute();
	}

	private void refreshIfStale() {
		// Only reloads when tab 3 is selected. It skips the reload while the calendar is
		// password-protected and the session is not logged out.
		if (new PreferenceStore(getContext()).getSelectedTab() == 3) {
			if (getDataStore().isPasswordProtected() && !getSession().isLoggedOut()) {
				return;
			}
			refreshArticles();
		}
	}


	public void refreshArticles() {
		Log.d("ArticlesFragment", "refreshView");
		Date currentDate = new Date();
		if (this.lastRefreshDate == null) {
			this.lastRefreshDate = new Date();
			loadArticles();
		} else {
			// 60 * 60 * 1000 = 3,600,000 ms. For example, a last refresh at 10:00 skips a call at
			// 10:59, and a call at exactly 11:00 passes because the check uses <=.
			if (this.lastRefreshDate.getTime() <= currentDate.getTime() - (60L * 60 * 1000)) { // 1 hour, 1000 = millisecond
				this.lastRefreshDate = new Date();
				loadArticles();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.articles, container, false);
		rootView = v;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIfStale();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.articleListView = (ListView) view.findViewById(R.id.article_listview);
		this.articlesAdapter = new ArticleListAdapter(getContext());
		this.articleListView.setAdapter(this.articlesAdapter);

		this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		this.emptyTextView = (TextView) view.findViewById(android.R.id.empty);
		// The list swaps in emptyTextView whenever the adapter has no rows, so the messages set in
		// loadArticles appear only then.
		this.articleListView.setEmptyView(this.emptyTextView);

		this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		this.swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		// A swipe ignores the one-hour throttle but still restarts the hour window for automatic
		// refreshes.
		lastRefreshDate = new Date();
		loadArticles();
	}
}
