/*
 * Stores recent search queries for suggestions. The authority string must match the provider's
 * declared authority, and DATABASE_MODE_QUERIES records only the query text.
 */
package com.obvavia.virginmobilefreefest.providers;

import android.content.SearchRecentSuggestionsProvider;

public class SeedSuggestionProvider extends SearchRecentSuggestionsProvider {

    public SeedSuggestionProvider() {
        setupSuggestions("com.obvavia.virginmobilefreefest.providers.seedsuggestionprovider", DATABASE_MODE_QUERIES);
    }

}
