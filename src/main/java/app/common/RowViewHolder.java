/*
 * Keeps a list row's title TextView, found by id once in the constructor and handed out by the
 * getter afterwards.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renrora.bigfileappj08.R;

/**
 * 목록 한 줄의 뷰 보관
 */
public class RowViewHolder {

	private TextView titleView;

	public RowViewHolder(Context context, View view, int type, int position) {
		titleView = (TextView) view.findViewById(R.id.title);
	}

	public TextView getTitleView() {
		return titleView;
	}
}
