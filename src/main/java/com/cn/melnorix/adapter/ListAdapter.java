/*
 * Builds the rows of a list of menu entries and turns taps into navigation plus a usage report.
 * getView picks one of two layouts per entry. An entry whose icon is "image" becomes a banner
 * whose picture is loaded from the server; any other entry becomes a titled section that hands its
 * child menus to a GridAdapter. Both kinds of tap copy the tapped menu's open-way fields into a
 * map for OpenWayUtil.startActivityByOpenWay, then pass a second map of page, user and device
 * details to LiuLiangUtil.sendFlowRate. The remaining helpers read login state and app version
 * from the context, post a browse record in the background, or launch a mini program through the
 * IWXAPI.
 */
package com.cn.melnorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.entity.Menu;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.cn.melnorix.utils.LiuLiangUtil;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.dorbeno.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a vertical list of menu entries. An entry whose icon is "image" becomes a single
 * tappable banner; any other entry becomes a titled section holding a grid of its child menus.
 */
public class ListAdapter extends SuperBaseAdpter<Menu> {

	private List<Menu> gridDataInfos;

	static Logger logger = Logger.getLogger(ListAdapter.class);

	/**
	 * Context taken from the constructor and used for Glide loads, preference reads, package
	 * lookups and starting screens.
	 */
	Context mcontext;
	private String uerId;
	private String phone;
	private SharedPreferences sharedPreferences;

	public ListAdapter(Context context) {
		super(context);
		this.mcontext = context;
	}

	public ListAdapter(Context context, List<Menu> gridDataInfos) {
		super(context);
		this.mcontext = context;
		this.gridDataInfos = gridDataInfos;
	}

