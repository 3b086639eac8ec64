/*
 * Splash screen. After the base class sets up its views and loader, onCreate stores the screen
 * size and default city in static config, then runs the loader. The loader's background doLoading
 * waits 1.5s and then requests the client config through DataLoader, with this activity as the
 * listener. On an Error result or a null config, taskFinished opens MainActivity. Otherwise it
 * either downloads the "loadpic" image into the cache or deletes any cached startup picture, then
 * hands the config to Config.getVersionCompare.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class StartupActivity extends StartupBaseActivity implements TaskListener {

	/**
	 * URL taken from the config's "loadpic" field and read by the download task.
	 */
	private String mLoadpic;
	private LeadPicAsyncDataLoader mLeadPicLoader;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Configs.screen_width = this.getWindowManager().getDefaultDisplay().getWidth();
		Configs.screen_height = this.getWindowManager().getDefaultDisplay().getHeight();
	
		Config.cityName = this.getResources().getString(R.string.default_city_name);
		Config.defaultCityCode = this.getResources().getString(R.string.default_city_code);
		
		if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 on, the task runs on the thread pool executor instead of the default
			// serial one.
			dataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			dataLoader.execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the splash background bitmap. A failing cast or null background throws a
		// RuntimeException, which is only logged.
		try {
			((BitmapDrawable)bgView.getBackground()).getBitmap().recycle();
		} catch(RuntimeException e) { 
			e.printStackTrace();
		}
	}
	
	@Override
	public void doLoading() {
		try {
			// Runs on the loader's background thread, delaying the config request by 1.5 seconds
			// while the splash stays visible.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientConfig, null, this);
	}
	
	@Override
	public void finishLoading() {
		progressBar.setVisibility(View.GONE);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on key-down kills the whole process instead of finishing the activity, and
			// returns true to consume the event.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public void taskStarted(final TaskType taskType) {
	}

	// 数据请求执行完成
	@SuppressLint("NewApi")
	@Override
	public void taskFinished(final TaskType taskType, Object result) {
		this.finishLoading();
		if (taskType == TaskType.TaskOrMethod_ClientConfig) {
			// An Error result marks a failed config request; the app moves on to the main screen.
			if (result instanceof Error) {
				openMainActivity();
			} else {
				boolean isStartImg = false;
				JSONObject obj = (JSONObject) result;
				if (obj != null) {
					if (obj.has("loadpic")) {
						mLoadpic = obj.optString("loadpic");
						// optString gives an empty string for a missing or empty value, so only a
						// non-empty URL starts a download.
						if (mLoadpic != null && !mLoadpic.equalsIgnoreCase("")) {
							isStartImg = true;
							mLeadPicLoader = new LeadPicAsyncDataLoader();
							if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
								mLeadPicLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								mLeadPicLoader.execute();
							}
						}
					}
					if (!isStartImg) {
						// With no picture configured, any previously cached startup picture is
						// removed.
						File startupPicFile = new File(CacheHandler.getCacheDir(this), Config.startupPicName);
						if (startupPicFile.exists()) {
							startupPicFile.delete();
						}
					}
					// Navigation after a successful config is left to Config.getVersionCompare.
					// openMainActivity is not called on this path.
					Config.getVersionCompare(StartupActivity.this, obj, 0, isStartImg);
				} else {
					openMainActivity();
				}
			}
		}
	}
	
	private void openMainActivity() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
		// Sets the transition animation for the switch that startActivity and finish just began.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
	}
	
	// 引导页图片加载
		class LeadPicAsyncDataLoader extends AsyncTask {
			/**
			 * Both streams are fields so the finally block can close whatever was opened.
			 */
			InputStream inStream = null;
			OutputStream outStream = null;
			File tempFile;
			/**
			 * True only when the whole download was written and flushed; onPostExecute reads it.
			 */
			boolean isFinish;
			@Override
			protected Object doInBackground(Object... params) {
				// 异步请求网路
				try {
					URL url = new URL(mLoadpic);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// The connection attempt times out after 3 seconds.
					conn.setConnectTimeout(3000);
					conn.setRequestMethod("GET");
					inStream = conn.getInputStream();
					// Downloads to a ".temp" file, so an existing picture is replaced only by a
					// complete copy.
					tempFile = new File(CacheHandler.getCacheDir(StartupActivity.this), Config.startupPicName + ".temp");
					if (!tempFile.exists()) {
						tempFile.createNewFile();
					}
					outStream = new FileOutputStream(tempFile);
					byte buf[] = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					do {
						// 循环读取
						int numread = inStream.read(buf);
						if (numread == -1) {
							break;
						}
						outStream.write(buf, 0, numread);

					} while (true);
					outStream.flush();
					isFinish = true;
				} catch (Exception e) {
					// Any failure, such as a bad URL, a network error or an I/O error, leaves
					// isFinish false and the temp file unrenamed.
					isFinish = false;
				} finally {
					// Both streams are closed on every path; errors while closing are ignored.
					try {
						if (outStream != null) {
							outStream.close();
						}
						if (inStream != null) {
							inStream.close();
						}
					} catch (IOException e) {
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (isFinish) {
					// Runs on the UI thread and moves the finished temp file onto the final cache
					// name.
					tempFile.renameTo(new File(CacheHandler.getCacheDir(StartupActivity.this), Config.startupPicName));
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}
}
