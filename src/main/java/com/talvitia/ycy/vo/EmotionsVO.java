/*
 * Parses the home page answer into three lists: banners from "Banners", featured packs from
 * "Emotions", and one CateEmotions per entry of "Cates". Each CateEmotions holds a name, a
 * category id and its packs. A missing array leaves its list empty, never null.
 */
package com.talvitia.ycy.vo;

import com.talvitia.ycy.domain.Banner;
import com.talvitia.ycy.domain.EmotionPack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The emotion home page: banners, featured packs and the packs of each category.
 */
public class EmotionsVO {
	private List<Banner> banners = new ArrayList<Banner>();
	private List<EmotionPack> emotions;
	private List<CateEmotions> cateEmotionsList = new ArrayList<CateEmotions>();

	public EmotionsVO(JSONObject obj) {
		JSONArray array = obj.optJSONArray("Banners");
		// The null check sits in the loop condition, so a missing "Banners" key simply skips the
		// loop.
		for (int i = 0; array != null && i < array.length(); i++) {
			banners.add(new Banner(array.optJSONObject(i)));
		}
		emotions = EmotionPack.parseList(obj.optJSONArray("Emotions"));
		// The same variable is reused for the categories array, and its null check works the same
		// way.
		array = obj.optJSONArray("Cates");
		for (int i = 0; array != null && i < array.length(); i++) {
			cateEmotionsList.add(new CateEmotions(array.optJSONObject(i)));
		}
	}

	public List<Banner> getBanners() {
		return banners;
	}

	public List<EmotionPack> getEmotions() {
		return emotions;
	}

	public List<CateEmotions> getCateEmotionsList() {
		return cateEmotionsList;
	}

	/**
	 * One entry of "Cates": its "Name", its "CateId" (0 when missing) and its packs, parsed as in
	 * EmotionPack.parseList.
	 */
	public static class CateEmotions {
		private String name;
		private int cateId;
		private List<EmotionPack> emotions;

		public CateEmotions(JSONObject obj) {
			name = obj.optString("Name");
			cateId = obj.optInt("CateId");
			emotions = EmotionPack.parseList(obj.optJSONArray("Emotions"));
		}

		public String getName() {
			return name;
		}

		public int getCateId() {
			return cateId;
		}

		public List<EmotionPack> getEmotions() {
			return emotions;
		}
	}
}
