/* Stand-in for the Baidu search SDK's SuggestionResult: the answer to a suggestion search (never made by the code). */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
