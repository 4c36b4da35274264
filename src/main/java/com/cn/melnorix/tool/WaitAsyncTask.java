/*
 * Runs a caller-supplied job on a background thread, with an optional progress dialog. The
 * IWaitting callbacks fire in a fixed order: doPreUISomething before the work, doWaitting off the
 * UI thread, then doPostUISomething. The dialog is built and used only when dialogType is not -1.
 */
package com.cn.melnorix.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dorbeno.logger.Logger;

public class WaitAsyncTask extends AsyncTask{
	public interface IWaitting {
		void doWaitting();

		void doPreUISomething();

		void doPostUISomething();
	}

	private IWaitting iwait;

	ProgressDialog dia;

	private int dialogType;
	static Logger logger = Logger.getLogger(WaitAsyncTask.class);
	public WaitAsyncTask(Context ctx, int _dialogType, IWaitting _iwait,
			String title, String message) {
		this.dialogType = _dialogType;
		this.iwait = _iwait;
		// When dialogType is -1 no dialog is built, so dia stays null; the show and cancel steps
		// repeat this check.
		if (dialogType != -1) {
			dia = createReadDialog(ctx, title, message);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs on the background thread; the null result is what onPostExecute receives.
		iwait.doWaitting();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		iwait.doPostUISomething();
		if (dialogType != -1) {
			dia.cancel();
		}
	}

	@Override
	protected void onPreExecute() {
		iwait.doPreUISomething();
		if (dialogType != -1) {
			dia.show();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
	}

	public static ProgressDialog createReadDialog(Context ctx, String title,
			String message) {
		ProgressDialog mDia;
		mDia = new ProgressDialog(ctx);
		mDia.setTitle(title);
		mDia.setMessage(message);
		mDia.setIndeterminate(false);

		mDia.setCancelable(true);
		return mDia;
	}

	public static void doWaitTask(Context ctx, int _dialogType,
			IWaitting _iwait) {
		try {
			// The "" argument reaches doInBackground but is not read; any exception while building
			// or starting the task is logged, not rethrown.
			new WaitAsyncTask(ctx, _dialogType, _iwait, "\ufffd\ufffd\u02be",
					"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd\ufffd\ufffd...")
					.execute("");
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
