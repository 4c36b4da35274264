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
				JSONObject items = words.getJSONObject(i);
				JSONArray ws = items.getJSONArray("cw");
				JSONObject obj = ws.getJSONObject(0);

				String word = obj.getString("w");

				text += word;
			}
			
			int sn = resultJson.getInt("sn");
			String pgs = resultJson.optString("pgs");
			if ("apd".equals(pgs) || TextUtils.isEmpty(pgs)) {
				Sentence sentence = new Sentence();
				sentence.mText = text;
				sentence.mSns.add(sn);
				mSentences.add(sentence);
			} else if ("rpl".equals(pgs)) {
				JSONArray ja = resultJson.getJSONArray("rg");
				int rg0 = ja.getInt(0);
				int rg1 = ja.getInt(1);
				boolean b1 = false;
				for (Sentence sentence : mSentences) {
					boolean b2 = false;
					for (int sn2 : sentence.mSns) {
						if (rg0 <= sn2 && rg1 >= sn2) {
							b2 =  true;
							break;
						}
					}					
					if (b2) {
						if (b1) {
							sentence.mText = "";
						} else {
							sentence.mText = text;
							sentence.mSns.add(sn);
							b1 = true;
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
