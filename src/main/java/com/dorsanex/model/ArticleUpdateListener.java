/*
 * Callback invoked once a fetched latest article id has been saved.
 */
package com.dorsanex.model;

public interface ArticleUpdateListener {
	void onLatestArticleUpdated();
}
