/*
 * Asks a server for a version string and, when it differs from the installed version name, offers
 * the user a download in the current activity. update fetches the version on a background thread
 * and posts prompt to the handler. The download callbacks call sendProgress, whose messages drive
 * the progress notification and the completion toast on the handler's thread. The downloaded
 * archive is opened for installation only when its package name and signer set match the installed
 * package; otherwise it is deleted.
 */
package hk.zalvotia.framework.updater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.talrovik.activities.R;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.FrameworkApplication;
import hk.zalvotia.framework.net.WebClient;
import hk.zalvotia.framework.ui.MaskText;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 框架自动升级类
 * 
 */
public class FrameworkUpdater {
	/**
	 * Set once by the constructor and shared with the handler, which rewrites the same
	 * notification's view for each progress message and reposts it under id 0.
	 */
	private NotificationManager manager;
	private Notification notification;
	/**
	 * The version answer and the download callbacks post here so that the prompt, notification and
	 * toast updates run on this handler's thread. what 1 is progress and 2 is completion.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 为总大小, arg2 为已下载大小
				double fraction = (double) msg.arg2 / msg.arg1;
				// For example, total 1000 and downloaded 250 give 0.25, shown as 25%; the cast
				// truncates, so 999 of 1000 shows 99%.
				int percent = (int) (fraction * 100);
				notification.contentView.setTextViewText(R.id.content_view_text, percent + "%");
				// The bar's maximum is the total size and its position the downloaded size.
				notification.contentView.setProgressBar(R.id.content_view_progress, msg.arg1, msg.arg2, false);
				manager.notify(0, notification);
				break;
			case 2:
				MaskText.show(R.string.download_complete);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the one notification reused for every progress update, with a custom layout; nothing
	 * is posted until the first progress message.
	 */
	public FrameworkUpdater(Class<?> mainActivity) {
		Context context = FrameworkApplication.getContext();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;// 设置图标
		notification.tickerText = context.getText(R.string.downloading);
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notif_download);// 使用自定义视图
	}

	/**
	 * Returns the installed version name, or null when the package manager cannot find the
	 * package.
	 */
	private String getVersionName() {
		String versionName = null;
		Context context = FrameworkApplication.getContext();
		try {
			versionName = context.getPackageManager().getPackageInfo("com.talrovik.activities", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * True only when the archive parses, names the same package, and its signatures equal the
	 * installed ones as sets, so order and duplicates do not matter; a missing or empty list on
	 * either side gives false.
	 */
	private boolean isSignedAsInstalled(File apk) {
		PackageManager pm = FrameworkApplication.getContext().getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !"com.talrovik.activities".equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			Signature[] installed = pm.getPackageInfo("com.talrovik.activities", PackageManager.GET_SIGNATURES).signatures;
			if (installed == null || installed.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 更新
	 */
	public void update() {
		final WebClient client = new WebClient();
		// The request runs off the main thread; its answer is handled on the handler's.
		new Thread() {
			@Override
			public void run() {
				final String version = client.doGet("http://www.app-vendor.example/api/app/version?json=true");
				handler.post(new Runnable() {
					@Override
					public void run() {
						prompt(client, version);
					}
				});
			}
		}.start();
	}

	/**
	 * Shows the update prompt on the screen in front.
	 */
	private void prompt(final WebClient client, String version) {
		// Plain string inequality, so any differing version string, newer or older, triggers the
		// prompt. No answer from the server, or no screen left to show it on, prompts nothing.
		if (version != null && !version.equals(getVersionName()) && FrameworkActivity.getCurrentActivity() != null) {
			// The dialog has a positive button only, with a literal label.
			Dialog dialog = new AlertDialog.Builder(FrameworkActivity.getCurrentActivity()).setTitle(R.string.updater).setMessage(R.string.check_new_version).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The callbacks reach the notification and toast only through sendProgress
					// messages.
					client.downloadFile("http://www.app-vendor.example/api/app/app.apk", "talrovik.apk", new WebClient.DownloadComplete() {
						@Override
						public void complete(String url, File file) {
							// The file is looked up by name in the external storage root, not at
							// the path the callback passes, so it must have been saved there.
							File apk = new File(Environment.getExternalStorageDirectory(), file.getName());
							// A failed check deletes the file, and neither the installer nor the
							// completion toast appears.
							if (!isSignedAsInstalled(apk)) {
								apk.delete();
								return;
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Started from the application context, so it takes a task of its own.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							FrameworkApplication.getContext().startActivity(intent);
							sendProgress(2, 0, 0);
						}

						@Override
						public void progress(long totalSize, long downloadSize) {
							// Sizes are narrowed to int to fit the message's arg fields.
							sendProgress(1, (int) totalSize, (int) downloadSize);
						}
					});
				}
			}).create();
			dialog.show();
		}
	}

	/**
	 * A new Message is built for each call; for what 2 the arguments are ignored.
	 */
	private void sendProgress(int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}
}