	/**
	 * Per-row view references. Only the fields of the chosen layout get set: iv_wgsb for a banner,
	 * the other fields for a section.
	 */
	static class ViewHolder {
		TextView tv_tabname;
		TextView tv_tabnum;
		GridView grid_view;
		LinearLayout ly_fathertab;
		GridAdapter adapter;
		ImageView iv_wgsb;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		final Menu item = getItem(pos);
		String name = item.getName();
		// The passed convertView is not reused: each call inflates a fresh row below, fills a new
		// holder and returns that row.
		ViewHolder holder = new ViewHolder();
		// Only the icon "image" makes a banner; any other icon, or none, makes a section.
		if ("image".equals(item.getIcon())) {
			convertView = inflater.inflate(R.layout.list_image, null);

			holder.iv_wgsb = convertView.findViewById(R.id.iv_wgsb);
			// The banner URL is the entry's mobileIcon appended to the server's image folder, and
			// Glide loads it asynchronously into the view.
			Glide.with(mcontext).load("http://app-server.example/sdbstImages/" + item.getMobileIcon()).into(holder.iv_wgsb);
			holder.iv_wgsb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String openWay = item.getOpenWay();
					String href = item.getHref();
					String name = item.getName();
					String id = item.getId();
					String useX5 = null;
					String userName = null;
					String path = null;
					String appName = null;
					String androidDownload = null;
					String iosDownload = null;
					// Only the fields the chosen open way needs are read. "1" adds useX5, "6" adds
					// userName and path, and "13" adds the app name and both download links; any
					// other value leaves all six extras null.
					if ("1".equals(openWay)) {
						useX5 = item.getUseX5();
					} else if ("6".equals(openWay)) {
						userName = item.getUserName();
						path = item.getPath();
					} else if ("13".equals(openWay)) {
						appName = item.getAppName();
						androidDownload = item.getAndroidDownload();
						iosDownload = item.getIosDownload();
					}
					// Every key is put even when its value is null, which HashMap allows, so
					// OpenWayUtil receives the same key set for every open way.
					Map<String, String> data = new HashMap<>();
					data.put("openWay",openWay);
					data.put("href", href);
					data.put("name", name);
					data.put("id", id);
					data.put("useX5", useX5);
					data.put("userName", userName);
					data.put("path", path);
					data.put("appName", appName);
					data.put("androidDownload", androidDownload);
					data.put("iosDownload", iosDownload);
					// Navigation runs first, and the report sent after it reads phone and userId
					// from shared preferences at tap time.
					OpenWayUtil.startActivityByOpenWay(mcontext, data);
					Map<String, String> infos = new HashMap<String, String>();
					infos.put("appTypes", "Android");
					infos.put("mUrl", href);
					infos.put("phoneCode", SharedPreferenceUtil.getPreference(mcontext, "phone"));
					infos.put("mName", name);
					infos.put("userId", SharedPreferenceUtil.getPreference(mcontext, "userId"));
					// Brand and model are joined with no separator; if this throws, the brand key
					// is left out and the report is still sent.
					try {
						infos.put("brand", Build.BRAND + Build.MODEL);
					} catch (Exception e) {
					}

					LiuLiangUtil.sendFlowRate(mcontext, infos);
				}
			});

		} else {
			// Section row: the grid gets its own GridAdapter fed with this entry's children, so
			// each grid shows only this section's menus.
			convertView = inflater.inflate(R.layout.list_item, null);

			holder.ly_fathertab = convertView.findViewById(R.id.ly_fathertab);
			holder.tv_tabnum = convertView.findViewById(R.id.tv_tabnum);
			holder.tv_tabname = convertView.findViewById(R.id.tv_tabname);
			holder.grid_view = convertView.findViewById(R.id.grid);
			holder.adapter = new GridAdapter(parent.getContext());
			holder.adapter.setData(item.getGridDataInfos());
			holder.grid_view.setAdapter(holder.adapter);
			// A name of the form "title&count" is split at the first "&", so "Health&12" shows
			// "Health" and "共12项服务". Without "&", the whole name is shown and the count is the
			// number of child menus.
			if (name.contains("&")) {
				int index = name.indexOf("&");

				String namehost = name.substring(0, index);
				String numhost = name.substring(index + 1);
				holder.tv_tabname.setText(namehost);
				holder.tv_tabnum.setText("共" + numhost + "项服务");

			} else {
				holder.tv_tabname.setText(item.getName());
				holder.tv_tabnum.setText("共" + item.getGridDataInfos().size() + "项服务");
			}
			holder.grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					// Unlike the banner report, this one adds the app version, the menu id and the
					// parent ids, and leaves out any of these that is null.
					Map<String, String> infos = new HashMap<String, String>();

					if (getCurrentVersonStr() != null)
						infos.put("curVersions", getCurrentVersonStr());
					infos.put("appTypes", "Android");
					if (item.getGridDataInfos().get(position).getId() != null)
						infos.put("modelId", item.getGridDataInfos().get(position).getId());//该值与mId相同
					if (item.getGridDataInfos().get(position).getHref() != null)
						infos.put("mUrl", item.getGridDataInfos().get(position).getHref());
					if (item.getGridDataInfos().get(position).getName() != null)
						infos.put("mName", item.getGridDataInfos().get(position).getName());
					if (item.getGridDataInfos().get(position).getId() != null)
						infos.put("mId", item.getGridDataInfos().get(position).getId());
					if (item.getGridDataInfos().get(position).getParentIds() != null)
						infos.put("mParentIds", item.getGridDataInfos().get(position).getParentIds());
					infos.put("phoneCode", SharedPreferenceUtil.getPreference(mcontext, "phone"));
					infos.put("userId", SharedPreferenceUtil.getPreference(mcontext, "userId"));
					try {
						infos.put("brand", Build.BRAND + Build.MODEL);
					} catch (Exception e) {
					}

					// The child at the tapped grid position is looked up again for each field;
					// position indexes item.getGridDataInfos directly, the same list given to the
					// grid's adapter.
					String openWay = item.getGridDataInfos().get(position).getOpenWay();
					String href = item.getGridDataInfos().get(position).getHref();
					String name = item.getGridDataInfos().get(position).getName();
					String id = item.getGridDataInfos().get(position).getId();
					String useX5 = null;
					String userName = null;
					String path = null;
					String appName = null;
					String androidDownload = null;
					String iosDownload = null;
					if ("1".equals(openWay)) {
						useX5 = item.getGridDataInfos().get(position).getUseX5();
					} else if ("6".equals(openWay)) {
						userName = item.getGridDataInfos().get(position).getUserName();
						path = item.getGridDataInfos().get(position).getPath();
					} else if ("13".equals(openWay)) {
						appName = item.getGridDataInfos().get(position).getAppName();
						androidDownload = item.getGridDataInfos().get(position).getAndroidDownload();
						iosDownload = item.getGridDataInfos().get(position).getIosDownload();
					}

					Map<String, String> data = new HashMap<>();
					data.put("openWay",openWay);
					data.put("href", href);
					data.put("name", name);
					data.put("id", id);
					data.put("useX5", useX5);
					data.put("userName", userName);
					data.put("path", path);
					data.put("appName", appName);
					data.put("androidDownload", androidDownload);
					data.put("iosDownload", iosDownload);
					OpenWayUtil.startActivityByOpenWay(mcontext, data);
					LiuLiangUtil.sendFlowRate(mcontext, infos);
				}
			});
		}
		return convertView;
	}

	/**
	 * Posts the given map as form data to the browse-record endpoint inside the doWaitting step
	 * run by WaitAsyncTask.doWaitTask. The pre and post UI hooks do nothing, so the caller gets no
	 * result or error back.
	 */
	private void recordBrowse(final Map<String, String> map) {
		// 开启线程请求网络
		WaitAsyncTask.IWaitting browseRecordTask = new WaitAsyncTask.IWaitting() {
			@Override
			public void doWaitting() {
				HttpRequest.submitCookiePostData(mcontext,
						"http://app-server.example/mess/saveBrowse.jsp", map, "utf-8");
			}

			@Override
			public void doPreUISomething() {
			}

			@Override
			public void doPostUISomething() {
			}
		};
		WaitAsyncTask.doWaitTask(mcontext, -1, browseRecordTask);
	}

	/**
	 * Treats the user as logged in when the "phone" value in the private "user" preferences is
	 * non-empty. A missing key reads as "", and any exception also yields false; the preferences
	 * object is also stored in the sharedPreferences field.
	 */
	private boolean isLogin() {
		boolean isLogin = false;
		try {
			sharedPreferences = mcontext.getSharedPreferences("user",
					Activity.MODE_PRIVATE);// 实例化SharedPreferences对象
			String phone = sharedPreferences.getString("phone", "");
			if ("".equals(phone) || phone == null) {
				isLogin = false;
			} else {
				isLogin = true;
			}
		} catch (Exception e) {

		}
		return isLogin;
	}

	/**
	 * Sets BaseActivity.safejump, then asks the IWXAPI to open the release build of a fixed mini
	 * program at its face-login page, passing from, appName and skipbind in the query string.
	 */
	public void toWxStHuman() {
		BaseActivity.safejump = true;
		IWXAPI api = WXAPIFactory.createWXAPI(mcontext, "YOUR_WECHAT_APP_ID");
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
		req.path = "pages/authenticate/login/login-face/login-face?from=app&appName=i顺德&skipbind=1";
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
		api.sendReq(req);
	}

	/**
	 * Wraps the installed versionName in a label, so versionName "2.3.1" gives "(版本:2.3.1)". If
	 * the package lookup fails, it logs and returns "", so callers never get null.
	 */
	private String getCurrentVersonStr() {
		try {
			PackageInfo info = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
			return "(版本:" + info.versionName + ")";
		} catch (PackageManager.NameNotFoundException e) {
			logger.error(e);
			return "";
		}
	}

	/**
	 * Same launch as toWxStHuman, but the caller supplies the mini program's user name and path.
	 */
	private void toWx(String username, String path) {
		BaseActivity.safejump = true;
		IWXAPI api = WXAPIFactory.createWXAPI(mcontext, "YOUR_WECHAT_APP_ID");
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = username; // 填小程序原始id
		req.path = path;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
		api.sendReq(req);
	}

}
