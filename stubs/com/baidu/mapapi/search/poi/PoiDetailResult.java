/* Stand-in for the Baidu search SDK's PoiDetailResult: the answer to a detail search (never made by the code). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
