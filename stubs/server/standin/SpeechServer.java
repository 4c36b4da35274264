package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.Microphone;

import java.util.Base64;

/**
 * Stand-in for the speech recognition server (speech.example). It "recognises" a WAV by the text
 * its RIFF LIST/INFO "ICMT" subchunk carries. operatorType "semantics" answers the navigation target
 * (data file navigation.json) whose keyword the text holds, as {"data":"<JSON text>"}, or an empty
 * body when none matches; any other type answers {"data":"<text>"}, or an empty body when the audio
 * carries no text.
 */
public final class SpeechServer {

    private static final String[] TARGET_FIELDS = {"page", "openWay", "title", "userName", "activityName", "url"};

    private SpeechServer() {
    }

    static void register() {
        StandInServer.route("/rest/speech/recognize", call -> {
            JSONObject request = JSON.parseObject(call.body);
            byte[] wav = Base64.getDecoder().decode(request.getString("audio"));
            String text = Microphone.infoText(wav);
            if (text.isEmpty()) {
                return "";
            }
            if (!"semantics".equals(request.getString("operatorType"))) {
                JSONObject answer = new JSONObject(true);
                answer.put("data", text);
                return answer.toJSONString();
            }
            JSONObject target = navigation(text);
            if (target == null) {
                return "";
            }
            JSONObject answer = new JSONObject(true);
            answer.put("data", target.toJSONString());
            return answer.toJSONString();
        });
    }

    /** The first navigation entry whose keyword is in the text, without the keyword; null if none. */
    private static JSONObject navigation(String text) throws Exception {
        JSONArray entries = JSON.parseArray(StandInServer.data("navigation.json"));
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String keyword = entry.getString("keyword");
            if (keyword != null && !keyword.isEmpty() && text.contains(keyword)) {
                JSONObject target = new JSONObject(true);
                for (String field : TARGET_FIELDS) {
                    String value = entry.getString(field);
                    target.put(field, value == null ? "" : value);
                }
                return target;
            }
        }
        return null;
    }
}
