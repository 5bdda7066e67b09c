/*
 * Downloads one file for a DownloadItem as an AsyncTask, resuming from the bytes already on disk
 * through an HTTP Range request and writing them into a RandomAccessFile. onPreExecute picks the
 * path, registers the task in the shared tasks map under the item's downloadId and opens the file.
 * doInBackground streams the data and publishes whole percents. onPostExecute renames a finished
 * file, may register it as the ringtone, asks the media scanner to index it and reloads the
 * purchase list. The state field tracks the row's look: -1 new, 0 disabled, 1 downloading, 2
 * finished.
 */
package app.download;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrora.bigfileappj08.BuyListViewActivity;
import com.renrora.bigfileappj08.DownloadActivity;
import com.renrora.bigfileappj08.R;

import app.util.AppUtil;
import app.util.LogUtil;

import app.config.AppConfig;
import app.download2.DownloadItem;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadTask extends AsyncTask<String, Integer, Void> {

	String tag = "DownloadTask";
	private String saveDir;
	boolean failed;

	private InputStream inputStream;
	private RandomAccessFile outputFile;

	String filePath;
	int state;

	/**
	 * totalBytes comes from item.getSize() and downloadedBytes from the existing file length. Both
	 * are set in onPreExecute and read later by the background loop and by finishDownload.
	 */
	private long totalBytes; // 총 사이즈
	private long downloadedBytes; // 받은 사이즈
	Context context;

	ImageView actionButton;
	TextView percentText;
	ProgressBar progressBar;
	LinearLayout progressLayout;

	DownloadItem item;
	String downloadId;
	HashMap tasks;
	boolean networkError;

	public DownloadTask(Context context, DownloadItem item, HashMap tasks) {

		LogUtil.debug("DownloadTask", "DownloadTask");
		this.context = context;
		this.item = item;
		this.tasks = tasks;

		this.progressBar = item.getProgressBar();
		this.percentText = item.getPercentText();
		this.actionButton = item.getActionButton();
		this.progressLayout = item.getProgressLayout();

		downloadId = item.getDownloadId();
		failed = false;
		networkError = false;
		state = -1;

		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		if (!dir.exists())
			dir.mkdirs();

		// The trailing slash lets onPreExecute build ringtone paths by appending the file name.
		this.saveDir = dir.toString() + "/";

		Log.d("DOWN", "DownPosition" + downloadId);

	}



	/**
	 * Adds the saved file to MediaStore as a ringtone with fixed title and artist (the store takes
	 * the file's bytes), then makes it the default ringtone.
	 */
	private void registerRingtone(String filename) {
		File file = new File(saveDir, filename);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.TITLE, "Sample Tone");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, "Sample Artist ");

		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		Uri newUri = context.getContentResolver().insert(uri, values);
		AppUtil.copyToUri(context, file, newUri);
		RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE,newUri);

	}

	private void showDownloading() {
		LogUtil.debug(tag, "showDownloading");
		state = 1;
		item.getActionButton().setEnabled(true);
		item.getActionButton().setImageResource(R.drawable.btn_pause);
		item.getPercentText().setVisibility(View.VISIBLE);
		item.getProgressLayout().setVisibility(View.GONE);

	}

	private void showFinished() {
		LogUtil.debug(tag, "showFinish");
		state = 2;
		item.getActionButton().setImageResource(R.drawable.btn_download);
		item.getPercentText().setVisibility(View.VISIBLE);
		item.getProgressLayout().setVisibility(View.GONE);

	}

	private void showDisabled() {
		state = 0;
		item.getActionButton().setEnabled(false);
		item.getActionButton().setImageResource(R.drawable.btn_download_disable);
		item.getPercentText().setVisibility(View.GONE);
		item.getProgressLayout().setVisibility(View.VISIBLE);

	}

	protected Void downloadFile(String... urls) {
		try {
			// A file whose length already equals the expected size is not fetched again. Throwing
			// lands in the catch so failed is set, and finishDownload tells this case apart by
			// repeating the same size test.
			if (totalBytes > 0 && downloadedBytes == totalBytes) {
				throw new Exception();
			} else {
				URL url = new URL(urls[0]);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				// 이미 받은 위치부터 이어받기
				connection.setRequestProperty("Range", "bytes="
						+ String.valueOf(downloadedBytes) + "-");
				connection.setConnectTimeout(60 * 1000);
				connection.setReadTimeout(60 * 1000);
				connection.connect();

				inputStream = connection.getInputStream();
				// Seeking to downloadedBytes lines the written bytes up with the requested range:
				// with 500 bytes on disk the header is "bytes=500-" and writing starts at offset
				// 500.
				outputFile.seek(downloadedBytes);

				byte[] data = new byte[1024];
				int bytesRead = 0;
				// Counting starts at the resume offset so the percentage covers the whole file:
				// with totalBytes 2000 and 500 already saved, a first read of 1024 bytes gives
				// 1524*100/2000 = 76.
				long totalBytesRead = downloadedBytes;
				int progress = 0;
				int cur_per = 0;
				// isCancelled is checked before every read, so cancel(true) stops the loop between
				// chunks.
				while (!isCancelled() && (bytesRead = inputStream.read(data)) != -1) {
					totalBytesRead += bytesRead;

					progress = (int) (totalBytesRead * 100 / totalBytes);
					// Progress is published only when the whole percent rises, so the UI gets at
					// most one update per percent rather than one per 1 KB chunk.
					if (cur_per < progress) {
						publishProgress(progress);
						cur_per = progress;
					}
					outputFile.write(data, 0, bytesRead);

				}
				outputFile.close();
				inputStream.close();
			}
		} catch (Exception e) {
			// Any error ends here, including a connect, read or write error and the
			// already-complete case. Bytes already written stay in the file, so a later run
			// resumes from its length.
			failed = true;
		}
		return null;
	}

	/**
	 * Returns -1 before onPreExecute, 0 while waiting for the first progress, 1 while downloading,
	 * and 2 once finished or cancelled.
	 */
	public int getState() {
		return state;
	}

	protected void finishDownload(Void result) {
		showFinished();
		// The task leaves the shared map whatever the outcome, so a new task can later be started
		// for the same id.
		tasks.remove(downloadId);

		if (failed) {
			AlertDialog ad = null;
			if (networkError) {
				ad = new AlertDialog.Builder(DownloadActivity.instance)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("알림")
						.setMessage("네트워크 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										// 이벤트 처리
										tasks.remove(downloadId);
									}
								}).show();
			} else {
				// This is the same test as at the start of downloadFile, marking a failure that
				// was really an already-finished file. In that case the completed view is shown
				// along with the alert.
				if (totalBytes > 0 && downloadedBytes == totalBytes) {
					item.getCompletedView().setVisibility(View.VISIBLE);

					ad = new AlertDialog.Builder(DownloadActivity.instance)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle("알림").setMessage("이미 다운로드가 완료된 파일입니다.")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 이벤트 처리
											tasks.remove(downloadId);
										}
									}).show();
				} else {
					tasks.remove(downloadId);
				}
			}
		}else {

			// Only a full bar counts as success. A stream that ended before the last percent was
			// published leaves the file under its temporary name.
			if (item.getProgressBar().getMax() == item.getProgressBar().getProgress()) {
				File OriginalFile = new File(filePath);

				// The final name is the temporary path with AppConfig.tempSuffix removed.
				File NewFile = new File(filePath.replace(AppConfig.tempSuffix, ""));
				OriginalFile.renameTo(NewFile);

				if (item.isRingtone()) {
					registerRingtone(NewFile.getName());
				}

				String filePath = this.filePath.replace(AppConfig.tempSuffix, "");
				Log.d("MEDIA", "new" + filePath);
				// Broadcasts a media scan of the renamed path so the media provider indexes the
				// finished file.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://" + filePath)));

				BuyListViewActivity.getInstance().reload();

			}
		}
	}

	protected void updateProgress(Integer... progress) {
		// The first progress value switches the row from its disabled look to the downloading
		// look. Later values only move the bar and update the text.
		if (state == 0) {
			showDownloading();
		}

		item.getProgressBar().setProgress(progress[0]);
		item.getPercentText().setText((progress[0] + "%"));

	}

	@Override
	protected Void doInBackground(String... params) {

		return downloadFile(params);

	}

	public void setItem(DownloadItem item) {

		this.item = item;
	}

	@Override
	protected void onCancelled() {

		try {

			// showFinished runs before the closes so the row is reset even if closing a stream
			// throws.
			showFinished();
			inputStream.close();
			outputFile.close();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onPostExecute(Void result) {
		finishDownload(result);
	}



	@Override
	protected void onPreExecute() {
		// Ringtones are saved under saveDir, the public ringtones directory, where
		// registerRingtone looks for them. All other files go to AppConfig.downloadDir.
		if (item.isRingtone()) {
			filePath = saveDir + item.getFileName();
		} else {
			filePath = AppConfig.downloadDir + item.getFileName();
		}

		try {
			showDisabled();

			// Only one task runs per downloadId: an earlier task is cancelled and replaced in the
			// map.
			if (tasks.containsKey(downloadId)) {
				((AsyncTask) tasks.get(downloadId)).cancel(true);
			}
			tasks.put(downloadId, this);

			File dir = new File(AppConfig.downloadDir);

			if (dir.exists() == false) {
				dir.mkdirs();

			}

			// Opening in "rw" mode creates a missing file and keeps the bytes of an existing one,
			// so its length becomes the resume offset.
			outputFile = new RandomAccessFile(filePath, "rw");

			downloadedBytes = outputFile.length();
			totalBytes = item.getSize();

		} catch (Exception e) {
			e.printStackTrace();
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute. The alert
			// reports the path and the error message.
			cancel(true);
			new AlertDialog.Builder(DownloadActivity.instance).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("알림")
					.setMessage("파일생성중 장애가 발생했습니다.\n" + filePath + "\n"+e.getMessage())
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							// 이벤트 처리
							tasks.remove(downloadId);

						}
					}).show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

}
