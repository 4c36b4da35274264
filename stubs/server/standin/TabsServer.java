package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the menu server of the tab pages: the home page's data (articles, menus, the app mode), the
 * menus of the Life, Work and Affairs tabs, the visit records (saveBrowse, JSON and form) and the
 * portal's search page. Menus and articles come from data/menus.json; visits live in memory.
 */
public final class TabsServer {

    /** The visit records received, in order (mUrl, mName, appTypes, ...). */
    public static final List<JSONObject> visits = new CopyOnWriteArrayList<>();
    /** Server down: every route of this server answers 404, so the app's requests fail. */
    public static volatile boolean down;
    static JSONObject data;

    private TabsServer() {
    }

    static void register() throws Exception {
        data = JSON.parseObject(StandInServer.data("menus.json"));
        StandInServer.route("/app/menu/homeMenuData", call -> down ? null : AppServer.ok(home(call)));
        StandInServer.route("/app/menu/find1To3Menu", call -> down ? null : AppServer.ok(data.getJSONArray("menus")));
        StandInServer.route("/rest/govapp/saveBrowse", call -> down ? null : visit(JSON.parseObject(call.body)));
        StandInServer.route("/mess/saveBrowse.jsp", call -> down ? null : visit((JSONObject) JSON.toJSON(call.form)));
        StandInServer.route("/govapp/search.html", call -> down ? null : search(call.param("keyword")));
    }

    /** The home page: a page of the articles of the position asked for, the menus and the app mode. */
    private static JSONObject home(StandInServer.Call call) {
        String posid = call.param("article.posid");
        int pageSize = Integer.parseInt(call.param("pageSize"));
        int skip = Integer.parseInt(call.param("pageIndex")) * pageSize;
        JSONArray articles = new JSONArray();
        for (Object o : data.getJSONArray("articles")) {
            JSONObject article = (JSONObject) o;
            if (article.getString("posid").equals(posid) && skip-- <= 0 && articles.size() < pageSize) {
                articles.add(article);
            }
        }
        JSONObject articleMap = new JSONObject(true);
        articleMap.put("success", !articles.isEmpty());
        articleMap.put("obj", articles);
        JSONObject home = new JSONObject(true);
        home.put("appMode", AppServer.state.getString("appMode"));
        home.put("articleMap", articleMap);
        home.put("banners", data.get("banners"));
        home.put("hotMenu", data.get("hotMenu"));
        home.put("epidemicColumn", data.get("epidemicColumn"));
        return home;
    }

    /** Stores a visit; replies with how many visits that address has had. */
    private static JSONObject visit(JSONObject record) {
        if (record == null || record.getString("mUrl") == null || record.getString("mName") == null) {
            return AppServer.error(400, "缺少访问地址或名称");
        }
        visits.add(record);
        long count = visits.stream().filter(v -> record.getString("mUrl").equals(v.getString("mUrl"))).count();
        JSONObject reply = new JSONObject();
        reply.put("visits", count);
        return AppServer.ok(reply);
    }

    /** The search page: the menus whose name holds the keyword, as links. */
    private static String search(String keyword) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>搜索</title></head><body>"
                + "<form action=\"search.html\"><input name=\"keyword\" value=\"" + (keyword == null ? "" : keyword)
                + "\"><button>搜索</button></form><ul>");
        if (keyword != null && !keyword.isEmpty()) {
            for (Object o : data.getJSONArray("menus")) {
                JSONObject menu = (JSONObject) o;
                if (menu.getString("href") != null && menu.getString("name").contains(keyword)) {
                    html.append("<li><a href=\"").append(menu.getString("href")).append("\">")
                            .append(menu.getString("name")).append("</a></li>");
                }
            }
        }
        return html.append("</ul></body></html>").toString();
    }
}
