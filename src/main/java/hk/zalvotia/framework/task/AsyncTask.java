package hk.zalvotia.framework.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.talrovik.activities.R;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.FrameworkApplication;
import hk.zalvotia.framework.net.InternetUtils;

/**
 * 异步操作类
 * 
 */
public abstract class AsyncTask<Params, Progress, Result> {
	/**
	 * Shown anew on each execute call and cancelled before the subclass result callback runs, or
	 * when the task is cancelled.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 操作执行时调用的方法
	 * 
	 * @param params
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * 操作执行结束后调用的方法
	 * 
	 * @param data
	 */
	protected void onPostExecute(Result data) {
	}

	/**
	 * 异步操作
	 */
	private android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
		// Bridges the platform task to this class's abstract methods. The work runs off the main
		// thread, and the result is delivered back on it.
		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result data) {
			progressDialog.cancel();
			AsyncTask.this.onPostExecute(data);
		}

		@Override
		protected void onCancelled() {
			progressDialog.cancel();
		}
	};

	/**
	 * 执行异步操作
	 * 
	 * @param params
	 */
	public void execute(Params... params) {
		Context context = FrameworkApplication.getContext();
		progressDialog = ProgressDialog.show(FrameworkActivity.getCurrentActivity(), context.getText(R.string.please_wait), context.getText(R.string.processing), true);
		// Without a network the work never runs and subclasses receive null, just as for a failed
		// request.
		if (InternetUtils.checkInternet()) {
			task.execute(params);
		} else {
			progressDialog.cancel();
			onPostExecute(null);
		}
	}

	/**
	 * 停止异步操作
	 */
	public void cancel() {
		// Passing true allows the running thread to be interrupted.
		task.cancel(true);
	}
}
