/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK on a
 * background thread, verifies its signature and starts the system installer. checkUpdate sends a
 * request whose reply reaches updateHandler, which compares the reported version with the
 * installed versionCode and calls appUpdateCb. Choosing update shows a progress notification and
 * starts downloadPackage, whose thread reports progress, completion and errors back through
 * updateHandler messages, so notification and dialog work happen on the handler's thread. Every
 * constructor reads the save folder from shared preferences, builds the notification and loads the
 * current version, so checkUpdate can be called right after construction.
 */
package com.jalnerio.dginfinite.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.callback.AccountCallback;
import com.jalnerio.dginfinite.db.BasicSharedPref;
import com.jalnerio.dginfinite.entity.AppUpdateEntity;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * app升级更新工具类
 * 
 */
public class UpdateHandler {
	/**
	 * Always set to appUpdateCb by the constructors; every handler case ends in a call on it.
	 */
	private UpdateCallback mCallback;
	/**
	 * Filled from the check response; downloadPackage reads its download URL, and the dialogs and
	 * callback read its must-update flag.
	 */
	private AppUpdateEntity updateEntity;
	private Context mContext;
	/**
	 * Set only by the two-argument constructor; cancellistener finishes it when the update is
	 * mandatory.
	 */
	private Activity activity;
	private String TAG = "UpdateHandler";
	// 检测更新消息类型
	private static final int UPDATE_CHECKCOMPLETED = 0x01;
	// 检测更新消息类型
	private static final int UPDATE_DOWNLOADING = 0x02;
	// 检测更新消息类型
	private static final int UPDATE_DOWNLOAD_ERROR = 0x03;
	// 检测更新消息类型
	private static final int UPDATE_DOWNLOAD_COMPLETED = 0x04;
	// 检测更新消息类型
	private static final int UPDATE_DOWNLOAD_CANCELED = 0x05;
	// 当前版本号
	private int curVersionCode;
	// 是否取消更新
	private boolean canceled;

	// 是否有新版本
	private boolean hasNewVersion;

	/**
	 * Release notes, set only when the server reports a newer version.
	 */
	private String tipsContent;
	
	// 进度值
	private int progress;
	// 下载包保存文件夹
	private String UPDATE_SAVEFOLDER;
	// 下载包保存路径
	private static final String UPDATE_SAVENAME = "DGInfinite.apk";
	// 进度显色
	private NotificationManager notificationManager;

	private Notification notification;
	private RemoteViews contentView;

	private PendingIntent contentIntent;
	/**
	 * Last percentage forwarded to the callback. A new value is sent only once it is at least 20
	 * points higher, e.g. 0 then 20, 40, 60, 80, 100, which caps notification updates at about
	 * five per download.
	 */
	private int currentprogress = 0;
	/**
	 * Set only by the boolean constructor; when true, an up-to-date result shows a toast instead
	 * of staying silent.
	 */
	private boolean promptAlreadyNew = false;

