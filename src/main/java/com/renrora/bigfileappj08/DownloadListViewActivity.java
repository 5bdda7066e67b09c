/*
 * Lists the files in AppConfig.downloadDir, newest first, and lets the user open one in a viewer,
 * delete it, or make an mp3 the default ringtone. FileLoadTask reads and sorts the directory on a
 * pool thread into the files field. refreshList then rebuilds the adapter's items from it on the
 * UI thread, so every reload goes through that pair. A long press stores the chosen name before
 * the context menu acts on it. Dialogs use DownloadActivity.instance as their context.
 */
package com.renrora.bigfileappj08;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.download2.DownloadItem;
import app.download2.DownloadListViewAdapter;
import app.util.AppUtil;
import app.util.LogUtil;
import app.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DownloadListViewActivity extends Activity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static String logTag = "DownloadListViewActivity";
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList items;
    private DownloadListViewAdapter adapter;
    /**
     * Written on the pool thread by loadFileList and read on the UI thread in refreshList. It is
     * null when the directory can't be listed.
     */
    private File[] files;
    /**
     * Set by onItemLongClick and read by the context menu actions that follow that press.
     */
    private String selectedFileName;
    /**
     * Static handle returned by getInstance so other screens can call reloadFiles.
     */
    private static DownloadListViewActivity instance;

    /**
     * Runs loadFileList off the UI thread. The progress bar is shown before it starts and hidden
     * after the list is rebuilt. The string argument is not used.
     */
    private class FileLoadTask extends
            AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... dir) {
            return loadFilesInBackground(dir);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onProgressValues(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFileListLoaded(result);
        }
    }

    private Void loadFilesInBackground(String[] dir) {
        loadFileList();
        return null;
    }

    private void onFileListLoaded(Void result) {
        refreshList();
        progressBar.setVisibility(View.GONE);
    }

    protected void onProgressValues(Integer... progress) {
    }

    private void loadFileList() {
        // listFiles returns null when the path is not a readable directory; the sort is then
        // skipped and refreshList treats it as no files.
        files = new File(AppConfig.downloadDir).listFiles();
        if (files != null) {
            Arrays.sort(files, new FileDateComparator());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so getInstance returns this activity as soon as it is
        // being created.
        instance = this;
        super.onCreate(savedInstanceState);
        LogUtil.debug(logTag, "onCreate");
        setContentView(R.layout.download_list_view);
        listView = (ListView) findViewById(R.id.custom_download_list);
        emptyView = (TextView) findViewById(R.id.empty);
        items = new ArrayList();
        adapter = new DownloadListViewAdapter(this,
                R.layout.download_child_row, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Registering the list lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        progressBar = (ProgressBar) findViewById(R.id.progress_small);
        // The first load starts as soon as the views are bound. THREAD_POOL_EXECUTOR lets it run
        // alongside other AsyncTasks instead of queuing behind them on the serial default.
        new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "");

    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
	public static DownloadListViewActivity getInstance(){
		return instance;
	}
    /**
     * Sets autoDownload right away, while the background load may still be running.
     */
    public void reloadFiles(){
    	new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "");
    	BuyListViewActivity.autoDownload = true;
    }

    private void refreshList() {
        items.clear();
        try {
            // A null array counts as zero files. That shows the empty view instead of the list and
            // returns before the adapter is notified.
            int filesLength = this.files == null ? 0 : this.files.length;
            if (filesLength == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Each item carries only the file name; the directory is joined back on when a file is
            // opened, deleted or copied.
            for (int i = 0; i < filesLength; i++) {
                File file = this.files[i];
                DownloadItem item = new DownloadItem();
                item.setTitle(file.getName());
                items.add(item);
            }

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns to the web tab, restoring StartActivity's last URL when it is not empty,
        // and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
           if ( !StartActivity.lastUrl.equals("")) {
                BaseWebActivity.changeUrl(StartActivity.lastUrl);
            }
            StartActivity.selectTab(0);

            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key asks for confirmation before finishing this activity, with the tab host
            // as the dialog's context.
            final DownloadListViewActivity that = this;
            AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(
                    DownloadActivity.instance);
            dialogBuilder2
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("알림")
                    .setMessage(AppUtil.getFinishMessageId())
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    that.finish();


                                }
                            })
                    .setNegativeButton("No", null).show();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids 1 (delete) and 2 (set as ringtone) are the ones onContextItemSelected switches
        // on.
        menu.add(0, 1, 0, "삭제");
        menu.add(0, 2, 0, "벨소리 지정");

        // Each title is wrapped in a span that draws it at 80% of the normal text size.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString ss = new SpannableString(menu.getItem(i).getTitle()
                    .toString());
            int start = 0;
            int end = ss.length();

            ss.setSpan(new RelativeSizeSpan(0.80f), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            item.setTitle(ss);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        // Ids other than 1 and 2 return false so the selection is left for other handlers.
        switch (item.getItemId()) {
            case 1: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        DownloadActivity.instance)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("알림")
                        .setMessage("삭제하시겠습니까?")
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The path is downloadDir joined directly to the name, so
                                        // downloadDir must end with a separator. The list is then
                                        // reloaded so the deleted file disappears, and
                                        // autoDownload is set.
                                        AppUtil.deleteFileAndScan(
                                                DownloadActivity.instance,
                                                AppConfig.downloadDir
                                                        + selectedFileName);
                                        new FileLoadTask()
                                                .executeOnExecutor(
                                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                                        "");
                                        BuyListViewActivity.autoDownload = true;
                                    }
                                }).setNegativeButton("취소", null);

                dialog.show();
                break;
            }
            case 2: {
                // get file extension
                int extPos = selectedFileName.lastIndexOf(".");
                // For "Song.MP3", extPos is 4, ext is "mp3" and the title is "song". Lower-casing
                // lets MP3 in any case pass the check below.
                String ext = selectedFileName.substring(extPos + 1,
                        selectedFileName.length()).toLowerCase();
                String music = selectedFileName.substring(0,
                        (selectedFileName.length() - ext.length() - 1))
                        .toLowerCase();
                if (ext.equals("mp3")) {
                    File root = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

                    // The file is first copied into the public Ringtones directory, and the
                    // MediaStore entry is made for that copy.
                    AppUtil.copyFile(AppConfig.downloadDir
                            + this.selectedFileName, root + "/"
                            + this.selectedFileName);
                    File sdCardFile = new File(root, selectedFileName);
                    // content values
                    ContentValues values = new ContentValues();
                    // The entry is flagged as a ringtone only, not as notification, alarm or
                    // music.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME,
                            sdCardFile.getName());
                    values.put(MediaStore.MediaColumns.TITLE, music);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                    values.put(MediaStore.Audio.Media.ARTIST, "cssounds ");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // create uri
                    Uri uri = MediaStore.Audio.Media
                            .getContentUriForPath(sdCardFile.getAbsolutePath());
                    // insert returns the URI of the new row. That URI is passed with the copy to
                    // AppUtil.copyToUri and then set as the default ringtone.
                    Uri newUri = DownloadListViewActivity.this
                            .getContentResolver().insert(uri, values);
                    AppUtil.copyToUri(this, sdCardFile, newUri);

                    // set as default
                    RingtoneManager.setActualDefaultRingtoneUri(
                            DownloadActivity.instance,
                            RingtoneManager.TYPE_RINGTONE, newUri);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            DownloadActivity.instance)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("알림")
                            .setMessage("벨소리로 지정되었습니다..")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface pDialog, int i) {
                                        }
                                    });
                    dialog.show();

                } else {
                    // Any other extension only gets a notice that ringtones must be mp3.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            DownloadActivity.instance)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("알림")
                            .setMessage("벨소리는 mp3만 가능합니다.")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface pDialog, int i) {
                                        }
                                    });
                    dialog.show();
                }

                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView av, View vw, int position, long id) {

        // Positions index straight into items because the adapter displays that same list.
        DownloadItem item = (DownloadItem) items.get(position);
        String name = item.getTitle();

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With no dot, extPos is -1 and ext becomes the whole lower-cased name.
        int extPos = name.lastIndexOf(".");
        String ext = name.substring(extPos + 1, name.length()).toLowerCase();

        File file = new File(AppConfig.downloadDir + name);

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                ext);
        if (ext.equals("mp4")) {
            mimeType = "video/*";
        }


        // The file is exposed through FileProvider under the authority packageName + ".provider".
        // The read-permission flag set above lets the viewer open that content URI.
        intent.setDataAndType(
                FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", file),
                mimeType);

        // When no app can view the type, the tap only logs and nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("YourLogTag", "Couldn't find activity to view mimetype: video/*");
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView pAdapter, View pView,
                                   int pPosition, long pId) {
        DownloadItem item = (DownloadItem) items.get(pPosition);
        selectedFileName = item.getTitle();

        // Returning false leaves the long press unconsumed, so the registered context menu still
        // opens after the name is stored.
        return false;
    }

    // Newest files first
    public class FileDateComparator implements Comparator {
        /**
         * Compares right to left so the later lastModified comes first; with times 200 and 100,
         * the 200 file sorts ahead.
         */
        public int compareByDate(File pLeft, File pRight) {
            return Long.compare(pRight.lastModified(), pLeft.lastModified());

        }

        @Override
        public int compare(Object pLeft, Object pRight) {
            // Raw Comparator entry point used by Arrays.sort; every element is a File from
            // listFiles.
            return compareByDate((File) pLeft, (File) pRight);
        }
    }
}
