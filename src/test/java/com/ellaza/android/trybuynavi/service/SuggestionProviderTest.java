package com.ellaza.android.trybuynavi.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search-keyword history kept by the manifest's SuggestionProvider. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {

    @Test
    public void keywordsAreKeptPerMarkNewestFirstAndDeleted() throws InterruptedException {
        Context ctx = RuntimeEnvironment.getApplication();
        SuggestionProviderUtil.insertSuggestion(ctx, "park", 1, "beijing");
        Thread.sleep(5); // each use gets its own time stamp
        SuggestionProviderUtil.insertSuggestion(ctx, "o'hare", 1, "beijing");
        Thread.sleep(5);
        SuggestionProviderUtil.insertSuggestion(ctx, "park", 1, "beijing");
        SuggestionProviderUtil.insertSuggestion(ctx, "bank", 2, "beijing");

        // the count of "park" went up last, so it is the most recently used
        assertEquals(Arrays.asList("park", "o'hare"), SuggestionProviderUtil.getAlls(ctx, null, 1));
        assertEquals(Arrays.asList("park"), SuggestionProviderUtil.getAlls(ctx, "pa", 1));

        SuggestionProviderUtil.deleteSuggestion(ctx, "park", 1, null);
        assertEquals(Arrays.asList("o'hare"), SuggestionProviderUtil.getAlls(ctx, null, 1));
        assertEquals(Arrays.asList("bank"), SuggestionProviderUtil.getAlls(ctx, null, 2));
    }
}