	/**
	 * Created with the constructing thread's looper; the check reply and the download thread both
	 * post here, so callback code runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
				mCallback.checkUpdateCompleted(hasNewVersion, tipsContent);

				break;
			case UPDATE_DOWNLOADING:
				mCallback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				mCallback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_ERROR:
				mCallback.downloadCompleted(false, String.valueOf(msg.obj));
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				mCallback.downloadCanceled();
				break;
				
			// 升级检测接口返回
			case 1996619785:
				int iCode=b.getInt("code");
				if (iCode == 1) {
					updateEntity = (AppUpdateEntity) b.getSerializable("update");
					if (null != updateEntity) {
						try {
							// The server version string is parsed as an int; a non-numeric value
							// throws, is printed, and no callback is made.
							int version=Integer.parseInt(updateEntity.getVersion());
							// A new version is reported only when the server version is strictly greater;
							// an equal or older version leaves hasNewVersion false and still calls
							// the callback.
							if (version > curVersionCode) {
								hasNewVersion = true;
								tipsContent= updateEntity.getContent();
								mCallback.checkUpdateCompleted(hasNewVersion, tipsContent);
							} else {
								mCallback.checkUpdateCompleted(hasNewVersion, tipsContent);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
			    }
			    else
			    {
			    	// Any code other than 1 only logs, so neither a dialog nor a toast appears.
			    	Log.e(TAG ,"App升级检测失败");
			    }
				break;			
			}
			
		}
	};








	/**
	 * 下载进度显示
	 */
	private void initNotification() {
		// 建立notification
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
		// Progress bar with a maximum of 100, matching the percentages computed in
		// downloadPackage.
		contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.download_progressbar);
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// The custom contentView takes the place of the standard notification layout.
		notification = new Notification();
		notification.icon = R.drawable.ic_download;
		notification.tickerText = "下载更新";
		notification.contentIntent = contentIntent;
		notification.contentView = contentView;
	}

	private BasicSharedPref sp_basic;

	public UpdateHandler(Context context) {
		mContext = context;
		mCallback = appUpdateCb;
		canceled = false;
		sp_basic = new BasicSharedPref(context);
		sp_basic.openEditor();
		UPDATE_SAVEFOLDER = sp_basic.getNewVersionDownloadPathDictory();
		initNotification();
		// curVersionCode must be loaded before the check reply is handled, because the comparison
		// uses it.
		getCurVersion();
	}

	/**
	 * Same setup as the first constructor, plus the activity that a refused mandatory update
	 * closes.
	 */
	public UpdateHandler(Context context, Activity activity) {
		mContext = context;
		mCallback = appUpdateCb;
		canceled = false;
		sp_basic = new BasicSharedPref(context);
		sp_basic.openEditor();
		this.activity = activity;
		UPDATE_SAVEFOLDER = sp_basic.getNewVersionDownloadPathDictory();
		initNotification();
		getCurVersion();
	}

	public UpdateHandler(Context context, boolean prompt) {
		mContext = context;
		mCallback = appUpdateCb;
		canceled = false;
		promptAlreadyNew = prompt;
		sp_basic = new BasicSharedPref(context);
		sp_basic.openEditor();
		UPDATE_SAVEFOLDER = sp_basic.getNewVersionDownloadPathDictory();
		initNotification();
		getCurVersion();
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private void getCurVersion() {
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, 999 is used, so only server versions above 999 count
			// as new.
			curVersionCode = 999;
		}
	}

	public void checkUpdate() {
		// Reset so that an earlier positive result is not reported again.
		hasNewVersion = false;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "android");

		// updateHandler is handed to AccountCallback, and its check-response case processes the
		// reply.
		new AccountCallback(mContext).update(params,updateHandler);
	}

	private void installPackage() {
		// Opens the same file that downloadPackage writes, using the APK MIME type so the system
		// installer handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(UPDATE_SAVEFOLDER, UPDATE_SAVENAME)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * 下载安卓安装包
	 * 
	 */
	private void downloadPackage() {
		// Network and file work run on a new thread; results reach the UI only as updateHandler
		// messages.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(updateEntity.getDownloadurl());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// Used as the divisor for the percentage: with 1,000,000 bytes and 250,000
					// read, progress is 25.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File apkFile = new File(UPDATE_SAVEFOLDER, UPDATE_SAVENAME);
					// Any earlier APK is deleted and the folder is created before writing starts.
					if (apkFile.exists()) {
						apkFile.delete();
					}
					File dicFile = new File(UPDATE_SAVEFOLDER);
					if (!dicFile.exists()) {
						dicFile.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[512];
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);
						if (progress - currentprogress >= 20) {
							currentprogress = progress;
							updateHandler.sendMessage(updateHandler
									.obtainMessage(UPDATE_DOWNLOADING));
						}
						// read returns -1 at end of stream. The file is closed and checked before
						// success is reported, and a signature mismatch deletes it and reports an
						// error instead.
						if (numread <= 0) {
							fos.close();
							if (isSignedLikeThisApp(apkFile)) {
								updateHandler
										.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							} else {
								apkFile.delete();
								updateHandler.sendMessage(updateHandler.obtainMessage(
										UPDATE_DOWNLOAD_ERROR, "安装包校验失败"));
							}
							break;
						}
						fos.write(buf, 0, numread);
					} while (!canceled);// 取消后停止下载
					// Runs after the loop ends, including when cancellation stops it, which leaves
					// a partial file in place.
					fos.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				}
			};
		}.start();
	}

	/**
	 * 检查安装包与当前应用的包名和签名是否一致
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, carries no signatures, or has a different
			// package name.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Signatures are compared as sets, so order does not matter, but both sets must match
			// exactly.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure counts as a mismatch.
			return false;
		}
	}

	/**
	 * 取消下载
	 */
	private void cancelDownload() {
		// The download loop checks this flag after each chunk it writes.
		canceled = true;
	}

	// 升级更新信息尝试
	DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Resets the notification to 0% and shows it before downloading, so a repeated
			// download starts from an empty bar.
			contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			notificationManager.notify(0, notification);
			downloadPackage();
		}
	};

	DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// For a mandatory update, refusing closes the activity; otherwise the dialog just
			// dismisses.
			if(updateEntity.getMustupdate()){
				activity.finish();
			}
		}
	};

	/**
	 * Outcomes of the check and the download, delivered on the handler's thread.
	 */
	interface UpdateCallback {
		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

		void downloadProgressChanged(int progress);

		void downloadCanceled();

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);
	}

	UpdateCallback appUpdateCb = new UpdateCallback() {
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {
			// Puts the must-update notice on its own line above the release notes.
			if(updateEntity.getMustupdate()){
				String msg=mContext.getText(R.string.update_must_update).toString();
				updateInfo=msg+"\n"+updateInfo;
			}
			if (hasUpdate) {
				// The buttons map to oklistener and cancellistener, and the must-update flag is
				// passed to DialogHelper.
				DialogHelper.Confirm(mContext,
						mContext.getText(R.string.update_title), updateInfo,
						mContext.getText(R.string.update_btnupdate), oklistener,
						mContext.getText(R.string.update_btnnext),
						cancellistener,updateEntity.getMustupdate());
			} else if (promptAlreadyNew) {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext, R.string.update_already_new, 0).show();
			}
		}

		@Override
		public void downloadProgressChanged(int progress) {
			// Updates the notification posted under id 0 by oklistener.
			contentView.setProgressBar(R.id.notificationProgress, 100,
					progress, false);
			contentView.setTextViewText(R.id.notificationPercent, progress
					+ "%");
			notificationManager.notify(0, notification);
		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			// The progress notification is removed on both success and failure.
			notificationManager.cancel(0);
			if (sucess) {
				installPackage();
			} else {
				// The failure dialog offers a retry that calls downloadPackage again, or
				// cancellistener, which keeps the mandatory-update rule.
				DialogHelper.Confirm(mContext, R.string.update_error_title,
						R.string.update_downfailed_msg,
						R.string.update_downfailed_btndown,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadPackage();
							}
						}, R.string.update_downfailed_btnnext, cancellistener,updateEntity.getMustupdate());
			}

		}
	};
}
