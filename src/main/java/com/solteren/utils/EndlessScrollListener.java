package com.solteren.utils;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once when the list is scrolled near the end of the items loaded so far, and
 * not again until more items have arrived.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{
	/** Items left below the visible ones when the next page is asked for. */
	private static final int VISIBLE_THRESHOLD = 2;

	private int mCurrentPage = 0;
	private int mPreviousTotalItemCount = 0;
	private boolean mLoading = true;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (mLoading && totalItemCount > mPreviousTotalItemCount) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
			mCurrentPage++;
		}
		if (!mLoading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
			mLoading = true;
			onLoadMore(mCurrentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
