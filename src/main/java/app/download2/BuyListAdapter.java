/*
 * Feeds an ExpandableListView of purchased contents. Each group is a content entry and its
 * children are that entry's downloadable files, all looked up in one Hashtable keyed by strings.
 * Child rows hand their widgets to the DownloadItem, and the static task map, keyed by download
 * id, decides whether a row's button starts or cancels a download. The group's menu button carries
 * "contsNo;popscoreYn;sendGift" in its tag, which the popup listeners split to show entries and to
 * build the detail, delete, report, gift and score requests. A content number matching the
 * activity's auto-download fields expands its group and starts the matching file once.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrora.bigfileappj08.BuyListViewActivity;
import com.renrora.bigfileappj08.PopActivity;
import com.renrora.bigfileappj08.R;

import app.config.AppConfig;
import app.session.ActivityHelper;

import app.util.AppUtil;
import app.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BuyListAdapter extends BaseExpandableListAdapter {

    /**
     * Shared by every adapter instance and read by AppUtil.getFinishMessageId; it stays null until
     * the first adapter is built or getTaskMap is called.
     */
    public static HashMap downloadTasks = null;
		Context context;
		private int childLayoutId;
		private Hashtable groupMap;
		private LayoutInflater inflater;

		/**
		 * @param groupMap 그룹 i 는 "i" (그룹의 첫 항목), 그룹의 항목들은 컨텐츠번호, 그룹 수는 "totalGroupCnt"
		 */
		public BuyListAdapter(Context context, int childLayoutId, Hashtable groupMap) {
			this.context = context;
			this.childLayoutId = childLayoutId;
			this.groupMap = groupMap;
			this.inflater = LayoutInflater.from(context);
			// Makes the shared map exist before any row or the delete menu touches downloadTasks
			// directly.
			getTaskMap();
		}

		/**
		 * 실행 중인 다운로드 작업 (다운로드 id 별)
		 */
		public static HashMap getTaskMap() {
			// Not synchronized; the first call creates the map and later calls return that same
			// instance.
			if (downloadTasks == null) downloadTasks = new HashMap();
			return downloadTasks;
		}

		/**
		 * Precondition: groupMap holds a list under every group's content number; otherwise the
		 * cast yields null and the callers below throw.
		 */
		private ArrayList getChildren(int groupPosition) {
			return (ArrayList) groupMap.get(((DownloadItem) getGroup(groupPosition)).getContsNo());
		}

		@Override
		public int getGroupCount() {
			// The count is stored as a String, so "3" gives three groups read under keys "0", "1"
			// and "2"; a missing key gives zero, and non-numeric text throws
			// NumberFormatException.
			Object count = groupMap.get("totalGroupCnt");
			return count == null ? 0 : Integer.parseInt((String) count);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getChildren(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Groups are keyed by the decimal string of their position, so position 2 reads key
			// "2".
			return groupMap.get("" + groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildren(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups, which hasStableIds reporting false allows.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
			if (view == null) view = inflater.inflate(R.layout.buy_list_group_row, parent, false);
			DownloadItem item = (DownloadItem) getGroup(groupPosition);
			((TextView) view.findViewById(R.id.groupName)).setText(item.getDetailText());
			View menuButton = view.findViewById(R.id.btn_menu);
			// Joined with semicolons, e.g. "123;Y;N"; PopupMenuClickListener reads the fields by
			// index, so the order content number, score flag, gift flag must stay fixed.
			menuButton.setTag(item.getContsNo() + ";" + item.getPopscoreYn() + ";" + item.getSendGift());
			menuButton.setOnClickListener(new PopupMenuClickListener(this, groupPosition));
			// 웹 페이지가 요청한 파일이 있는 그룹은 펼침
			if (item.getContsNo().equals(BuyListViewActivity.autoDownloadContsNo) && !isExpanded) {
				((ExpandableListView) parent).expandGroup(groupPosition);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
			// A recycled view may still be bound to another item; setViews below rebinds it to
			// this one.
			if (view == null) view = inflater.inflate(childLayoutId, parent, false);
			final DownloadItem item = (DownloadItem) getChild(groupPosition, childPosition);
			((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
			ImageView actionButton = (ImageView) view.findViewById(R.id.btn_action);
			// The item keeps this row's widgets so a DownloadTask can draw progress on the row;
			// the item bound most recently to a row holds its widgets.
			item.setViews(actionButton, (TextView) view.findViewById(R.id.txt_percent), (ProgressBar) view.findViewById(R.id.progress_bar),
					(LinearLayout) view.findViewById(R.id.ly_waiting), view.findViewById(R.id.txt_completed));
			view.setTag(item);

			// Running tasks are found by the contsNo_type id, so a task survives scrolling and is
			// reattached to whichever item now shows that file.
			DownloadTask task = (DownloadTask) getTaskMap().get(item.getDownloadId());
			if (task != null) {
				task.setItem(item); // 받는 중인 작업이 이 줄을 갱신
			} else {
				// With no task, the row is reset to idle, since a recycled view may still show
				// another file's progress or completed mark.
				actionButton.setEnabled(true);
				actionButton.setImageResource(R.drawable.btn_download);
				item.getPercentText().setVisibility(View.GONE);
				item.getProgressLayout().setVisibility(View.GONE);
				item.getCompletedView().setVisibility(View.GONE);
				item.getProgressBar().setProgress(0);
			}

			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing first makes the button a toggle: a present task is cancelled and
					// dropped from the map, and an absent one starts a new download. Tapping once
					// starts; tapping again mid-download cancels.
					AsyncTask running = (AsyncTask) getTaskMap().remove(item.getDownloadId());
					if (running != null) {
						running.cancel(true);
					} else {
						startDownload(item);
					}
				}
			});

			// 웹 페이지가 요청한 파일은 바로 받기 시작
			if (item.getContsNo().equals(BuyListViewActivity.autoDownloadContsNo)
					&& item.getFileNo().equals(BuyListViewActivity.autoDownloadFileNo)) {
				// Clearing the content number before starting makes the auto-download fire only
				// once, although getChildView runs on every redraw; the expand check in
				// getGroupView stops matching too.
				BuyListViewActivity.autoDownloadContsNo = null;
				startDownload(item);
			}
			return view;
		}

		private void startDownload(DownloadItem item) {
			// The task gets the item and the shared map; the URL comes from
			// DownloadItem.getDownloadUrl.
			new DownloadTask(context, item, getTaskMap()).execute(item.getDownloadUrl());
		}

		/**
		 * Opens the popup menu for one group, using the adapter and the group position captured
		 * when the group row was bound.
		 */
		class PopupMenuClickListener implements View.OnClickListener {
	
			final int groupPosition;

			final BuyListAdapter adapter;

			PopupMenuClickListener(BuyListAdapter adapter, int groupPosition) {
				this.adapter = adapter;
				this.groupPosition = groupPosition;
			}
	
			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(adapter.context.getApplicationContext(), view);
		
				MenuInflater menuInflater = popup.getMenuInflater();
				menuInflater.inflate(R.menu.popup_menu, popup.getMenu());
				// Each of the first five items gets the clicked button as its action view, which
				// is how onMenuItemClick later recovers the tag; the menu resource must hold at
				// least five items or getItem throws.
				popup.getMenu().getItem(0).setActionView(view);
				popup.getMenu().getItem(1).setActionView(view);
				popup.getMenu().getItem(2).setActionView(view);
				popup.getMenu().getItem(3).setActionView(view);
				popup.getMenu().getItem(4).setActionView(view);
	
				for (int i = 0; i < popup.getMenu().size(); i++) {
					MenuItem menuItem = popup.getMenu().getItem(i);
					// Every title is rewritten at 70 percent size and in bold.
					SpannableString styledString = new SpannableString(popup.getMenu().getItem(i).getTitle().toString());
					styledString.setSpan(new RelativeSizeSpan(0.7f), 0, styledString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 크기
					styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, styledString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 스타일
					menuItem.setTitle(styledString);
				}

				String tag = view.getTag().toString();
				// A limit of -1 keeps trailing empty fields, so "123;Y;" still yields three values
				// and values[2] exists.
				String[] values = tag.split(";", -1);

				Log.v("URL", "평가"+values[1]);
				// Item 1 shows only when the score flag is exactly "Y"; a null flag was joined as
				// the text "null" and hides it.
				if(values[1].equals("Y")) {
					popup.getMenu().getItem(1).setVisible(true);
				}
				else {
					popup.getMenu().getItem(1).setVisible(false);
				}
				Log.v("URL", "선물:"+ values[2]);
				// Item 2 follows the gift flag in the same way.
				if(values[2].equals("Y")) {
					popup.getMenu().getItem(2).setVisible(true);
				}
				else {
					popup.getMenu().getItem(2).setVisible(false);
				}

				popup.setOnMenuItemClickListener(new PopupMenuItemListener(this));
				popup.show();
			}
	
			class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
				final PopupMenuClickListener listener;
				
				PopupMenuItemListener(PopupMenuClickListener listener) {
					this.listener = listener;
				}
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					String value = item.getActionView().getTag().toString();
					// Without a limit, trailing empty fields are dropped; only values[0], the
					// content number, is used here.
					String[] values = value.split(";");
					String co_id = values[0];
					int id = item.getItemId();
					if(id==R.id.details) {
					  AppUtil.openPopup(context, AppConfig.baseUrl+"bm/contents/view.php?co_id="+co_id);
					  return true;
					}
					else if(id==R.id.delete) {
						// Before asking the server to delete, this cancels and forgets every
						// running download in the group. Ids are rebuilt as contsNo_type to match
						// DownloadItem.getDownloadId.
						int len = listener.adapter.getChildrenCount(groupPosition);
						DownloadItem child;
						String taskId;
						for(int i=0; i<len; i++) {
							child = (DownloadItem) listener.adapter.getChild(groupPosition, i);
							taskId = co_id + "_" + child.getType();
							// A key mapped to null skips the cancel but is still removed.
							if(downloadTasks.containsKey(taskId)) {
								if(downloadTasks.get(taskId)!=null) {
									((AsyncTask) downloadTasks.get(taskId)).cancel(true);
								}
								downloadTasks.remove(taskId);
							}
						}
						String url = AppConfig.baseUrl + "bm/svc/deleteDownloadFile.php?mno=@MNO&co_id=@CO_ID";
						// replaceAll fills the placeholders, and its replacement text gives "$"
						// and "\" special meaning.
						String param_url = url.replaceAll("@MNO", ActivityHelper.user.getMemberNo()).replaceAll("@CO_ID", co_id);
						// The delete request is sent by loading the URL in the activity's hidden
						// WebView, not through HttpRequestThread.
						BuyListViewActivity.hiddenWebView.loadUrl(param_url);
						return true;
					}
					else if(id ==R.id.singo) {
						// The report, gift and score entries open PopActivity with a configured
						// URL plus the content number; any exception from starting it is swallowed
						// and the click still counts as handled.
						try {
						  Intent intent = new Intent(context, PopActivity.class);
			    		intent.putExtra("sUrl", AppConfig.singoUrl+co_id);
			    		context.startActivity(intent);
	          } catch(Exception e){}
						return true;
					}
					else if(id ==R.id.sunmul) {
						try {
      		  Intent intent = new Intent(context, PopActivity.class);
      		  Log.v("sns", co_id);
      			intent.putExtra("sUrl", AppConfig.sunmulUrl+co_id);
      			context.startActivity(intent);
          	} catch(Exception e){}
						return true;
					}
					else if(id ==R.id.score) {
						try {
      		  Intent intent = new Intent(context, PopActivity.class);
      			intent.putExtra("sUrl", AppConfig.scoreUrl+co_id);
      			context.startActivity(intent);
          	} catch(Exception e){}
						return true;
					}

					return onMenuItemClick(item);
				}	
			}
		}
}
