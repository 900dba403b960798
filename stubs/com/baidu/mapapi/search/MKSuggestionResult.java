/*
 * Stand-in for the Baidu MKSuggestionResult: the places a suggestion search found.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKSuggestionResult {

	private final ArrayList<MKSuggestionInfo> suggestions;

	MKSuggestionResult(List<MKSuggestionInfo> suggestions) {
		this.suggestions = new ArrayList<MKSuggestionInfo>(suggestions);
	}

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
