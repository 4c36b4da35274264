package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the portal's news: a category's articles, newest first, a page at a time. State starts from
 * data/news.json (category id to articles) and lives in memory.
 */
public final class NewsServer {

    static JSONObject categories;

    private NewsServer() {
    }

    static void register() throws Exception {
        categories = JSON.parseObject(StandInServer.data("news.json"));
        StandInServer.route("/app/article/list", NewsServer::list);
    }

    /** Page pageNo (from 1) of pageSize articles of categoryId under "obj"; past the end an empty page. */
    private static Object list(StandInServer.Call call) {
        JSONArray articles = categories.getJSONArray(call.param("categoryId"));
        if (articles == null) {
            return AppServer.error(404, "没有该栏目");
        }
        int pageNo = Integer.parseInt(call.param("pageNo"));
        int pageSize = Integer.parseInt(call.param("pageSize"));
        int from = Math.min(articles.size(), Math.max(0, (pageNo - 1) * pageSize));
        JSONObject reply = AppServer.ok(null);
        reply.put("obj", new JSONArray(articles.subList(from, Math.min(articles.size(), from + pageSize))));
        return reply;
    }

    /** Publishes an article at the top of a category (what an editor would do on the portal). */
    public static void publish(String categoryId, String title, String type, String link) {
        JSONObject article = new JSONObject(true);
        article.put("title", title);
        article.put("publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        article.put("image", "");
        article.put("link", link);
        article.put("type", type);
        categories.getJSONArray(categoryId).add(0, article);
    }
}
