/*
 * Keeps recent search queries under its own authority, in query and two-line modes, with no custom
 * query behaviour.
 */
package sg.gov.lanvanix.mytransport.provider;

import android.content.SearchRecentSuggestionsProvider;

public class mapQueryProvider extends SearchRecentSuggestionsProvider {

    public mapQueryProvider(){
        setupSuggestions("sg.gov.lanvanix.mytransport.adapter.mapQueryProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
    }

}
