/*
 * Hosts an X5 WebView that loads the "url" intent extra and decides, link by link, whether the
 * page keeps loading itself or hands off to an external viewer, a payment or map app, a phone call
 * or a picture download. onCreate calls initData, which configures the settings, registers the
 * JavaScript bridge, installs the WebViewClient and WebChromeClient, and starts the load. Page
 * scripts call the bridge for login, cache, payment and navigation work; the login methods write
 * user fields into shared preferences, and getUserInfo and logout read them back. Picture saves
 * run on a worker thread and report progress through handler messages 0, 1 and 2. Activity and
 * permission results are forwarded to the X5WebCameraHelper singleton, which also holds the page's
 * file-chooser callback.
 */
package com.cn.melnorix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import anet.channel.util.StringUtils;

import com.cn.melnorix.JavaScriptInterface;
import com.cn.melnorix.R;
import com.cn.melnorix.ready.permission.PermissionOverview;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.CustomDialog;
import com.cn.melnorix.tool.FileUtil;
import com.cn.melnorix.tool.X5WebCameraHelper;
import com.cn.melnorix.utils.AliyunBindUtil;
import com.cn.melnorix.utils.CallApiUtil;
import com.cn.melnorix.utils.CleanMessageUtil;
import com.cn.melnorix.utils.GPS;
import com.cn.melnorix.utils.LivingPay;
import com.cn.melnorix.utils.OpenWayUtil;
import com.cn.melnorix.utils.SharedPreferenceUtil;
import com.cn.melnorix.utils.StringUtil;
import com.cn.melnorix.utils.Util;
import com.cn.melnorix.x5.X5WebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorbeno.logger.Logger;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	static Logger logger = Logger.getLogger(SearchActivity.class);
	private X5WebView wv_detail;
	String tag = "x5 webview";
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener listener;
	Context mcontext;
	private ValueCallback<Uri> mUploadCallbackForLowApi;
	private ValueCallback<Uri[]> mUploadCallbackForHighApi;
	/**
	 * Request code used when a tel: link needs the CALL_PHONE permission. The answer reaches
	 * onRequestPermissionsResult, which passes it to super and to X5WebCameraHelper only.
	 */
	private final static int REQUEST_CODE_CALL_PHONE = 1;
	/**
	 * Referer header sent with loads of the payment hosts in shouldOverrideUrlLoading. It switches
	 * to the parking host once such a URL is seen and keeps that value for the rest of the
	 * activity's life.
	 */
	private String referer = "https://mp.weixin.qq.com";

	/**
	 * Re-entry guard for nonTaxPay, shared across bridge calls. It is true only while a query is
	 * running, and every exit path after it is set clears it again.
	 */
	private boolean clickSearch = false;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, which
	 * is the main thread. That lets the background picture-save thread show toasts: message 0
	 * means the save started, 1 means it succeeded and 2 means it failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mcontext, "开始保存图片", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mcontext, "图片保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mcontext, "图片保存失败...", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.error("tjh", "X5浏览器 detail4");
		// Assigned before initData because the WebView callbacks, dialogs and handler toasts all
		// use mcontext.
		mcontext = this;
		setContentView(R.layout.activity_search);
		wv_detail = findViewById(R.id.wv_detail);
		initData();
		// Runs after initData, so the page load has already started before any permission answer
		// arrives.
		PermissionOverview.searchActivityPermission(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the helper can deliver the camera or gallery pick to the callback stored in
		// onShowFileChooser.
		X5WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		X5WebCameraHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void initData() {
		final Intent intent = getIntent();

		// Only the intent itself is checked here. The extras bundle and the "url" extra must be
		// present, because url.indexOf is called below.
		if (intent == null) {
			logger.error("intent = null");
			return;
		}
		String url = intent.getExtras().getString("url");
		final String name = intent.getExtras().getString("name");
		if (name.length() > 9) {
			name.substring(0, 9);
		}

		WebSettings webSetting = wv_detail.getSettings();
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		webSetting.setSupportZoom(true); // 支持缩放
		webSetting.setBuiltInZoomControls(true);// 显示缩放工具
		webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

		String jsInterfaceName = "myobj";
		// The bridge name depends on the URL. A URL containing "nonTax" makes the page call
		// NonTaxSdk.nonTaxPay(...); any other URL exposes the same object as myobj.
		if (url.indexOf("nonTax") > -1) {
			jsInterfaceName = "NonTaxSdk";
		}
		wv_detail.addJavascriptInterface(new WebYuYueAppInterface(this, wv_detail), jsInterfaceName);

		webSetting.setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSetting.setDatabaseEnabled(true);

		// Geolocation data is kept in the app's private "database" directory.
		// onGeolocationPermissionsShowPrompt below grants location to any origin that asks.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSetting.setGeolocationEnabled(true);
		webSetting.setGeolocationDatabasePath(dir);

		webSetting.setDomStorageEnabled(true);// 开启 DOM storage API 功能

		webSetting.setUseWideViewPort(true);
		webSetting.setDisplayZoomControls(false);
		webSetting.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
		webSetting.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
		// 是否允许通过file url加载的Javascript读取本地文件，默认值 false
		webSetting.setAllowFileAccessFromFileURLs(false);
		// 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
		webSetting.setAllowUniversalAccessFromFileURLs(false);

		webSetting.setLoadsImagesAutomatically(true); // 加载图片

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSetting.setMediaPlaybackRequiresUserGesture(false);
		}
		wv_detail.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// One list page is rewritten from http to https. Routing then continues with the
				// rewritten url, and finalUrl captures that value.
				if (url.equals("http://sdny.shundeagri.com.cn/sdnx/list.asp?id=10")) {
					url = "https://sdny.shundeagri.com.cn/sdnx/list.asp?id=10";
				}

				// Returning false lets the WebView load these map pages itself. The last one ends
				// in "apk", so without this early return it would be handed to an external viewer
				// by the download check below.
				if (url.equals("https://wap.amap.com/?from=m&type=m")) {
					return false;
				}

				if (url.equals("http://down2.uc.cn/amap/down.php?id=201&CustomID=C02110001348")) {
					return false;
				}

				if (url.equals(
						"http://amapdownload.autonavi.com/down6/C02110001348/Amap_V10.15.0.2593_android_C02110001348_(Build1911122202).apk")) {
					return false;
				}

				logger.error("tjh", url);

				// A final copy is needed because url may have been reassigned above and is used
				// inside anonymous listeners.
				final String finalUrl = url;

				/**
				 * 支付宝、微信跳转对应APP
				 */
				if (LivingPay.wxOrzfbUrl(url)) {
					Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(implicit);
					} catch (Exception e) {
						logger.error(e);
						Toast.makeText(getApplicationContext(), url.indexOf("weixin://wap/pay") > -1 ? "未安装微信" : "未安装支付宝", Toast.LENGTH_SHORT).show();
					}
					return true;
				}

				// Only http, https and tel: URLs enter this branch. Every other scheme goes to the
				// map-app and OpenWayUtil handling in the else branch.
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:")) {
					// Document links are detected with the query string ignored, and APKs by the
					// lower-cased whole URL. Both kinds are opened through ACTION_VIEW by the
					// system's default handler.
					if (checkFileEnd(url) || url.toLowerCase().endsWith("apk")) {
						Uri uri = Uri.parse(url);
						// 用默认浏览器就可以下载
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return super.shouldOverrideUrlLoading(view, url);
					}

					// Picture links ask before saving. The download runs on a new thread because
					// network I/O is not allowed on the main thread; returnBitMap posts message 0
					// first and saveImageToPhotos posts the final result.
					if (checkPicEnd(url)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
						builder.setTitle("提示");
						builder.setMessage("保存图片到本地");

						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										Bitmap bitmap = returnBitMap(finalUrl);
										saveImageToPhotos(mcontext, bitmap);
									}
								}).start();

							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
						return true;
					}

					// Only URLs starting with tel: get here. For "tel:12345" there is no "/", so
					// lastIndexOf returns -1, substring(0) keeps "tel:12345", and the Uri keeps
					// its tel scheme.
					if (url.startsWith("tel:") && !url.contains("maphotel") && !url.contains(
							"http://mainten.televehicle.com/highwaystatus/getSpeedRoadRYG.action")
							&&
							!url.contains("http://gdjtwx.televehicle.com/web/intercity/travelindex/Detail.aspx")) {
						String phoneNumber = url.substring(url.lastIndexOf("/") + 1);
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse(phoneNumber);
						intent.setData(data);
						// Without the permission the click is consumed and permission is
						// requested. The user has to tap the link again after granting it.
						if (ActivityCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
							return true;
						}
						startActivity(intent);
						return true;
					}

					if (url.startsWith("ddjsscheme://")) {
						return true;
					}

					// After a parking URL is seen, later loads of the payment hosts carry that
					// host as Referer.
					if (url.contains("https://isd.clouparking.cn")) {
						referer = "https://isd.clouparking.cn";
					}

					// These hosts are loaded into this same view with the Referer header attached,
					// and the event is consumed.
					if (url.indexOf("https://mp.weixin.qq.com") > -1 || url.indexOf("https://wx.tenpay.com") > -1) {
						HashMap<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", referer);
						Util.loadURL(wv_detail, url, extraHeaders);
						return true;
					}
					// Every other web URL is left to OpenWayUtil, whose return value becomes the
					// override decision.
					return OpenWayUtil.loadUrl(SearchActivity.this, wv_detail, url);
				} else {
					// The map-app scheme is opened only after the user confirms in the dialog. If
					// no app handles it, a toast is shown instead.
					if (url.startsWith("baidumap://")) {
						CustomDialog dialog = new CustomDialog(mcontext);
						dialog.setTitle("打开百度地图");
						dialog.setContent("是否跳转到百度地图?");
						dialog.setOKButton("跳转", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
								try {
									startActivity(implicit);
								} catch (Exception e) {
									logger.error(e);
									Toast.makeText(getApplicationContext(), "未安装百度地图", Toast.LENGTH_SHORT).show();
								}
							}
						});
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
							}
						});
						return true;
					}
					if (url.startsWith("androidamap://route?sourceApplication=mo")) {
						CustomDialog dialog = new CustomDialog(mcontext);
						dialog.setTitle("打开高德");
						dialog.setContent("是否跳转到高德地图?");
						dialog.setOKButton("跳转", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
								try {
									startActivity(implicit);
								} catch (Exception e) {
									logger.error(e);
									Toast.makeText(getApplicationContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
								}
							}
						});
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
							}
						});
						return true;
					}
					// Any other non-web scheme goes to OpenWayUtil.
					return OpenWayUtil.loadUrl(SearchActivity.this, wv_detail, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		wv_detail.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
														   GeolocationPermissionsCallback callback) {
				// Grants location access to the requesting origin. retain=false means the grant is
				// not remembered, so the prompt callback runs again next time.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onProgressChanged(WebView web, int newProgress) {
				super.onProgressChanged(web, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null && title.length() > 9) {
					final String tempTitle = title.substring(0, 9);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				logger.error("tjh", "onShowFileChooser");
				X5WebCameraHelper.getInstance().mUploadCallbackAboveL = filePathCallback;
				X5WebCameraHelper.getInstance().showOptions(SearchActivity.this);
				return true;
			}

		});

		logger.info("加载地址 " + url);
		// Loads the URL only after the settings, bridge and clients are all in place, so the first
		// page already sees them.
		Util.loadURL(wv_detail, url);
	}

	/**
	 * * 通过Url地址转Bitmap
	 */
	public final Bitmap returnBitMap(String url) {
		handler.obtainMessage(0).sendToTarget();
		Bitmap bitmap = null;
		try {
			URL httpUrl = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) httpUrl.openConnection();
			httpConn.setDoInput(true);
			httpConn.connect();
			InputStream inputStream = httpConn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (MalformedURLException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
		return bitmap;

	}

	/**
	 * @Description: 将Bitmap图片保存到指定的相册，并刷新到相册界面
	 */
	private void saveImageToPhotos(Context context, Bitmap bmp) {
		if (bmp == null) {
			handler.obtainMessage(2).sendToTarget();
			return;
		}
		String dirPath = Environment.getExternalStorageDirectory().getPath();
		File appDir = new File(dirPath + File.separator + "webViewCache");
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// 把文件插入到系统图库
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (FileNotFoundException e) {
			logger.error(e);
			handler.obtainMessage(2).sendToTarget();
			return;
		} catch (IOException e) {
			logger.error(e);
			handler.obtainMessage(2).sendToTarget();
			return;
		}
		// 通知图库更新
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);

		handler.obtainMessage(1).sendToTarget();

	}

	public class WebYuYueAppInterface extends JavaScriptInterface {

		WebYuYueAppInterface(Context c, X5WebView mWebView) {
			super(c, mWebView);
		}

		@JavascriptInterface
		public void qyLogin(String data, String url, String name) {
			if (StringUtils.isBlank(data) || StringUtil.isBlank(url)) {
				return;
			}

			// A blank name becomes "" so the extra passed to DetailActivity2 is never null.
			if (StringUtils.isBlank(name)) {
				name = "";
			}

			try {
				String aesKey = "YOUR_AES_KEY_16B";
				String decrypt = AES.decrypt(data, aesKey);
				JSONObject LoginObj = new JSONObject(decrypt);

				String linkPersonName = LoginObj.getString("linkPersonName");
				String linkPersonCid = LoginObj.getString("linkPersonCid");
				String loginName = LoginObj.getString("loginName");
				String identityNumber = LoginObj.getString("identityNumber");
				String identityType = LoginObj.getString("identityType");
				String phone = LoginObj.getString("phone");
				String clevel = LoginObj.getString("clevel");

				com.alibaba.fastjson.JSONObject coreData = new com.alibaba.fastjson.JSONObject();

				coreData.put("account", "");
				coreData.put("account_type", "corp");
				coreData.put("cid", identityNumber);
				coreData.put("ctype", "");
				coreData.put("legal_person", "");
				coreData.put("legal_person_cid", "");
				coreData.put("legal_person_ctype", "");
				coreData.put("level", clevel);
				coreData.put("link_person_cid", linkPersonCid);
				coreData.put("link_person_ctype", "");
				coreData.put("link_person_name", linkPersonName);
				coreData.put("login_type", "");
				coreData.put("mobile", phone);
				coreData.put("name", loginName);
				coreData.put("origin", "");
				coreData.put("times", "");
				logger.error("ljs uid", LoginObj.getString("id"));

				coreData.put("uid", LoginObj.getString("id"));
				coreData.put("uversion", "");

				logger.error("ljs coreData", com.alibaba.fastjson.JSON.toJSONString(coreData));

				// corpData is saved as one fastjson string, and finishLogin later overwrites the
				// same key. link_person_* are written only here, and finishLogin clears them.
				SharedPreferenceUtil.setPreference(mContext, "corpData", com.alibaba.fastjson.JSON.toJSONString(coreData));

				SharedPreferenceUtil.setPreference(mContext, "accountType", "corp");
				SharedPreferenceUtil.setPreference(mContext, "link_person_name", linkPersonName);
				SharedPreferenceUtil.setPreference(mContext, "link_person_cid", linkPersonCid);

				SharedPreferenceUtil.setPreference(mContext, "loginName", loginName);
				SharedPreferenceUtil.setPreference(mContext, "identityNumber", identityNumber);
				SharedPreferenceUtil.setPreference(mContext, "identityType", identityType);
				SharedPreferenceUtil.setPreference(mContext, "phone", phone);
				SharedPreferenceUtil.setPreference(mContext, "userId", LoginObj.getString("id"));

				AliyunBindUtil.bindAccount(phone);

				SearchActivity.this.finish();

				Intent jump = new Intent(mContext, DetailActivity2.class);
				jump.putExtra("url", url);
				jump.putExtra("name", name);
				mContext.startActivity(jump);

			} catch (Exception e) {
				logger.error(e);
			}
		}

		/**
		 * 清除缓存
		 *
		 * @return
		 */
		@JavascriptInterface
		public String clearCache() {

			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要清空缓存吗？").setNegativeButton("取消",
					null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						CleanMessageUtil.clearAllCache(mContext.getApplicationContext());

						Toast.makeText(mContext, "清除成功", Toast.LENGTH_SHORT).show();
						runOnUiThread(() -> wv_detail.evaluateJavascript("javascript:setCacheSizeValue('')", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								logger.debug("返回值: {}", value);
							}
						}));
					} catch (Exception e) {

					}
				}
			}).show();

			return "";
		}

		/**
		 * 获取缓存大小
		 *
		 * @return
		 */
		@JavascriptInterface
		public String getCacheSize() {

			long cacheSize = 0;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				try {
					cacheSize = FileUtil.getFolderSize(mContext.getCacheDir()) + FileUtil.getFolderSize(mContext.getExternalCacheDir());

				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			final long size = cacheSize;
			runOnUiThread(() -> wv_detail.evaluateJavascript("javascript:setCacheSizeValue('(" + FileUtil.getFormatSize(size) + ")')", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					logger.debug("返回值: {}", value);
				}
			}));
			return "";
		}

		/**
		 * 退出登录
		 *
		 * @return
		 */
		@JavascriptInterface
		public String logout() {
			String userInfo = getUserInfo();

			try {
				JSONObject user = new JSONObject(userInfo);
				String phone = user.getString("phone");
				if (!StringUtil.isEmpty(phone)) {
					SharedPreferenceUtil.clearUserReferencr(mContext);
					AliyunBindUtil.unBindAccount();
					Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "未登陆", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				logger.error(e);
			}
			return "success";
		}

		/**
		 * @Description 获取用户信息
		 */
		@JavascriptInterface
		public String getUserInfo() {

			String phone = SharedPreferenceUtil.getPreference(mContext, "phone");
			String identityNumber = SharedPreferenceUtil.getPreference(mContext, "identityNumber");
			String loginName = SharedPreferenceUtil.getPreference(mContext, "loginName");

			JsonObject userInfo = new JsonObject();

			userInfo.addProperty("identityNumber", identityNumber);
			userInfo.addProperty("phone", phone);
			userInfo.addProperty("loginName", loginName);

			return userInfo.toString();
		}

		@Override
		@JavascriptInterface
		public void finishLogin(final String data, final String finish) {
			logger.error("ljs ", data);
			try {
				JSONObject LoginObj = new JSONObject(data);

				String loginName = LoginObj.getString("loginName");
				String identityNumber = LoginObj.getString("identityNumber");
				String identityType = LoginObj.getString("identityType");
				String phone = LoginObj.getString("phone");
				String id = LoginObj.getString("id");
				String accountType = "";
				if (LoginObj.has("accountType")) {
					accountType = LoginObj.getString("accountType");
				}

				logger.error("ljs accountType : ", accountType);

				if (StringUtil.isBlank(accountType)) {
					accountType = "phone";
				} else {
					try {
						com.alibaba.fastjson.JSONObject coreData = new com.alibaba.fastjson.JSONObject();
						coreData.put("account", LoginObj.optString("account"));
						coreData.put("account_type", LoginObj.optString("accountType"));
						coreData.put("cid", identityNumber);
						coreData.put("ctype", LoginObj.optString("ctype"));
						coreData.put("level", LoginObj.optString("clevel"));
						coreData.put("login_type", LoginObj.optString("logintype"));
						coreData.put("name", loginName);
						coreData.put("mobile", phone);
						coreData.put("origin", LoginObj.optString("origin"));
						coreData.put("uid", LoginObj.optString("uid"));
						coreData.put("uversion", LoginObj.optString("uversion"));

						SharedPreferenceUtil.setPreference(mContext, "corpData", com.alibaba.fastjson.JSON.toJSONString(coreData));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				SharedPreferenceUtil.setPreference(mContext, "loginName", loginName);
				SharedPreferenceUtil.setPreference(mContext, "identityNumber", identityNumber);
				SharedPreferenceUtil.setPreference(mContext, "identityType", identityType);
				SharedPreferenceUtil.setPreference(mContext, "phone", phone);
				SharedPreferenceUtil.setPreference(mContext, "accountType", accountType);
				SharedPreferenceUtil.setPreference(mContext, "userId", id);
				// Removes the contact-person fields that only qyLogin writes, so they do not
				// outlive a switch to this login type.
				SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_name");
				SharedPreferenceUtil.clearReferencrByName(mContext, "link_person_cid");
				AliyunBindUtil.bindAccount(phone);

			} catch (Exception e) {
				logger.error(e);
			}
			if ("1".equals(finish)) {
				SearchActivity.this.finish();
			}
		}

		@JavascriptInterface
		public void getCode(String phone) {
			String phoneNo = phone.trim();
			if (StringUtil.isEmpty(phoneNo)) {
				Toast toast = Toast.makeText(mContext, SearchActivity.this.getString(R.string.empty_phone), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (!phoneNo.matches("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) {
				Toast toast = Toast.makeText(mContext, SearchActivity.this.getString(R.string.wrong_phone), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phoneNo);
			CallApiUtil apiCallUtil = new CallApiUtil(mContext, wv_detail);
			apiCallUtil.sendMessage(params);
		}

		@Override
		@JavascriptInterface
		public void toDetailPage(String url, String page, String name, String openWay, String userName, String activityName) {
			OpenWayUtil.startActivityByOpenWay(mcontext, url, page, name, openWay, userName, activityName);
		}

		/**
		 * @Description: 缴费信息
		 */
		@JavascriptInterface
		public String getPayFee(String datas) {
            try {
                Gson gson = new Gson();
                HashMap<String, String> params = gson.fromJson(datas, HashMap.class);
                if (params != null) {
                    String ddbh = params.get("ddbh");
                    ddbh = LivingPay.replaceBlank(ddbh.trim());
                    if (StringUtil.isEmpty(ddbh)) {
                        return "";
                    }
                    logger.debug("ljs getPayFee ddbh", ddbh);
                    LivingPay<? extends Context> pay = new LivingPay<Context>(mContext);
                    pay.getPayFee(params);
                }
            } catch (Exception e) {
            }
            return "";
		}

		@JavascriptInterface
		public void getResult(String type, String tradeUnicode) {
			logger.debug("getResult", type + "   ----   " + tradeUnicode);
		}

        /**
         * @Description: 非税缴费查询，返回查询结果
         */
        @JavascriptInterface
        public String nonTaxPay(String datas) {
            if (clickSearch) {
                logger.debug("clickSearch", "已经查询");
                return "";
            }
            clickSearch = true;
            Gson gson = new Gson();
            try {
                HashMap<String, String> params = gson.fromJson(datas, HashMap.class);
                if (params != null) {
                    String tzsbh = params.get("tzsbh");
                    String zxdwbh = params.get("zxdwbh");
                    String jylx = params.get("jylx");

                    tzsbh = LivingPay.replaceBlank(tzsbh.trim());
                    zxdwbh = LivingPay.replaceBlank(zxdwbh.trim());

                    if (StringUtil.isEmpty(tzsbh)) {
                        Toast.makeText(mContext, "请输入通知书号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    params.put("tzsbh", tzsbh);
                    if (StringUtil.isEmpty(zxdwbh)) {
                        Toast.makeText(mContext, "请输入执行单位编号", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }
                    params.put("zxdwbh", zxdwbh);
                    if (StringUtil.isEmpty(jylx)) {
                        Toast.makeText(mContext, "请选择缴费类型", Toast.LENGTH_SHORT).show();
                        clickSearch = false;
                        return "";
                    }

                    LivingPay<? extends Context> pay = new LivingPay<Context>(mContext);
                    String data = pay.nonTaxPay(params);
                    clickSearch = false;
                    if (data
                            .indexOf("error") > -1) {
                        Toast.makeText(mContext, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                        return "";
                    }
                    return data;
                } else {
                    Toast.makeText(mContext, "请填写内容", Toast.LENGTH_SHORT).show();
                    clickSearch = false;
                    return "";
                }
            } catch (Exception e) {
                logger.error(e);
                clickSearch = false;
            }
            return "";
        }


		/**
		 * @Description: 获取当前位置信息
		 */
		@JavascriptInterface
		public String show() {
			GPS gps = GPS.getInstance(getApplicationContext());
			Location loc = gps.getLastKnowLocation(SearchActivity.this);
			String latLng = null;
			if (loc != null) {
				latLng = loc.getLatitude() + "," + loc.getLongitude();
			}

			logger.error("tjh", latLng);
			return latLng;
		}

		/**
		 * @Description: 关闭当前页
		 */
		@JavascriptInterface
		public void closePage() {
			runOnUiThread(() -> {
				try {
					// 检查是否可以后退　
					boolean canGoBack = wv_detail.canGoBack();
					logger.debug("[SearchActivity]可以后退:{}", canGoBack);

					if (canGoBack) {
						wv_detail.goBack();// 后退
					} else {
						SearchActivity.this.finish();
					}
				} catch (Exception e) {
					logger.error(e);
				}
			});
		}

		/**
		 * @Description: 返回上一页
		 */
		@JavascriptInterface
		public void goBackPage() {
			runOnUiThread(() -> wv_detail.goBack());
		}

		@JavascriptInterface
		public void callServerPhone(String phone) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				int checkPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
				if (checkPermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 123);
					return;
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + phone));
					mContext.startActivity(intent);
				}

			} else {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * Reads versionName for this app's package. It throws if the package lookup fails.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0表示不附加额外标志
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Returns a 32-character lowercase hex MD5 of the string's default-charset bytes. Each byte is
	 * masked to 0..255 and padded to two digits, so 0x0a becomes "0a" rather than "a".
	 */
	private String toMD5(String plainText) throws NoSuchAlgorithmException {
		//获取摘要器 MessageDigest
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		//通过摘要器对字符串的二进制字节数组进行hash计算
		byte[] digest = messageDigest.digest(plainText.getBytes());

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			//循环每个字符 将计算结果转化为正整数;
			int digestInt = digest[i] & 0xff;
			//将10进制转化为较短的16进制
			String hexString = Integer.toHexString(digestInt);
			//转化结果如果是个位数会省略0,因此判断并补0
			if (hexString.length() < 2) {
				sb.append(0);
			}
			//将循环结果添加到缓冲区
			sb.append(hexString);
		}
		//返回整个结果
		return sb.toString();
	}

	/**
	 * 获取ip地址
	 */
	public static String getIP(Context context) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView after the activity's own pause, then calls Util.antiHiJacking.
		wv_detail.onPause();
		Util.antiHiJacking(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If audio focus is held through audioManager, it is released and the manager cleared, so
		// it is abandoned only once.
		if (audioManager != null) {
			audioManager.abandonAudioFocus(listener);
			audioManager = null;
		}
		wv_detail.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the WebView last, after super.onDestroy.
		wv_detail.destroy();
	}

	/**
	 * The extension is tested with the query string removed and in lower case. For example
	 * "a/b.PDF?x=1" gives "a/b.pdf", which ends with ".pdf", so the method returns true.
	 */
	private boolean checkFileEnd(String url) {
		String[] urllist = url.split("\\?");
		String[] types = {".doc", ".docx", ".pdf", ".xls", ".xlsx", ".wps"};
		// 去掉参数后以指定文档格式结尾
		boolean flag = false;
		if (urllist[0] != null) {
			for (String type : types
			) {
				if (urllist[0].toLowerCase().endsWith(type)) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

	/**
	 * Unlike checkFileEnd, this tests the whole lower-cased URL. "x.jpg" is true, but "x.jpg?v=2"
	 * is false and falls through to the other checks.
	 */
	private boolean checkPicEnd(String url) {
		String[] types = {".jpg", ".png", ".jpeg", ".gif"};
		boolean flag = false;
		if (url != null) {
			for (String t : types
			) {
				if (url.toLowerCase().endsWith(t)) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}
}
