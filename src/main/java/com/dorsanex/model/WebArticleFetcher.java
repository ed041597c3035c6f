/*
 * Checks a web endpoint for articles and records which ids exist and which were seen. checkWeb
 * throttles each instance to one check per hour. It starts an AsyncTask that POSTs the language
 * and a latest flag, parses the JSON reply into a ShareLink, saves its id through
 * ArticlePreferences and then notifies the listener. fetchArticleList does the same kind of POST
 * synchronously, returns every parsed ShareLink and saves the first one's id as viewed, which is
 * the id ArticlePreferences.hasNewArticle compares against.
 */
package com.dorsanex.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorsanex.model2.ShareLink;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebArticleFetcher {
	private Context context;
    /**
     * Set by setListener and called on the main thread after a successful background check. It may
     * be null.
     */
    private ArticleUpdateListener listener;

    // Latest check time
	private long lastCheckTime = 0;
    // Check interval in milliseconds
	private long checkIntervalMillis = 60 * 60 * 1000;
	
	public WebArticleFetcher(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds a form body: lang with value en, then latest with value 1, gives lang=en&latest=1. A
	 * null value produces "key=" with nothing after it. Values are URL-encoded as UTF-8, falling
	 * back to the raw value if encoding fails.
	 */
	private void appendParam(StringBuffer sb, String key, String value) {
		if (sb.length() > 0) {
			sb.append("&");
		}
		sb.append(key);
		sb.append("=");
		if (value != null) {
			try {
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				sb.append(value);
			}
		}
	}

    /**
     * Blocks on network I/O. Connection and stream failures propagate as IOException, while an
     * unparseable reply returns -1.
     */
    private long fetchLatestArticleId() throws IOException {
    	StringBuffer sb = new StringBuffer();

    	appendParam(sb, "lang", AppUtil.getCurrentLanguageCode(context));
    	appendParam(sb, "latest", "1");

    	URL url = new URL("https://www.site.example" + "/mobile");
    	URLConnection connection = url.openConnection();
    	connection.setReadTimeout(60000);
    	connection.setConnectTimeout(60000);
    	// Enabling output makes the connection send the form body, which turns the HTTP request
    	// into a POST.
    	connection.setDoOutput(true);

    	OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
    	out.write(sb.toString());
    	out.flush();

    	InputStream stream = connection.getInputStream();

    	Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(stream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        String responseBody = writer.toString();

        long latestId = -1;

        Log.d("WebModule", "latestArticle: " + responseBody);

        try {
            JSONObject jsonObj = new JSONObject(responseBody);
            ShareLink link = new ShareLink(jsonObj);
            latestId = link.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return latestId;
    }

    /**
     * Runs fetchLatestArticleId in the background. onPostExecute runs on the main thread, so the
     * preferences write and the listener call happen there.
     */
    private void startUpdateTask() {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        	private long latestId = -1;
            private Exception exception;

            @Override
            protected Void doInBackground(Void... params) {
    			CrashLogger
    					.setIntKey("asyncTask", 40);
                try {
                    latestId = fetchLatestArticleId();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Keeping the exception lets onPostExecute skip saving and notifying when the
                    // fetch failed.
                    this.exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void p) {
    			CrashLogger
    					.setIntKey("asyncTask", 41);
                if (exception == null) {
                	// A parse failure still reaches here with -1. That resets the stored latest id
                	// to unknown, and hasNewArticle then returns false.
                	ArticlePreferences.create(context).setLatestArticleId(latestId);
                    if (listener != null) {
                        listener.onLatestArticleUpdated();
                    }
                }
            }
        };

		task.execute();
    }

	/**
	 * Synchronized so that concurrent callers cannot both pass the time check and start two tasks.
	 */
	public synchronized void checkWeb(Date firstLaunch) {
		Log.d("WebModule", "checkWeb");
		// No check without a first launch date
        if (firstLaunch == null) {
            Log.d("WebModule", "checkWeb: firstLaunch null");
            return;
        }
		// The first call on an instance starts a check at once; later calls start one only after
		// more than 60 * 60 * 1000 ms, which is one hour. The time is recorded before the task
		// runs, so a failed check also waits out the interval.
		if (lastCheckTime == 0) {
            Log.d("WebModule", "checkWeb: starting to update");
		    lastCheckTime = System.currentTimeMillis();
			startUpdateTask();
		} else if (lastCheckTime != 0) {
			if (System.currentTimeMillis() - lastCheckTime > checkIntervalMillis) {
                Log.d("WebModule", "checkWeb: starting to update");
                lastCheckTime = System.currentTimeMillis();
				startUpdateTask();
            }
        }
    }

	/**
	 * Blocks on network I/O, so it must run off the UI thread. The first parsed article's id is stored
	 * as viewed.
	 */
	public List<ShareLink> fetchArticleList() throws IOException {

		List<ShareLink> articles = new ArrayList<ShareLink>();

		StringBuffer sb = new StringBuffer();
		appendParam(sb, "lang", AppUtil.getCurrentLanguageCode(context));
		Log.d("WebModule", AppUtil.getCurrentLanguageCode(context));
    	URL url = new URL("https://www.site.example" + "/mobile");
    	URLConnection connection = url.openConnection();
    	connection.setReadTimeout(60000);
    	connection.setConnectTimeout(60000);
    	connection.setDoOutput(true);

    	OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
    	Log.d("WebModule", sb.toString());
    	out.write(sb.toString());
    	out.flush();

    	InputStream stream = connection.getInputStream();

    	Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(stream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        String responseBody = writer.toString();
        Log.d("WebModule", "articleList: " + responseBody);

        // Set from the first item that parses. Items that fail are skipped and do not count as
        // first.
        long latestId = -1;

        try {
            JSONObject jsonObj = new JSONObject(responseBody);
            JSONArray jsonArr = jsonObj.getJSONArray("articles");
            if (jsonArr.length() > 0) {
                // looping through All Articles
                for (int i = 0; i < jsonArr.length(); i++) {
                    try {
                        JSONObject c = jsonArr.getJSONObject(i);
                        ShareLink link = new ShareLink(c);
                        articles.add(link);
                        if (articles.size() == 1) {
                        	latestId = link.getId();
                        }
                    } catch (JSONException ex) {
                        Log.d("WebModule", "Error: " + ex.getMessage());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no parsed articles, the viewed id is left unchanged. If the whole reply fails to
        // parse, an empty list is returned.
        if (articles.size() > 0) {
        	// We mark the first article as read.
        	ArticlePreferences.create(context).setLatestViewedArticleId(latestId);
        }

		return articles;
	}

    public void setListener(ArticleUpdateListener listener) {
        this.listener = listener;
    }
}
