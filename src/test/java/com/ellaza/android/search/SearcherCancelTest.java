/*
 * Checks that a comment searcher, a favourite searcher and a route searcher can each be cancelled
 * straight after construction, before any request exists; the test passes as long as no exception
 * escapes.
 */
package com.ellaza.android.search;

import android.content.Context;

import com.ellaza.android.search.comment.CommentSearcherImpl;
import com.ellaza.android.search.favorite.FavoriteSearcherImpl;
import com.ellaza.android.search.route.RouteSearcherImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cancelling a searcher that has not started a request yet. */
@RunWith(RobolectricTestRunner.class)
public class SearcherCancelTest {

	@Test
	public void cancelBeforeAnyRequestDoesNothing() {
		Context context = RuntimeEnvironment.getApplication();
		new CommentSearcherImpl(context).cancel();
		new FavoriteSearcherImpl(context).cancel();
		new RouteSearcherImpl(context).cancel();
	}
}
