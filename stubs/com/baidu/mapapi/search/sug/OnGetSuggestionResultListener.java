/* Stand-in for the Baidu search SDK's OnGetSuggestionResultListener: receives suggestion answers (the code asks for none). */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
