/*
 * Builds the chat member list request. Paging index, search term, rank filter and maximum-level
 * filter are each added only when they carry a value. The result uses the standard pridaLorApi
 * envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.helper.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChatMembersMessage Class
 *
 */
public class ChatMembersMessage {

	public static JSONObject create(int startIndex, String filterRanks, String filterMaxLevel, String searchTerm) {
		JSONObject json = new JSONObject();
		try {
			JSONObject wrap = new JSONObject();
			wrap.put("Id", new MessageWrapper().create());
			JSONObject msg = new JSONObject();
			msg.put("Type", Constants.MsgTypeChatMembers);
			// Both 0 and -1 mean the first page, so no index is sent. Any other value, such as 20,
			// is sent twice, as Index 20 and StartIndex 20.
			if (startIndex != 0 && startIndex != -1) {
				msg.put("Index", startIndex); }
			if (startIndex != 0 && startIndex != -1) {
				msg.put("StartIndex", startIndex); }
			// Each string filter is left out when null or empty.
			if (searchTerm != null && !searchTerm.isEmpty()) {
				msg.put("Search", searchTerm); }
			if (filterRanks != null && !filterRanks.isEmpty()) {
				msg.put("FilterRanks", filterRanks); }
			if (filterMaxLevel != null && !filterMaxLevel.isEmpty()) {
				msg.put("FilterMaxLevel", filterMaxLevel); }
			wrap.put("Message", msg);
			json.put("pridaLorApi", wrap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
