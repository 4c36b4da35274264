package com.cn.melnorix.tool;

/**
 * Callback contract for a download; each event is reported through one of these four methods.
 */
public interface UpdateDownLoadListener {
	/**
	 * 下载开始事件
	 * */
	void onStarted();
	
	/**
	 * 下载进度改变事件
	 * @param progress 已下载量
	 * */
	void onProgressChanged(int progress,String strInfo);
	
	/**
	 * 下载完成事件
	 * */
	void onFinished(int responseCode,String content);
	
	/**
	 * 下载出错事件
	 * */
	void onFailure();
}
