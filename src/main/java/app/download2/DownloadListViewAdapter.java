/*
 * Lists downloaded files by title, each row with a delete button that asks for confirmation,
 * removes the file from the download directory and reloads the list. Rows are recycled through a
 * RowViewHolder kept in the view tag; the button's tag holds the title, which is also the file
 * name.
 */
package app.download2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrora.bigfileappj08.DownloadActivity;
import com.renrora.bigfileappj08.DownloadListViewActivity;
import com.renrora.bigfileappj08.R;

import app.config.AppConfig;
import app.common.RowViewHolder;

import app.util.AppUtil;

import java.util.ArrayList;

public class DownloadListViewAdapter extends ArrayAdapter {
	private String selectedTag;
	private Context context;
	private int layoutId;
	private ArrayList items;
	private LayoutInflater inflater;

	public DownloadListViewAdapter(Context context, int layoutId, ArrayList items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Counts the backing list the adapter was built with.
		return this.items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DownloadItem item = (DownloadItem) items.get(position);
		
		RowViewHolder holder;
		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);
			// The holder is built once per inflated view with the position of that first bind;
			// reused views keep their original holder.
			holder = new RowViewHolder(context, view, -1, position);
			view.setTag(holder);
		}
		else {
			holder = (RowViewHolder) view.getTag();
		}

		TextView titleView = holder.getTitleView();
		titleView.setText(item.getTitle());
		ImageView deleteButton = (ImageView) view.findViewById(R.id.btndel);
		deleteButton.setTag(item.getTitle());
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tapped title goes into a field shared by all rows, so the dialog's OK acts
				// on whichever title was tapped last.
				selectedTag = (String) v.getTag();
				new AlertDialog.Builder(DownloadActivity.instance)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("알림")
				.setMessage("삭제하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Deletes downloadDir plus the title, broadcasts a rescan and has the list
						// activity reload; the dialog and the broadcast use
						// DownloadActivity.instance, not this adapter's context.
						AppUtil.deleteFileAndScan(DownloadActivity.instance, AppConfig.downloadDir+selectedTag);
						DownloadListViewActivity.getInstance().reloadFiles();
					}
				})
				.setNegativeButton("취소", null)
				.show();

			}

		});

		return view;
	}

}
