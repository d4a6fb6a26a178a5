/*
 * Checks EndlessScrollListener's paging rule by calling onScroll directly with positions and
 * totals and recording each page passed to onLoadMore.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;

import com.solteren.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EndlessScrollListenerTest
{
	@Test
	public void loadsOnceNearTheEndUntilMoreItemsArrive()
	{
		final List<Integer> pages = new ArrayList<Integer>();
		EndlessScrollListener listener = new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount)
			{
				pages.add(page);
			}
		};
		listener.onScroll(null, 0, 0, 0); // nothing loaded yet
		listener.onScroll(null, 0, 3, 10);
		assertEquals(0, pages.size());
		// Total 10 ended loading at page 1; now 6+3+2=11 reaches 10, so page 2 is asked once, and
		// the next call waits. Total 15 then moves to page 2, and 11+3+2=16 asks page 3.
		listener.onScroll(null, 6, 3, 10);
		listener.onScroll(null, 7, 3, 10);
		assertEquals(1, pages.size());
		listener.onScroll(null, 8, 3, 15);
		assertEquals(1, pages.size());
		listener.onScroll(null, 11, 3, 15);
		assertEquals(2, pages.size());
		assertEquals(3, (int) pages.get(1));
	}
}
