/*
 * Watches a RecyclerView laid out by a LinearLayoutManager and asks a subclass for more items when
 * the user reaches either end of the list. Each onScrolled call takes a snapshot of the manager's
 * positions. It clears the loading flag once the item count has grown past the last recorded
 * total. Then, if not loading, it calls loadFuture at the bottom or loadPast at the top and sets
 * the flag again. Subclasses must add items to the adapter for the flag to clear; until the count
 * grows, no further load is requested.
 */
package com.dorsanex.adapter;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Item count seen when the last load finished; a new load counts as done only once the count
     * exceeds it.
     */
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first scroll that sees any items only needs the count to exceed 0 to
     * clear it; with 20 items previousTotalItemCount becomes 20, and the same call may then go on
     * to request a load.
     */
    private boolean loading = true;

    int visibleItemCount, totalItemCount, firstVisibleItem, lastVisibleItem, lastCompletelyVisibleItem;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        Log.d("ScrollListener", String.valueOf(dy));

        visibleItemCount = recyclerView.getChildCount();
        Log.d("ScrollListener", "visibleItemCount: " + visibleItemCount);
        totalItemCount = layoutManager.getItemCount();
        Log.d("ScrollListener", "totalItemCount: " + totalItemCount);
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        Log.d("ScrollListener", "firstVisibleItem: " + firstVisibleItem);
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        Log.d("ScrollListener", "lastVisibleItem: " + lastVisibleItem);
        lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        Log.d("ScrollListener", "lastCompletelyVisibleItem: " + lastCompletelyVisibleItem);

        // a non-negative vertical delta counts as scrolling towards later items
        boolean toFuture = !(dy < 0);

        if (loading) {
            Log.d("ScrollListener", "loading");
            if (totalItemCount > previousTotalItemCount) {
                Log.d("ScrollListener", "loading complete");
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }

        if (!loading) {
            if (toFuture) {
                Log.d("ScrollListener", "toFuture");
                // This fires when the last item of the list is completely visible.
                if (lastCompletelyVisibleItem == totalItemCount - 1) {
                    Log.d("ScrollListener", "loading future");
                    loading = true;
                    loadFuture(lastCompletelyVisibleItem);
                }
            } else {
                Log.d("ScrollListener", "toPast");
                if (firstVisibleItem == 0) {
                    Log.d("ScrollListener", "loading past");
                    loading = true;
                    loadPast(firstVisibleItem);
                }
            }
        }
    }

    public abstract void loadFuture(int startFrom);

    public abstract void loadPast(int startFrom);

}
