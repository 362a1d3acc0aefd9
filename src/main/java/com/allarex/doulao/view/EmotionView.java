/*
 * Builds a face panel in code: a GridView over one shared FaceAdapter, and a bar with three tabs
 * and a send button. The tab field ties the parts together. selectTab sets it and refreshes the
 * grid, and FaceAdapter reads it for the count, items and cells. The grid's click handler reads it
 * to choose between clickGifFace with a GifInfo and setFace with the text from
 * EmotionUtil.formatImage. Nothing is reported until a listener is set.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allarex.doulao.bean.GifInfo;
import com.allarex.doulao.emotions.GifEmotions;
import com.allarex.doulao.utils.EmotionUtil;

import java.util.List;

/**
 * 聊天的表情面板
 * A grid of EmotionUtil's default faces, its emoji, or the GIF faces of GifEmotions, chosen by the
 * tabs under it, and a send button. A face or emoji is handed over as a SpannableString with its
 * image (setFace), a GIF face as its GifInfo (clickGifFace); the send button calls clickSend.
 * It starts hidden; show() and hide() switch it.
 */
public class EmotionView extends LinearLayout {

	private static final int TAB_DEFAULT = 0;
	private static final int TAB_EMOJI = 1;
	private static final int TAB_GIF = 2;

	private OnFaceItemClickListener onFaceItemClickListener;
	private GridView gridView;
	private FaceAdapter faceAdapter;
	/**
	 * There are three tabs, matching the tab names built in init.
	 */
	private TextView[] tabs = new TextView[3];
	/**
	 * The click handler and FaceAdapter read this on every call.
	 */
	private int tab = TAB_DEFAULT;

	public EmotionView(Context context) {
		super(context);
		init(context);
	}

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#F5F5F5"));
		setVisibility(View.GONE);

		gridView = new GridView(context);
		// Faces and emoji use seven columns; selectTab switches to four for GIF faces.
		gridView.setNumColumns(7);
		gridView.setVerticalSpacing(dip(6));
		gridView.setPadding(dip(6), dip(6), dip(6), dip(6));
		gridView.setSelector(android.R.color.transparent);
		faceAdapter = new FaceAdapter();
		gridView.setAdapter(faceAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onFaceItemClickListener == null) {
					return;
				}
				// position indexes the same list that FaceAdapter shows for the current tab.
				if (tab == TAB_GIF) {
					onFaceItemClickListener.clickGifFace(GifEmotions.gifInfos.get(position));
				} else {
					String face = (String) faceAdapter.getItem(position);
					onFaceItemClickListener.setFace(EmotionUtil.formatImage(face, getContext()));
				}
			}
		});
		// The grid is 180 dp high, which is 360 px at density 2.
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, dip(180)));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setBackgroundColor(Color.WHITE);
		String[] names = { "默认", "Emoji", "动画" };
		for (int i = 0; i < names.length; i++) {
			final int index = i;
			tabs[i] = new TextView(context);
			tabs[i].setText(names[i]);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setTextColor(Color.parseColor("#333333"));
			tabs[i].setPadding(dip(16), 0, dip(16), 0);
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
			bar.addView(tabs[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// An empty view with weight 1 takes the spare width and pushes the send button to the
		// right end.
		bar.addView(new View(context), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		TextView send = new TextView(context);
		send.setText("发送");
		send.setGravity(Gravity.CENTER);
		send.setTextColor(Color.WHITE);
		send.setBackgroundColor(Color.parseColor("#3399FF"));
		send.setPadding(dip(20), 0, dip(20), 0);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFaceItemClickListener != null) {
					onFaceItemClickListener.clickSend();
				}
			}
		});
		bar.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dip(40)));

		// This runs last because it touches the tabs, grid and adapter built above.
		selectTab(TAB_DEFAULT);
	}

	private void selectTab(int index) {
		tab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundColor(i == index ? Color.parseColor("#E5E5E5") : Color.WHITE);
		}
		// notifyDataSetChanged makes the grid ask the adapter again, and the adapter now reads the
		// new tab.
		gridView.setNumColumns(index == TAB_GIF ? 4 : 7);
		faceAdapter.notifyDataSetChanged();
	}

	public void setOnFaceItemClickListener(OnFaceItemClickListener onFaceItemClickListener) {
		this.onFaceItemClickListener = onFaceItemClickListener;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The result is truncated to an int, so 6 dp at density 1.5 is 9 px.
	 */
	private int dip(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private class FaceAdapter extends BaseAdapter {

		/**
		 * Returns the emoji list for the emoji tab and the default list for any other tab; it is
		 * only reached outside the GIF tab.
		 */
		private List<String> faces() {
			return tab == TAB_EMOJI ? EmotionUtil.emojiFaceList : EmotionUtil.defaultFaceList;
		}

		@Override
		public int getCount() {
			return tab == TAB_GIF ? GifEmotions.gifInfos.size() : faces().size();
		}

		@Override
		public Object getItem(int position) {
			return tab == TAB_GIF ? GifEmotions.gifInfos.get(position) : faces().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two cell kinds, text for GIF faces and images for the rest, so the grid
			// keeps separate recycled views for each.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return tab == TAB_GIF ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (tab == TAB_GIF) {
				// GIF faces are shown by their name.
				TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#333333"));
				textView.setMinHeight(dip(40));
				textView.setText(((GifInfo) getItem(position)).getName());
				return textView;
			}
			// A convertView of the other kind is not reused; a new view is made instead.
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			// Each face cell is 32 dp high and as wide as its column.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dip(32)));
			String face = (String) getItem(position);
			// The picture resource comes from the face name through EmotionUtil.
			imageView.setImageResource(EmotionUtil.getDrawableFromEmontion(face));
			return imageView;
		}
	}

	/**
	 * 表情面板的回调
	 */
	public interface OnFaceItemClickListener {
		/**
		 * 点了一个表情，face带着表情图片
		 */
		void setFace(SpannableString face);

		/**
		 * 点了一个GIF表情
		 */
		void clickGifFace(GifInfo gifInfo);

		/**
		 * 点了发送
		 */
		void clickSend();
	}
}
