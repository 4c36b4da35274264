package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the personal menu customisation (homeMenu, oneMenu, sunMenu, saveUserMenu) and the department
 * information. The menu tree and the default home menus come from data/custom_menus.json, the
 * departments from data/departments.json; each user's saved selection lives in memory.
 */
public final class CustomizationServer {

    /** Saved home menus: user id → menu ids in their order. */
    private static final Map<String, List<String>> selections = new ConcurrentHashMap<>();
    private static JSONObject menus;

    private CustomizationServer() {
    }

    static void register() throws Exception {
        menus = JSON.parseObject(StandInServer.data("custom_menus.json"));
        StandInServer.route("/app/menu/homeMenu", CustomizationServer::homeMenu);
        StandInServer.route("/app/menu/oneMenu", call -> AppServer.ok(children("1")));
        StandInServer.route("/app/menu/sunMenu", call -> {
            JSONArray grandchildren = new JSONArray();
            for (Object child : children(call.param("id"))) {
                grandchildren.addAll(children(((JSONObject) child).getString("id")));
            }
            return AppServer.ok(grandchildren);
        });
        StandInServer.route("/app/menu/saveUserMenu", CustomizationServer::saveUserMenu);
        StandInServer.route("/app/department/info", CustomizationServer::department);
    }

    /** The user of the "Cookie: userId=..." header: the saved selection, else the default menus. */
    private static Object homeMenu(StandInServer.Call call) {
        String userId = "";
        for (String cookie : String.valueOf(call.header("Cookie")).split(";")) {
            if (cookie.trim().startsWith("userId=")) {
                userId = cookie.trim().substring("userId=".length());
            }
        }
        List<String> ids = selections.get(userId);
        if (ids == null) {
            ids = menus.getJSONArray("defaultHome").toJavaList(String.class);
        }
        JSONArray data = new JSONArray();
        for (String id : ids) {
            data.add(menu(id));
        }
        return AppServer.ok(data);
    }

    /** Form menuIds (comma-separated, in order) and id (the user); ids of no service are left out. */
    private static Object saveUserMenu(StandInServer.Call call) {
        JSONObject reply = new JSONObject(true);
        String userId = call.param("id");
        if (userId == null || userId.isEmpty()) {
            reply.put("success", false);
            reply.put("obj", "请先登录");
            return reply;
        }
        List<String> ids = new ArrayList<>();
        for (String id : call.param("menuIds").split(",")) {
            JSONObject menu = menu(id);
            if (menu != null && menu.getString("parentIds").split(",").length > 3) {
                ids.add(id);
            }
        }
        selections.put(userId, ids);
        reply.put("success", true);
        reply.put("obj", "保存成功");
        return reply;
    }

    /** The department of the name depName. */
    private static Object department(StandInServer.Call call) throws Exception {
        JSONArray departments = JSON.parseArray(StandInServer.data("departments.json"));
        for (int i = 0; i < departments.size(); i++) {
            JSONObject department = departments.getJSONObject(i);
            if (department.getString("departmentName").equals(call.param("depName"))) {
                return AppServer.ok(department);
            }
        }
        return AppServer.error(404, "没有该部门");
    }

    private static JSONArray children(String parentId) {
        JSONArray children = new JSONArray();
        for (Object menu : menus.getJSONArray("menus")) {
            if (((JSONObject) menu).getString("parentId").equals(parentId)) {
                children.add(menu);
            }
        }
        return children;
    }

    private static JSONObject menu(String id) {
        for (Object menu : menus.getJSONArray("menus")) {
            if (((JSONObject) menu).getString("id").equals(id)) {
                return (JSONObject) menu;
            }
        }
        return null;
    }
}
