/*
 * Shows settings as groups of rows, each row built from a String[] of title and summary, and ticks
 * the three checkboxes of group 0 from stored preferences. Rows are inflated fresh on every call,
 * and groups are force-expanded and disabled when drawn, so the list always appears fully open.
 * Checkbox states are only read here; the only value written is "def" for the push row.
 */
package app.download2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrora.bigfileappj08.R;

import app.session.ActivityHelper;

import java.util.HashMap;

public class SettingsExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private String[] groups;
	private String[][][] children;
	private int layoutId;
	private LayoutInflater inflater;
	private HashMap childStates = new HashMap();
	SharedPreferences prefs;
	
	public SettingsExpandableAdapter(Context context, int layoutId, String[] groups, String[][][] children) {
		this.context = context;
		this.layoutId = layoutId;
		this.groups = groups;
		this.children = children;
		// The context must be an Activity, or the cast throws ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
	@Override
	public String[] getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		// Always inflates a new row and ignores the recycled view, so state from an earlier bind
		// cannot carry over.
		view = inflater.inflate(layoutId, parent, false);
		String[] data = getChild(groupPosition, childPosition);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(data[0]);
		TextView tvSummary = (TextView) view.findViewById(R.id.summary);
		// An empty summary hides its TextView; since rows are never reused, it never has to be
		// shown again. Each data array needs at least two entries.
		if ("".equals(data[1])) {
			tvSummary.setVisibility(View.GONE);
		}
		else {
			tvSummary.setText(data[1]);
		}

		LinearLayout subLayout = (LinearLayout) view.findViewById(R.id.checkbox);
		// Position (0,0) shows "download3G" and (0,1) shows "live3G", both false by default; the
		// checkbox is the first child of the R.id.checkbox layout.
		if ((groupPosition == 0) && (childPosition == 0)) {
		  
	    Log.v("SET","down setting2");
		  
			CheckBox checkbox = (CheckBox) subLayout.getChildAt(0);
			checkbox.setChecked(ActivityHelper.prefs.getBoolean("download3G", false));
		}
		else if ((groupPosition == 0) && (childPosition == 1)) {
		  
      Log.v("SET","live setting2");
		  
			CheckBox checkbox = (CheckBox) subLayout.getChildAt(0);
			checkbox.setChecked(ActivityHelper.prefs.getBoolean("live3G", false));
		}
		else if ((groupPosition == 0) && (childPosition == 2)) {
		  
		  Log.v("SET","push setting2");
      
      // When the user's push default is -1, "def" is set to 1 and the box is ticked without
      // reading "fcm"; otherwise "fcm" decides, defaulting to true. commit writes synchronously on
      // the UI thread.
      if(ActivityHelper.user.getPushDefault() == -1) {
        SharedPreferences netPrefs = ActivityHelper.prefs;
        SharedPreferences.Editor netEditor = netPrefs.edit();
        netEditor.putInt("def", 1);
        netEditor.commit();
        CheckBox checkbox = (CheckBox) subLayout.getChildAt(0);
        checkbox.setChecked(true);
      }
      else {
			  CheckBox checkbox = (CheckBox) subLayout.getChildAt(0);
  			checkbox.setChecked(ActivityHelper.prefs.getBoolean("fcm", true));
      }
		}
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// children is indexed [group][child][field], so children[0][2] is the {title, summary}
		// pair of the push row.
		return children[groupPosition].length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		try {
			// The catch turns a null groups array into zero groups.
			return groups.length;
		}catch(Exception e) {
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
  public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
    // Inflated without a parent, so the layout params of the XML root are not applied.
    view = inflater.inflate(R.layout.setting_group_row, null);
    TextView tvGroup = (TextView) view.findViewById(R.id.groupName);
    tvGroup.setText(getGroup(groupPosition));
    ExpandableListView expView = (ExpandableListView)parent;
    // Expanding on every draw keeps each group open, and any collapse is undone at the next
    // redraw; the disabled view ignores taps.
    expView.expandGroup(groupPosition);
    view.setClickable(false);
    view.setEnabled(false);
    return view;
  }

	@Override
	public boolean hasStableIds() {
		// Ids are positions in fixed arrays, stable as long as the arrays do not change.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
