/*
 * Turns a top-level JSON array of notifications into NotiMessage objects and appends them, in
 * order, to the caller's list.
 */
package com.zalnodex.api;

import com.zalnodex.unit.NotiMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

public class NotiListParser extends DefaultHandler {
	private static final String classTag = "NotiListParser";

	APIResult result;
	List<NotiMessage> msgList;

	public NotiListParser(APIResult result, List<NotiMessage> list) {
		this.result = result;
		this.msgList = list;
	}

	public void parse(InputStream is) throws IOException, JSONException {
		// Anything but a JSON array at the top level throws JSONException.
		JSONArray jsonArray = new JSONArray(getStringFromIS(is));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);

			NotiMessage msg = new NotiMessage();
			msg.setId(json.optString("task_id"));
			msg.setContent(json.optString("message"));
			// The send time is kept as text, exactly as sent.
			msg.setDate(json.optString("send_time"));
			msg.setImg(json.optString("image"));
			// A missing image width or height is stored as 0.
			msg.setImgWidth(json.optInt("image_width"));
			msg.setImgHeight(json.optInt("image_height"));
			msg.setUrlScheme(json.optString("urlscheme"));

			msgList.add(msg);
		}
	}

	/**
	 * Convert from InputStream to String
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public String getStringFromIS(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine;
		String inputResult = "";

		try {
			while ((inputLine = in.readLine()) != null)
				inputResult += inputLine;
		} finally {
			in.close();
		}

		return inputResult;
	}
}
