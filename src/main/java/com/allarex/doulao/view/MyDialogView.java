/*
 * Builds a centered popup dialog over an Activity and shows it through a PupupViewManager. The
 * constructor inflates R.layout.mydialog, wires the cancel, sure and background click handlers,
 * hides every part and caches the screen size. setParms then reveals only the parts given
 * non-empty text and rebuilds the content area. A show method then sizes the view and hands it to
 * the manager. The manager is created anew by each show call and stored in pvm, which every
 * dismiss path uses, so dismissal only works after a show call. Most show methods first ask
 * activity_notrun whether the owning Activity, or a tab hosted in MainTabActivity, is in front.
 */
package com.allarex.doulao.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.Constant;
import com.allarex.doulao.utils.PupupViewManager;

import java.util.ArrayList;
import java.util.List;

public class MyDialogView {
	/**
	 * setParms shows this only when both cancel and sure text are given, while m_d_w_h below is
	 * shown when either one is.
	 */
	private View m_d_w_s;
	private View m_d_w_h;
	private TextView dialog_title;
	private TextView tx_cancel;
	private TextView tx_sure;
	private TextView tx_content2;
	/**
	 * Created in code rather than found in the layout; setParms measures it at a fixed width and
	 * adds it as the first child of dialogview each time.
	 */
	private TextView tx_centent1;
	private LinearLayout dialogview;
	private LayoutInflater mInflater;
	private Activity context;
	private PupupViewManager pvm;
	/**
	 * Root of the inflated dialog layout. The constructor makes a tap on it dismiss when
	 * clicktodismiss is set, and Show and the show_gray overloads without an otherview argument
	 * position it.
	 */
	private View view;
	/**
	 * Read once in the constructor and never refreshed, so every later width and margin
	 * calculation uses the size the screen had when the dialog was built.
	 */
	private int scrwidth;
	private int scrheight;
	private ImageView dialog_rightbutton;
	private View dialog_leftview;
	private ImageView dialog_line;
	private LinearLayout title_layout;
	/**
	 * Kept across setParms calls, because a null callback argument leaves the previously stored
	 * one in place.
	 */
	private MyDialogViewCallBack callback;
	/**
	 * Gates only the taps on the dialog root and the gray or white backdrop; cancel, sure and the
	 * title's right button dismiss regardless of it.
	 */
	private boolean clicktodismiss = true;

	public void setClicktodismiss(boolean clicktodismiss) {
		this.clicktodismiss = clicktodismiss;
	}

