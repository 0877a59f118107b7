/*
 * Downloads an APK from the "url" extra on the IntentService worker thread, writes it to external
 * storage and shows progress in a notification. The download loop posts messages to a main-thread
 * Handler. That Handler updates the progress bar. Once the file is complete, it checks the file's
 * signature through MainActivity before attaching an install intent. onCreate must set up the
 * manager and builder before any message arrives, because the handler uses both. Every update uses
 * notification id 1, so each one replaces the last.
 */
package com.example.redcap.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.redcap.MainActivity;
import com.example.redcap.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends IntentService {
	private static final String TAG = "UpdateService";
	private static final int UPDATE_PROGRESS = 0;
	protected static final int DOWNLOAD_COMPLETE = 1;
	private NotificationManager manager;
	private NotificationCompat.Builder builder;
	/**
	 * Created during field initialization, so it binds to the main looper that constructs the
	 * service, letting the worker thread hand notification work to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				builder.setProgress(100, msg.arg1, false);
				manager.notify(1, builder.build());
				break;
			case DOWNLOAD_COMPLETE:
				File apkFile = new File(Environment.getExternalStorageDirectory(),"RedCapServe.apk");
				// When the signature does not match this app, only the ticker changes, no install
				// action is attached and the service stops.
				if (!MainActivity.isSignedLikeThisApp(UpdateService.this, apkFile)) {
					builder.setTicker("安装包校验失败");
					manager.notify(1, builder.build());
					stopSelf();
					break;
				}
				builder.setTicker("下载完喽");
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// FLAG_ONE_SHOT lets the install intent fire once; request code 123 identifies
				// this pending intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 123, installIntent, PendingIntent.FLAG_ONE_SHOT);
				builder.setContentIntent(pendingIntent);
				manager.notify(1, builder.build());
				stopSelf();
				break;
			}
		}
	};

	public UpdateService() {
		super(null);
	}

	public UpdateService(String name) {
		super(name);
	}
	/**
	 * @Description: 安装apk
	 */
	public void installApkFromLocalPath(String apkname) {
		Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
		// Points into the app's internal files directory, unlike the download, which goes to
		// external storage.
		Uri uri = Uri.parse("file://"
				+ getApplicationContext().getFilesDir().getAbsolutePath() + "/"
				+ apkname);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.iconn);
		builder.setProgress(100, 0, false);
		manager.notify(1, builder.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent" + intent.getStringExtra("url"));
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(intent.getStringExtra("url"));
		try {
			HttpResponse response = client.execute(get);
			InputStream in = response.getEntity().getContent();
			final long fileLength = response.getEntity().getContentLength();
			File file = new File(Environment.getExternalStorageDirectory(), "RedCapServe.apk");				
			FileOutputStream fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int total = 0;
			while (true) {
				int len = in.read(b);
				if (len == -1) {
					break;
				}
				try {
					// Pauses 20 ms per chunk of up to 1 KB, which spaces out the progress
					// messages.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				total += len;
				// Progress is the percentage of bytes read so far; for example, 51200 of 204800
				// bytes gives 25.
				int progress = (int) ((float) total / fileLength * 100);
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_PROGRESS;
				msg.arg1 = progress;
				handler.sendMessage(msg);
				fos.write(b, 0, len);
			}
			// Sent only once the read loop reaches end of stream; an IOException skips it, so no
			// install action is offered.
			handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
			fos.close();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("UpdateService停止服务");
	}

}
