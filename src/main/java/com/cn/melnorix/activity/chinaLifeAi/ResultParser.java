/*
 * Builds a running transcript from incremental speech-recognition JSON fragments. Each call joins
 * the first candidate word of every "ws" entry and appends it as a new sentence, or replaces
 * existing sentences whose sequence numbers fall in "rg". It then returns all sentences
 * concatenated. Sentences persist in mSentences across calls until a fragment with "ls" true
 * clears them.
 */
package com.cn.melnorix.activity.chinaLifeAi;

import android.text.TextUtils;

import com.dorbeno.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
	static Logger logger = Logger.getLogger(ResultParser.class);
	
    public String handleIatResultJson(String json){
		String res = null;
		try {
			JSONObject resultJson = new JSONObject(json);

			JSONArray words = resultJson.getJSONArray("ws");

			String text = "";
			for (int i = 0; i < words.length(); i++) {
				JSONObject wordEntry = words.getJSONObject(i);
				JSONArray candidates = wordEntry.getJSONArray("cw");
				// Only the first candidate is used; an empty "cw" array throws JSONException,
				// which is caught, so the method returns null.
				JSONObject firstCandidate = candidates.getJSONObject(0);

				String word = firstCandidate.getString("w");

				text += word;
			}
			
			int sn = resultJson.getInt("sn");
			String pgs = resultJson.optString("pgs");
			// A missing or empty "pgs" is treated like "apd": the text is appended as a new
			// sentence.
			if ("apd".equals(pgs) || TextUtils.isEmpty(pgs)) {
				Sentence sentence = new Sentence();
				sentence.mText = text;
				sentence.mSns.add(sn);
				mSentences.add(sentence);
			} else if ("rpl".equals(pgs)) {
				JSONArray range = resultJson.getJSONArray("rg");
				int rg0 = range.getInt(0);
				int rg1 = range.getInt(1);
				boolean replaced = false;
				// For example, with rg [2,3] and sentences {1},{2},{3}, sentence {2} takes the new
				// text and sn, and {3} is blanked but stays in the list.
				for (Sentence sentence : mSentences) {
					boolean inRange = false;
					for (int sn2 : sentence.mSns) {
						if (rg0 <= sn2 && rg1 >= sn2) {
							inRange =  true;
							break;
						}
					}					
					if (inRange) {
						if (replaced) {
							sentence.mText = "";
						} else {
							sentence.mText = text;
							sentence.mSns.add(sn);
							replaced = true;
						}
					}					
				}				
			}
			
			StringBuilder builder = new StringBuilder();
			for (Sentence sentence : mSentences) {
				builder.append(sentence.mText);
			}
			
			res = builder.toString();
			logger.debug("totalText = " + res);
			
			// This runs after res is built, so the final fragment's text is still returned. If
			// "ls" is missing, res is still returned but nothing is cleared.
			boolean ls = resultJson.getBoolean("ls");
			if (ls) {
				logger.error("last, clear");
				mSentences.clear();
			}
			
		} catch (JSONException e) {
			logger.error(e);
		}    	

		return res;
	}

	private class Sentence {
		public String mText = "";
		public List<Integer> mSns = new ArrayList<>();
    }
	
    private List<Sentence> mSentences = new ArrayList<>();
}
