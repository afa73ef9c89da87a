package com.prinorel.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinorel.model.DownloadItem;
import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.Seldarel;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppDownloadManager
		implements DownloadQueueListener
{

	private static AppDownloadManager sInstance;

	private final Context			context;
	private List<DownloadItem>		downloadItems;
	private List<DownloadUrlTask>	runningTasks;
	private List<DownloadProgressListener>	listeners;

	public enum ConnectionState { Online, OnlineButDisabled, Offline };


	/**
	 * public init method
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		sInstance = new AppDownloadManager(context);
	}

	/**
	 * get static instance of DownloadManager
	 * 
	 * @return
	 */
	public static AppDownloadManager getInstance()
	{
		return sInstance;
	}

	/**
	 * constructor
	 * 
	 * @param context
	 */
	private AppDownloadManager(Context context) {
		this.context = context;
		loadDownloadItems();
	}

	/**
	 * restores downloaded items from shared prefs
	 */
	private void loadDownloadItems() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (preferences.contains("com.prinorel.download.AppDownloadManager.downloadItems")) {
			String downloadJson = preferences.getString("com.prinorel.download.AppDownloadManager.downloadItems", "");
			Gson gson = new Gson();
			Type type = new TypeToken<List<DownloadItem>>() {
			}.getType();
			// Items are restored in the order they were saved; saving right after the loop
			// persists any status changed by checkForAbortedDownloads.
			downloadItems = gson.fromJson(downloadJson, type);

			/** fix for items that have 'in progress' or 'waiting' on startup */
			for (DownloadItem downloadItem : downloadItems) {
				downloadItem.checkForAbortedDownloads();
			}
			// Runs only when the key exists; a first start with no key begins with an empty list
			// and writes nothing.
			saveDownloadItems();
		} else {
			downloadItems = new ArrayList<>();
		}
		runningTasks = new ArrayList<>();
		listeners = new ArrayList<>();
	}

	/**
	 * persists download items' list to shared prefs
	 */
	private void saveDownloadItems() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String downloadsJSON = gson.toJson(downloadItems);
		prefs.edit().putString("com.prinorel.download.AppDownloadManager.downloadItems", downloadsJSON).apply();
	}

	/**
	 * called from within the DownloadUrlTask
	 */
	@Override
	public void onStatusChanged(DownloadItem item) {
		// not needed here
	}

	/**
	 * called from within the DownloadUrlTask
	 * @param item the item in progress
	 */
	@Override
	public void onProgress(DownloadItem item) {
		for (DownloadProgressListener listener : listeners) {
			listener.onDownloadProgress(getTotalProgress());
			listener.onDownloadChanged(item);
		}
	}

	/**
	 * called from within download task
	 * informs listeners about progress
	 */
	@Override
	public void onTaskFinished(DownloadUrlTask task) {
		DownloadItem item = task.getDownloadItem();

		// remove the finished task from the task manager
		runningTasks.remove(task);
		
		if (item.getShouldRestart()) {
			// the download has to start over, so restart it now
			item.setShouldRestart(false);
			executeDownload(item);
		} else {
			// the download has ended, so notify the listeners
			for (DownloadProgressListener listener : listeners) {

				// Checked per listener after the task was removed, so the last task to finish
				// reports onDownloadFinished instead of progress.
				if (runningTasks.size() > 0) {
					listener.onDownloadProgress(getTotalProgress());
					listener.onDownloadChanged(item);
				} else {
					listener.onDownloadFinished();
					listener.onDownloadChanged(item);
				}
			}
		}
		saveDownloadItems();
	}

	/**
	 * add a listener for download-progress-updates
	 * @param listener
	 */
	public void addListener(DownloadProgressListener listener) {
		saveDownloadItems();
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * delete a given download
	 * @param item
	 */
	public void deleteDownload(DownloadItem item) {
		// The task is cancelled first so it stops writing before the file is deleted; a failed
		// delete is ignored and the item is still removed.
		cancelTask(item);
		
		String path = getFilePath(item);
		downloadItems.remove(item);

		if (path != null) {
			try {
				File file = new File(path);
				file.delete();
			} catch (Exception e) {
				// failed to delete the file
			}
		}
		saveDownloadItems();
	}

	/**
	 * creates a new DL-item, but does NOT start downloading it
	 * if an item for the seldarel already exists, then it simply returns it
	 * 
	 * @param seldarel
	 * @param recordDownload
	 * @return
	 */
	public DownloadItem createDownloadItem(Seldarel seldarel, RecordDownload recordDownload) {

		// Matches on the item id against the seldarel id, so at most one item is created per
		// seldarel; the existing item is returned even if recordDownload differs.
		for (DownloadItem item : downloadItems) {
			if (item.getId() == seldarel.getId()) {
				return item;
			}
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		File downloadPath = Environment.getExternalStoragePublicDirectory
				(Environment.DIRECTORY_DOWNLOADS);
		File destinationDir = new File(downloadPath, "SaveTV");

		// The default location is written the first time only; later calls use whatever path is
		// stored, even if it no longer exists, and mkdirs recreates it.
		if (!sharedPrefs.contains("com.prinorel.android.PREF_DOWNLOAD_LOCATION")) {
			sharedPrefs.edit().putString("com.prinorel.android.PREF_DOWNLOAD_LOCATION",
					destinationDir.getAbsolutePath()).apply();
		} else {
			String pathFromPrefs = sharedPrefs.getString("com.prinorel.android.PREF_DOWNLOAD_LOCATION",
					destinationDir.getAbsolutePath());
			destinationDir = new File(pathFromPrefs);
		}
		if (!destinationDir.exists()) {
			destinationDir.mkdirs();
		}

		// Only the last path segment of the server's file name is kept, so directory parts cannot
		// place the file outside destinationDir.
		String fileName = new File(recordDownload.getFileName()).getName();
		String filepath = destinationDir.getAbsolutePath() + File.separator + fileName;

		DownloadItem item = new DownloadItem(seldarel, recordDownload, filepath);
		// The new item is not persisted here; it is saved the next time executeDownload or another
		// saving call runs.
		downloadItems.add(item);
		
		return item;
	}
	
	/**
	 * starts download of a given item
	 * 
	 * @param seldarel
	 * @param recordDownload
	 * @return
	 */
	public DownloadItem startDownload(Seldarel seldarel, RecordDownload recordDownload) {
		DownloadItem item = createDownloadItem(seldarel, recordDownload);
		executeDownload(item);
		return item;
	}

	/**
	 * calculates the total progress based on all downloaded files
	 * @return an Integer percentage for total progress
	 */
	public int getTotalProgress() {
		long allBytes = 0;
		long completedBytes = 0;
		for (DownloadItem downloadItem : downloadItems) {
			// Only unfinished items count; when all are complete allBytes stays 0 and the factor
			// of 1 reports 100. Example: 50 of 200 bytes plus 0 of 300 gives 50/500, so 10.
			if (downloadItem.getCompletedBytes() < downloadItem.getTotalBytes()) {
				allBytes += downloadItem.getTotalBytes();
				completedBytes += downloadItem.getCompletedBytes();
			}
		}
		double factor = 1;
		if (allBytes != 0) {
			factor = (double) completedBytes / (double) allBytes;
		}
		return (int) (100 * factor);
	}

	public List<DownloadItem> getDownloadItems() {
		return downloadItems;
	}

	public String getFilePath(DownloadItem item) {
		return item.getDownloadDestPath();
	}

	public ConnectionState getConnectionState() {
		ConnectionState state = ConnectionState.Online;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean onlyWifi = sharedPrefs.getBoolean("com.prinorel.android.PREF_ONLY_WIFI", false);
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isWifi = false;
		boolean isCell = false;
		if (wifiInfo != null && wifiInfo.isConnected()) {
			isWifi = true;
		}
		if (mobileInfo != null && mobileInfo.isConnected()) {
			isCell = true;
		}
		// Wi-Fi always counts as Online; the mobile network is reported as OnlineButDisabled only
		// when the Wi-Fi-only preference is set.
		if (isWifi) {
			state = ConnectionState.Online;
		} else {
			state = ConnectionState.Offline;
		}
		if (!isWifi) {
			if (onlyWifi) {
				if (isCell) {
					return ConnectionState.OnlineButDisabled;
				} else {
					return ConnectionState.Offline;
				}
			} else {
				if (isCell) {
					return ConnectionState.Online;
				} else {
					return ConnectionState.Offline;
				}
			}
		}
		return state;
	}

	/**
	 * checks if a seldarel is downloaded
	 * @param seldarel
	 * @return
	 */
	public boolean isDownloaded(Seldarel seldarel) {
		int id = seldarel.getId();
		for (DownloadItem downloadItem : downloadItems) {
			if (downloadItem.getSeldarel().getId() == id) {
				return true;
			}
		}
		return false;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
				(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager
				.TYPE_MOBILE);
		boolean isWifiAvailable = false;
		if (wifiInfo != null && wifiInfo.isConnected()) {
			isWifiAvailable = true;
		}
		boolean isMobileAvailable = (mobileInfo != null && mobileInfo.isConnected());
		return isWifiAvailable || isMobileAvailable;
	}

	/**
	 * remove a listener for download-progress-updates
	 * @param listener
	 */
	public void removeListener(DownloadProgressListener listener) {
		saveDownloadItems();
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * this method starts the Service and the download task of a given item
	 *
	 * @param item
	 */
	public void executeDownload(DownloadItem item) {
		// Duplicate starts are rejected by item id, while cancelTask below matches by object
		// identity.
		for (DownloadUrlTask runningTask : runningTasks) {
			if (runningTask.getDownloadItem().getId() == item.getId()) {
				// this stops duplicate downloads
				return;
			}
		}
		/* first, we start the DownloadService */
		Intent intent = new Intent(context, DownloadService.class);
		// The service is started before the task so downloading continues while the app is in the
		// background.
		ContextCompat.startForegroundService(context, intent);
		/* download via AsyncTask */
		DownloadUrlTask task = new DownloadUrlTask(item, this);
		runningTasks.add(task);
		// The thread pool executor lets several downloads run in parallel instead of one after
		// another on the serial default.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		saveDownloadItems();
	}

	/**
	 * method to update resume-position
	 * @param seldarelId
	 * @param resumePosition
	 */
	public void updateResumePosition(int seldarelId, int resumePosition) {
		for (DownloadItem item : downloadItems) {
			if (item.getSeldarel().getId() == seldarelId) {
				item.setResumePosition(resumePosition);
				for (DownloadProgressListener listener : listeners) {
					listener.onDownloadChanged(item);
				}
				break;
			}
		}
		saveDownloadItems();
	}

	/**
	 * cancels the running task of a given item
	 * @param item
	 */
	public void cancelTask(DownloadItem item) {
		DownloadUrlTask thisTask = null;
		for (DownloadUrlTask task : runningTasks) {
			if (task.getDownloadItem() == item) {
				thisTask = task;
				break;
			}
		}
		if (thisTask != null) {
			// Removed from the list before cancel, so onCancelled's callback finds nothing left to
			// remove.
			runningTasks.remove(thisTask);
			thisTask.cancel(true);
		}
	}

	/**
	 * gets the DownloadItem for a Seldarel
	 *
	 * @param seldarel
	 * @return item
	 *
	 * @see #isDownloaded(Seldarel)
	 */
	public DownloadItem findDownloadItem(Seldarel seldarel) {
		for (DownloadItem downloadItem : downloadItems) {
			if (downloadItem.getId() == seldarel.getId()) {
				return downloadItem;
			}
		}
		return null;
	}


	/**
	 * asynchronous downloading task
	 */
	public final class DownloadUrlTask extends AsyncTask<Void, Void, Boolean> {

		private boolean failed = false;
		private final DownloadItem downloadItem;
		private final DownloadQueueListener callback;

		public DownloadUrlTask(DownloadItem downloadItem, DownloadQueueListener callback) {
			this.downloadItem = downloadItem;
			this.callback = callback;
		}

		public DownloadItem getDownloadItem() {
			return downloadItem;
		}

		public DownloadQueueListener getCallback() {
			return callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DownloadItem download = getDownloadItem();

			URL url;
			InputStream input = null;
			FileOutputStream output = null;
			boolean resume = false;
			long totalLength; // in bytes

			try {
				url = new URL(download.getRecordDownload().getDownloadUrl());

				OkHttpClient client = new OkHttpClient();
				client.setReadTimeout(30 * 1000, TimeUnit.MILLISECONDS);
				client.setRetryOnConnectionFailure(false);
				/* 1. if canceled, let's get outta there quick! */
				if (isCancelled()) {
					return false;
				}

				Request request;
				File dest = new File(download.getDownloadDestPath());
				if (dest.exists()) {
					download.setCompletedBytes(dest.length());
					publishProgressUpdate();
					// The Range start is the current file length, so an existing file is taken as
					// a valid prefix of the same content; a 206 reply is then appended to it.
					request = new Request.Builder()
							.url(url)
							.addHeader("Range", "bytes=" + dest.length() + "-")
							.build();
					resume = true;
				} else {
					download.setCompletedBytes(0);
					publishProgressUpdate();
					request = new Request.Builder()
							.url(url)
							.build();
					resume = false;
				}
				/* 2. if canceled, let's proceed quickly! */
				if (isCancelled()) {
					return false;
				}
				Response response = client.newCall(request).execute();
				// Taken at once, so the finally block closes the reply on every path.
				input = response.body().byteStream();
				int responseCode = response.code();
				resume = responseCode == HttpURLConnection.HTTP_PARTIAL;
				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
					/* 3. if canceled, let's not even start setting headers */
					if (isCancelled()) {
						return false;
					}
					// Read from the Content-Length header (-1 without one) before the resume check,
					// so on a ranged 206 reply this is only the remaining byte count; that is why
					// totalBytes is set only on a fresh download or a whole-file 200 reply.
					totalLength = response.body().contentLength();

					String eTag = response.headers().get("Etag");
					// Only a 206 continuing a partial file is checked. An empty stored ETag means
					// none was recorded yet, so the first reply is always accepted. A different
					// ETag means the partial file belongs to other content, so it is deleted and
					// the item is flagged to restart from zero.
					if (resume && !download.geteTag().isEmpty() && !download.geteTag().equals(eTag)) {
						download.setDownloadStatus(DownloadManager.STATUS_FAILED);
						download.setCompletedBytes(0);
						// The restart happens in onTaskFinished(DownloadUrlTask) after this task
						// ends, which clears the flag and calls executeDownload again; the item
						// must be out of runningTasks by then or the duplicate check would block
						// it.
						download.setShouldRestart(true);
						failed = true;
						if (dest.exists()) {
							dest.delete();
						}
						return false;
					}
					download.seteTag(eTag);

					if (!resume) {
						download.setTotalBytes(totalLength);
						download.setCompletedBytes(0);
					}
					setStatusAndNotify(DownloadManager.STATUS_RUNNING);

					/* 4. if canceled, let's not even open the file */
					if (isCancelled()) {
						return false;
					}

					String downloadDestPath = download.getDownloadDestPath();
					if (resume) {
						/* append to file */
						output = new FileOutputStream(downloadDestPath, true);
					} else {
						/* overwrite existing file */
						output = new FileOutputStream(downloadDestPath);
					}

					/* 5. if canceled, let's not even start reading the data */
					if (isCancelled()) {
						return false;
					}

					byte[] data = new byte[4096];
					int total = 0;
					int count = 0;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
						download.setCompletedBytes(download.getCompletedBytes() + count);
						// report progress on every 200th chunk
						if (total % 200 == 0) {
							publishProgressUpdate();
						}
						total++;
						if (isCancelled()) {
							return false;
						}
					}
				} else {
					System.out.println("No file to download." +
							" Server replied HTTP code: " + responseCode);
					failed = true;
					setStatusAndNotify(DownloadManager.STATUS_FAILED);
				}
			} catch (MalformedURLException e) {
				if (!isCancelled()) {
					failed = true;
					setStatusAndNotify(DownloadManager.STATUS_FAILED);
					Log.e("DownloadURLTask", "Could not start download", e);
				}
			} catch (SocketTimeoutException e) {
				if (!isCancelled()) {
					failed = true;
					setStatusAndNotify(DownloadManager.STATUS_PAUSED);
					Log.e("DownloadURLTask", "Could not start download", e);
				}
			} catch (IOException e) {
				if (!isCancelled()) {
					failed = true;
					setStatusAndNotify(DownloadManager.STATUS_FAILED);
					Log.e("DownloadURLTask", "Could not start download", e);
				}
			} finally {
				// Runs on every path that is neither cancelled nor flagged failed; a non-2xx reply
				// and a changed ETag set failed, so they skip status 8 and the duration lookup.
				if (!isCancelled() && !failed) {
					MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
					metadataRetriever.setDataSource(context, Uri.parse(download.getDownloadDestPath()));
					// Duration metadata is in milliseconds; dividing by 1000 stores whole seconds,
					// e.g. 5400500 ms becomes 5400.
					download.setTotalDuration(Long.parseLong(metadataRetriever.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
					try {
						metadataRetriever.release();
					} catch (IOException e) {
						Log.e("DownloadURLTask", "Could not release metadata retriever", e);
					}

					setStatusAndNotify(DownloadManager.STATUS_SUCCESSFUL);
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						Log.e("DownloadURLTask", "Could not close stream", e);
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						Log.e("DownloadURLTask", "Could not close stream", e);
					}
				}

				// Returning from finally overrides the earlier return value, so a cancelled task
				// always yields false.
				if (isCancelled()) {
					return false; // so long!
				}
			}

			return true;
		}

		private void setStatusAndNotify(int status) {
			getDownloadItem().setDownloadStatus(status);
			publishProgressUpdate();
			// onStatusChanged does nothing in AppDownloadManager, so the progress notice comes from
			// publishProgressUpdate.
			getCallback().onStatusChanged(getDownloadItem());
		}

		/** override these funcs to make a callback */
		@Override
		protected void onPostExecute(Boolean result) {
			finishDownload(result);
		}
		protected void finishDownload(Boolean result) {
			super.onPostExecute(result);
			getCallback().onProgress(getDownloadItem());
			getCallback().onTaskFinished(this);
		}
		/** callback for cancelling */
		@Override
		protected void onCancelled() {
			Log.e("DownloadURLTask","canceled");
			super.onCancelled();
			DownloadItem item = getDownloadItem();

			File partFile = new File(item.getDownloadDestPath());
			if (partFile.exists()) {
				// Records how far the partial file got so a later start can resume from that
				// length.
				item.setCompletedBytes(partFile.length());
			}
			setStatusAndNotify(DownloadManager.STATUS_PAUSED);
			// Goes through the same end handling as a normal finish, but with status 4 instead of
			// a completion status.
			getCallback().onTaskFinished(this);
		}

		/** another async callback */
		protected void onProgressUpdate(Void... values) {
			reportProgress(values);
		}
		private void publishProgressUpdate() {
			publishProgress();
		}
		protected void reportProgress(Void... values) {
			getCallback().onProgress(getDownloadItem());
		}

	}

}
