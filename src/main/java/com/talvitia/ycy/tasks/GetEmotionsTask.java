/*
 * Requests the emotion home page and parses the whole answer into an EmotionsVO.
 */
package com.talvitia.ycy.tasks;

import com.talvitia.ycy.vo.EmotionsVO;

import org.json.JSONObject;

public class GetEmotionsTask extends BaseTask<Void> {
	@Override
	protected String getQuery(Void[] params) {
		return "_n=getemotions";
	}

	@Override
	protected Object parse(JSONObject json) {
		return new EmotionsVO(json);
	}
}
