/*
 * Stores two article ids in the web_article_provider shared preferences and compares them to tell
 * whether an unseen article exists. An id of -1 means it is not yet known.
 */
package com.dorsanex.model;

import android.content.Context;
import android.content.SharedPreferences;

public class ArticlePreferences {
	private Context context;
	
	private ArticlePreferences(Context context) {
		this.context = context;
	}

	public static ArticlePreferences create(Context context) {
		return new ArticlePreferences(context);
	}
	
	public long getLatestArticleId() {
        return context.getSharedPreferences("web_article_provider", 0).getLong("latest_article_id", -1);
    }

	public long getLatestViewedArticleId() {
		return context.getSharedPreferences("web_article_provider", 0).getLong("latest_viewed_article_id", -1);
	}

	/**
	 * Examples: latest 12 and viewed -1 gives true; latest 12 and viewed 10 gives true; latest 12
	 * and viewed 12 gives false; latest 0 gives false whatever the viewed id is.
	 */
	public boolean hasNewArticle() {
		if (getLatestArticleId() == -1) {
			return false; // we don't know the latest article yet
		} else if (getLatestViewedArticleId() == -1 && getLatestArticleId() > 0) {
			return true;
		} else {
			return getLatestViewedArticleId() > 0 && getLatestArticleId() > 0 && getLatestViewedArticleId() != getLatestArticleId();
		}
	}
	
	public void setLatestArticleId(long articleId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("web_article_provider", 0).edit();
		editor.putLong("latest_article_id", articleId);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();	
	}
	
	public void setLatestViewedArticleId(long articleId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("web_article_provider", 0).edit();
		editor.putLong("latest_viewed_article_id", articleId);
		editor.commit();		
	}
}