	/**
	 * 设置标题栏样式
	 */
	public void setTitleStyle(int titletextcolor, boolean rightbottom,
			int titlebgcolor) {
		// The left view is always made visible. The right button is shown and wired only when
		// rightbottom is true, and a later call with false does not hide it again.
		dialog_leftview.setVisibility(View.VISIBLE);
		dialog_title.setTextColor(titletextcolor);
		if (rightbottom) {
			dialog_rightbutton.setVisibility(View.VISIBLE);
			dialog_rightbutton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		title_layout.setBackgroundColor(titlebgcolor);
	}

	/**
	 * 设置整体框背景样式
	 * 
	 * @param resouce
	 */
	public void setDialogBG(int resouce) {
		view.setBackgroundResource(resouce);
	}

	/**
	 * 去掉title下面的线条
	 */
	public void dismissLine() {
		dialog_line.setVisibility(View.GONE);
	}

	public int getScrWidth() {
		return scrwidth;
	}

	public int getScrHeight() {
		return scrheight;
	}

	/**
	 * Both methods are called from the button handlers before the popup is dismissed, so the
	 * callback still sees the dialog open.
	 */
	public interface MyDialogViewCallBack {
		void onCancel();

		void onSure();
	}

	@SuppressWarnings("deprecation")
	public MyDialogView(Activity context) {
		this.context = context;
		System.out.println("build activity pop:" + context.getClass().getName());
		// getTopActivity is queried here only for this log line; the real foreground check happens
		// in activity_notrun at show time.
		System.out.println("top activity:" + getTopActivity());
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root gets its layout params later from the show method
		// that places it.
		view = mInflater.inflate(R.layout.mydialog, null);
		dialog_leftview = view.findViewById(R.id.dialog_leftview);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		tx_cancel = (TextView) view.findViewById(R.id.tx_cancel);
		dialogview = (LinearLayout) view.findViewById(R.id.dialog_view);
		m_d_w_h = view.findViewById(R.id.m_d_w_h);
		m_d_w_s = view.findViewById(R.id.m_d_w_s);
		title_layout = (LinearLayout) view.findViewById(R.id.title_layout);
		dialog_rightbutton = (ImageView) view
				.findViewById(R.id.dialog_rightbutton);
		dialogview.setGravity(Gravity.CENTER);
		// 取消按钮点击事件
		tx_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCancel();
				}
				// The callback runs first, then the popup created by the last show call is closed.
				pvm.dissmiss();
			}
		});
		tx_sure = (TextView) view.findViewById(R.id.tx_sure);
		// 确定按钮点击事件
		tx_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSure();
				}
				pvm.dissmiss();
			}
		});
		tx_content2 = (TextView) view.findViewById(R.id.tx_content2);
		// The text size is given in dip, so the pixel height measured in setParms depends on
		// screen density.
		tx_centent1 = new TextView(context);
		// 设置内容参数
		tx_centent1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tx_centent1.setTextColor(Color.BLACK);

		dialog_line = (ImageView) view.findViewById(R.id.dialog_line);
		tx_centent1.setGravity(Gravity.CENTER);
		// 全部隐藏
		dialog_title.setVisibility(View.GONE);
		tx_cancel.setVisibility(View.GONE);
		tx_sure.setVisibility(View.GONE);
		tx_content2.setVisibility(View.GONE);
		tx_centent1.setVisibility(View.GONE);
		dialogview.setVisibility(View.GONE);
		dialog_line.setVisibility(View.GONE);
		m_d_w_h.setVisibility(View.GONE);
		m_d_w_s.setVisibility(View.GONE);
		// 获取屏幕参数
		scrwidth = context.getWindowManager().getDefaultDisplay().getWidth();
		scrheight = context.getWindowManager().getDefaultDisplay().getHeight();
		//view 点击事件，点击会关闭
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(clicktodismiss){
					pvm.dissmiss();
				}
			}
		});
	}

	/**
	 * 关闭弹出框
	 */
	public void dismiss() {
		pvm.dissmiss();
	}

	// 设置弹出框参数，
	public void setParms(String msg) {
		// Only the first content line is set. With every other argument null, the stored callback
		// is kept and parts made visible by an earlier call stay visible.
		setParms(null, msg, null, null, null, null, null);
	}

	@SuppressWarnings("deprecation")
	public void setParms(String title, String content1, String content2,
			String cancel, String sure, MyDialogViewCallBack callback,
			View view) {
		if (callback != null) {
			this.callback = callback;
		}
		// notnull treats both null and "" as absent, so an empty string leaves that part hidden
		// just like null.
		if (notnull(title)) {
			dialog_title.setVisibility(View.VISIBLE);
			dialog_title.setText(title);
			dialog_line.setVisibility(View.GONE);
		}
		if (notnull(cancel)) {
			tx_cancel.setVisibility(View.VISIBLE);
			tx_cancel.setText(cancel);
			m_d_w_h.setVisibility(View.VISIBLE);
		}
		if (notnull(sure)) {
			tx_sure.setVisibility(View.VISIBLE);
			m_d_w_h.setVisibility(View.VISIBLE);
			tx_sure.setText(sure);
		}
		// The separator between the two buttons appears only when both labels are present.
		if (notnull(cancel) && notnull(sure)) {
			m_d_w_s.setVisibility(View.VISIBLE);
		}
		if (notnull(content1)) {
			tx_centent1.setVisibility(View.VISIBLE);
			tx_centent1.setText(content1);
		}
		if (notnull(content2)) {
			tx_content2.setVisibility(View.VISIBLE);
			tx_content2.setText(content2);
		}
		// Cleared first because tx_centent1 is re-added below, and adding a view that already has
		// a parent throws IllegalStateException.
		dialogview.removeAllViews();

		// Width is forced and height left free, so getMeasuredHeight gives the wrapped text
		// height. With scrwidth 1080 the width is 1080*8/10 - 40 = 824, and with the 20 px side
		// margins the row spans 864, which is 80% of the screen.
		tx_centent1.measure(MeasureSpec.makeMeasureSpec(scrwidth * 8 / 10 - 40,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		// 设置参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrwidth * 8 / 10 - 40,
				tx_centent1.getMeasuredHeight() + 80);
		params.setMargins(20, 0, 20, 0);

		dialogview.addView(tx_centent1, params);
		// This view is the parameter, which shadows the field; a non-null one is appended below
		// the text inside dialogview.
		if (view != null) {
			dialogview.addView(view);
		}

		dialogview.setVisibility(View.VISIBLE);
	}

	// 判断是否为空
	private boolean notnull(String str) {
		// Returns true only for a string with at least one character; whitespace-only strings
		// count as present.
		if (str == null || "".equals(str)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 最简单的展示方式
	 * 
	 * @param souce
	 */
	@SuppressWarnings("deprecation")
	public void Show(View souce) {
		// Shows the bare dialog at 80% width with no backdrop, centered by the offsets passed to
		// the manager.
		if (!activity_notrun()) {
			pvm = new PupupViewManager(context);
			// Unspecified specs give the layout's natural height. Example: scrwidth 1080,
			// scrheight 1920, measured height 600 gives x = (1080-864)/2 = 108 and y =
			// (1920-600)/2 = 660.
			view.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(scrwidth * 8
					/ 10, view.getMeasuredHeight());
			view.setLayoutParams(params);
			int height = view.getMeasuredHeight();
			pvm.showPopupWindowm((scrwidth - scrwidth * 8 / 10) / 2,
					(scrheight - height) / 2, view, souce, params.width, height);
		}
	}

	/**
	 * 默认灰色背景
	 */
	@SuppressWarnings("deprecation")
	public void show_gray() {
		// The dialog is centered with CENTER_IN_PARENT and WRAP_CONTENT height instead of computed
		// margins. No listener is set on this backdrop, so a tap there does not dismiss.
		pvm = new PupupViewManager(context);
		dialogview.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		RelativeLayout popup = (RelativeLayout) View.inflate(context,
				R.layout.popmenu, null);
		// Black with alpha 100 of 255 gives a translucent gray backdrop that covers the whole
		// screen.
		popup.setBackgroundColor(Color.argb(100, 0, 0, 0));
		popup.setLayoutParams(new RelativeLayout.LayoutParams(context
				.getWindowManager().getDefaultDisplay().getWidth(), context
				.getWindowManager().getDefaultDisplay().getHeight()));
		RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
				scrwidth * 8 / 10, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parm.addRule(RelativeLayout.CENTER_IN_PARENT);
		popup.addView(view, parm);
		// A new unattached View is passed as the anchor argument, and the popup is placed at 0,0
		// with full display size.
		pvm.showPopupWindowm(0, 0, popup, new View(context), context
				.getWindowManager().getDefaultDisplay().getWidth(), context
				.getWindowManager().getDefaultDisplay().getHeight());
	}

	/**
	 * 默认灰色背景
	 * 
	 * @param souce
	 */
	@SuppressWarnings("deprecation")
	public void show_gray(View souce) {
		// Same backdrop as above, but the dialog is placed by explicit margins and a tap on the
		// backdrop dismisses when clicktodismiss is set.
		if (!activity_notrun()) {
			pvm = new PupupViewManager(context);
			dialogview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			view.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			RelativeLayout popup = (RelativeLayout) View.inflate(context,
					R.layout.popmenu, null);
			popup.setBackgroundColor(Color.argb(100, 0, 0, 0));
			popup.setLayoutParams(new RelativeLayout.LayoutParams(context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight()));
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
					scrwidth * 8 / 10, view.getMeasuredHeight());
			// With no alignment rules, the left and top margins alone center the child. Example:
			// scrwidth 1080, scrheight 1920, measured height 500 gives margins 108 and 710.
			parm.setMargins((scrwidth - scrwidth * 8 / 10) / 2, (scrheight - view
					.getMeasuredHeight()) / 2, 0, 0);
			popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(clicktodismiss){
						pvm.dissmiss();
					}
				}
			});
			// Clears any children the popmenu layout inflates with, so the dialog is the
			// backdrop's only child.
			popup.removeAllViews();
			popup.addView(view, parm);
			pvm.showPopupWindowm(0, 0, popup, souce, context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	/**
	 * 默认灰色背景
	 * 
	 * @param souce
	 */
	@SuppressWarnings("deprecation")
	public void show_gray(View souce, int addheight) {
		if (!activity_notrun()) {
			pvm = new PupupViewManager(context);
			dialogview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			view.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			RelativeLayout popup = (RelativeLayout) View.inflate(context,
					R.layout.popmenu, null);
			popup.setBackgroundColor(Color.argb(100, 0, 0, 0));
			popup.setLayoutParams(new RelativeLayout.LayoutParams(context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight()));
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
					scrwidth * 8 / 10, view.getMeasuredHeight() + addheight);
			parm.setMargins((scrwidth - scrwidth * 8 / 10) / 2, (scrheight - view
					.getMeasuredHeight() - addheight) / 2, 0, 0);
			popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(clicktodismiss){
						pvm.dissmiss();
					}
				}
			});
			popup.removeAllViews();
			popup.addView(view, parm);
			pvm.showPopupWindowm(0, 0, popup, souce, context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	/**
	 * 默认灰色背景
	 * 
	 * @param souce
	 */
	@SuppressWarnings("deprecation")
	public void show_gray(View souce, View otherview) {
		if (!activity_notrun()) {
			pvm = new PupupViewManager(context);
			dialogview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			System.out.println("souce is null?" + (souce == null));
			System.out.println("otherview is null?" + (otherview == null));
			// Here the caller's otherview is measured and placed, and the inflated dialog view is
			// not added to the popup.
			otherview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			RelativeLayout popup = (RelativeLayout) View.inflate(context,
					R.layout.popmenu, null);
			popup.setBackgroundColor(Color.argb(100, 0, 0, 0));
			popup.setLayoutParams(new RelativeLayout.LayoutParams(context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight()));
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
					scrwidth * 8 / 10, otherview.getMeasuredHeight());
			parm.setMargins((scrwidth - scrwidth * 8 / 10) / 2, (scrheight - otherview
					.getMeasuredHeight()) / 2, 0, 0);
			popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(clicktodismiss){
						pvm.dissmiss();
					}
				}
			});
			popup.removeAllViews();
			popup.addView(otherview, parm);
			pvm.showPopupWindowm(0, 0, popup, souce, context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	/**
	 * 默认灰色背景
	 * 
	 * @param souce
	 * @param per
	 *            占分辨率的百分比(0~100)-->宽度
	 */
	@SuppressWarnings("deprecation")
	public void show_gray(View souce, View otherview, int per) {
		if (!activity_notrun()) {
			pvm = new PupupViewManager(context);
			dialogview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			System.out.println("souce is null?" + (souce == null));
			System.out.println("otherview is null?" + (otherview == null));
			otherview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			RelativeLayout popup = (RelativeLayout) View.inflate(context,
					R.layout.popmenu, null);
			popup.setBackgroundColor(Color.argb(100, 0, 0, 0));
			popup.setLayoutParams(new RelativeLayout.LayoutParams(context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight()));
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
					scrwidth * per / 100, otherview.getMeasuredHeight());
			parm.setMargins((scrwidth - scrwidth * per / 100) / 2, (scrheight - otherview
					.getMeasuredHeight()) / 2, 0, 0);
			popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(clicktodismiss){
						pvm.dissmiss();
					}
				}
			});
			popup.removeAllViews();
			popup.addView(otherview, parm);
			pvm.showPopupWindowm(0, 0, popup, souce, context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	/**
	 * 默认灰色背景
	 * 
	 * @param souce
	 * @param per
	 *            占分辨率的百分比(0~100)-->宽度
	 */
	@SuppressWarnings("deprecation")
	public void show_gray(View souce, View otherview, int per, int hight) {
		if (!activity_notrun()) {
			pvm = new PupupViewManager(context);
			dialogview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			System.out.println("souce is null?" + (souce == null));
			System.out.println("otherview is null?" + (otherview == null));
			otherview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			RelativeLayout popup = (RelativeLayout) View.inflate(context,
					R.layout.popmenu, null);
			popup.setBackgroundColor(Color.argb(100, 0, 0, 0));
			popup.setLayoutParams(new RelativeLayout.LayoutParams(context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight()));
			int newwidth = scrwidth * per / 100;
			// The extra hight is scaled by the same percentage. Example: hight 200 with per 90
			// adds 180 to otherview's measured height.
			int newheight = otherview.getMeasuredHeight() + hight * per / 100;
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
					newwidth, newheight);
			parm.setMargins((scrwidth - scrwidth * per / 100) / 2, (scrheight - newheight) / 2,
					0, 0);
			popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(clicktodismiss){
						pvm.dissmiss();
					}
				}
			});
			popup.removeAllViews();
			popup.addView(otherview, parm);
			pvm.showPopupWindowm(0, 0, popup, souce, context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	/**
	 * Same sizing and placement as the four-argument show_gray, but the backdrop is opaque white
	 * instead of translucent gray.
	 */
	public void showWhite(View souce, View otherview, int per, int hight) {
		if (!activity_notrun()) {
			pvm = new PupupViewManager(context);
			dialogview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			System.out.println("souce is null?" + (souce == null));
			System.out.println("otherview is null?" + (otherview == null));
			otherview.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			RelativeLayout popup = (RelativeLayout) View.inflate(context,
					R.layout.popmenu, null);
			popup.setBackgroundColor(Color.argb(255, 255, 255, 255));
			popup.setLayoutParams(new RelativeLayout.LayoutParams(context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight()));
			int newwidth = scrwidth * per / 100;
			int newheight = otherview.getMeasuredHeight() + hight * per / 100;
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
					newwidth, newheight);
			parm.setMargins((scrwidth - scrwidth * per / 100) / 2, (scrheight - newheight) / 2,
					0, 0);
			popup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(clicktodismiss){
						pvm.dissmiss();
					}
				}
			});
			popup.removeAllViews();
			popup.addView(otherview, parm);
			pvm.showPopupWindowm(0, 0, popup, souce, context
					.getWindowManager().getDefaultDisplay().getWidth(), context
					.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	/**
	 * Returns false, which lets a show method proceed, when the top activity's class name equals
	 * this context's class, or when the top is MainTabActivity and this context's class is listed
	 * in Constant.mTabClassArray. Otherwise it returns true and the caller shows nothing.
	 */
	private boolean activity_notrun() {
		boolean b = false;
		String thisname = context.getClass().getName();
		if (getTopActivity().equals(thisname)) {
			System.out.println("activity_notrun:true");
		} else {
			List<String> names = new ArrayList<String>();
			for (Class cl : Constant.mTabClassArray) {
				names.add(cl.getName());
			}
			if (getTopActivity().equals("com.allarex.doulao.ui.MainTabActivity")
					&& names.contains(thisname)) {// 当前页面是MainTabActivity中的标签页
				System.out.println("activity_notrun:" + thisname);
			} else {
				System.out.println("activity_notrun:" + thisname);
				b = true;
			}
		}
		return b;
	}

	private String getTopActivity() {  
        String className = null;  
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Asks the platform for at most one running task, whose top activity is treated as the
        // foreground one.
        List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);  
        if (runningTaskInfos != null) {  
            className = runningTaskInfos.get(0).topActivity.getClassName();  
        }  
        return className;  
    }  
	
	/**
	 * Empties the content area, including tx_centent1; the next setParms call adds it back.
	 */
	public void reremoveViewAll(){
		dialogview.removeAllViews();
	}
	
}
