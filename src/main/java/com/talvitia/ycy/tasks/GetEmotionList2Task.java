/*
 * Requests one category's packs and parses the "Emotions" array into a list, which is empty when
 * the array is missing.
 */
package com.talvitia.ycy.tasks;

import com.talvitia.ycy.domain.EmotionPack;

import org.json.JSONObject;

/** The packs of one category, by its id. */
public class GetEmotionList2Task extends BaseTask<Integer> {
	@Override
	protected String getQuery(Integer[] params) {
		return "_n=getemotionlist&cateid=" + params[0];
	}

	@Override
	protected Object parse(JSONObject json) {
		return EmotionPack.parseList(json.optJSONArray("Emotions"));
	}
}
