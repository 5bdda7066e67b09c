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
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupMenu;

import com.renrora.bigfileappj08.BuyListViewActivity;
import com.renrora.bigfileappj08.PopActivity;
import com.renrora.bigfileappj08.R;

import app.common.AppConfig;
import app.core.ActivityHelper;

import app.util.AppUtil;

import java.util.HashMap;

public abstract class BuyListAdapter extends BaseExpandableListAdapter {

    public static HashMap downloadTasks = null;
		Context context;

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
				popup.getMenu().getItem(0).setActionView(view);
				popup.getMenu().getItem(1).setActionView(view);
				popup.getMenu().getItem(2).setActionView(view);
				popup.getMenu().getItem(3).setActionView(view);
				popup.getMenu().getItem(4).setActionView(view);
	
				for (int i = 0; i < popup.getMenu().size(); i++) {
					MenuItem menuItem = popup.getMenu().getItem(i);
					SpannableString styledString = new SpannableString(popup.getMenu().getItem(i).getTitle().toString());
					styledString.setSpan(new RelativeSizeSpan(0.7f), 0, styledString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 크기
					styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, styledString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 스타일
					menuItem.setTitle(styledString);
				}

				String tag = view.getTag().toString();
				String[] values = tag.split(";");

				Log.v("URL", "평가"+values[1]);
				if(values[1].equals("Y")) {
					popup.getMenu().getItem(1).setVisible(true);
				}
				else {
					popup.getMenu().getItem(1).setVisible(false);
				}
				Log.v("URL", "선물:"+ values[2]);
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
					String[] values = value.split(";");
					String co_id = values[0];
					int id = item.getItemId();
					if(id==R.id.details) {
					  AppUtil.openPopup(context, AppConfig.baseUrl+"bm/contents/view.php?co_id="+co_id);
					  return true;
					}
					else if(id==R.id.delete) {
						int len = listener.adapter.getChildrenCount(groupPosition);
						DownloadItem child;
						String taskId;
						for(int i=0; i<len; i++) {
							child = (DownloadItem) listener.adapter.getChild(groupPosition, i);
							taskId = co_id + "_" + child.getType();
							if(downloadTasks.containsKey(taskId)) {
								if(downloadTasks.get(taskId)!=null) {
									((AsyncTask) downloadTasks.get(taskId)).cancel(true);
								}
								downloadTasks.remove(taskId);
							}
						}
						String url = AppConfig.baseUrl + "bm/svc/deleteDownloadFile.php?mno=@MNO&co_id=@CO_ID";
						String param_url = url.replaceAll("@MNO", ActivityHelper.userInfo.getMemberNo()).replaceAll("@CO_ID", co_id);
						BuyListViewActivity.hiddenWebView.loadUrl(param_url);
						return true;
					}
					else if(id ==R.id.singo) {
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
