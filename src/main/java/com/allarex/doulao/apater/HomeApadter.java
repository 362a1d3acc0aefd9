/*
 * Binds feed posts to rows of a list in HomeActivity. Each row shows the author's avatar, name,
 * relative time, text, address, distance and badges, plus a grid of images parsed from a JSON
 * string and drawn by ImageAdapter. Taps on a row open the profile, image viewer or detail
 * screens, and most of them act only when mContext.isLogin() is true. The reward button sends a
 * GET request through NetLink; on success it updates the shared list item and marks it as already
 * rewarded. The delete button opens a confirm dialog whose shared callback, alertDialogBack, calls
 * delete(), which removes the item after the server confirms. The list is the caller's own object
 * and is changed in place here, by reward counts, the ds flag and removals.
 */
package com.allarex.doulao.apater;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.model.HomePageDongtai;
import com.allarex.doulao.ui.ActivityShowImgs;
import com.allarex.doulao.ui.HomeActivity;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.TrendsParticularsActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.view.RoundAngleImageViewAll;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeApadter extends BaseAdapter {
	private HomeActivity mContext;
	private List<HomePageDongtai> list;
	/**
	 * Returned by getItemViewType for position 0 only.
	 */
	private int TYPE_IMAGECYCLEVIEW = 0;
	private ImageLoaders ImageLoaders;
	/**
	 * One holder is built per inflated row and stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		RoundAngleImageViewAll head;
		TextView name;
		TextView time;
		TextView animation;
		ImageView trendsdelete;
		ImageView sex;
		TextView content;
		MGridView gridview;
		TextView addres;
		RelativeLayout thumbup;
		LinearLayout comment;
		ImageView thumbup_logo;
		TextView thumbup_tv;
		TextView distance;
		TextView comment_tv;
		LinearLayout linear_addres;
		ImageView level;
		ImageView drlevel;
	}
	/**
	 * Position of the row whose delete dialog was opened last; delete() takes the item at this
	 * index when the user confirms. A later delete tap overwrites it before the first request returns.
	 */
	private int index = 0;
	/**
	 * Starts as the constructor argument and is overwritten with the row position when the comment
	 * area opens the detail screen.
	 */
	private int Position = 0;
	public HomeApadter(HomeActivity mContext, List<HomePageDongtai> list,
			ImageLoaders ImageLoaders, int Position) {
		this.mContext = mContext;
		this.list = list;
		this.Position = Position;
		this.ImageLoaders = ImageLoaders;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_IMAGECYCLEVIEW : -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated only when nothing is recycled. Because a recycled row keeps its
		// previous state, the code below sets each visibility in both branches.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_trends, null);
			viewHolder.head = (RoundAngleImageViewAll) convertView
					.findViewById(R.id.head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.trendsdelete = (ImageView) convertView
					.findViewById(R.id.trendsdelete);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.gridview = (MGridView) convertView
					.findViewById(R.id.gridview);
			viewHolder.addres = (TextView) convertView
					.findViewById(R.id.addres);
			viewHolder.thumbup = (RelativeLayout) convertView
					.findViewById(R.id.thumbup);
			viewHolder.comment = (LinearLayout) convertView
					.findViewById(R.id.comment);
			viewHolder.thumbup_logo = (ImageView) convertView
					.findViewById(R.id.thumbup_logo);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
			viewHolder.thumbup_tv = (TextView) convertView
					.findViewById(R.id.thumbup_tv);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			viewHolder.animation = (TextView) convertView
					.findViewById(R.id.animation);
			viewHolder.comment_tv = (TextView) convertView
					.findViewById(R.id.comment_tv);
			viewHolder.linear_addres = (LinearLayout) convertView
					.findViewById(R.id.linear_addres);
			viewHolder.level = (ImageView) convertView.findViewById(R.id.level);
			viewHolder.drlevel = (ImageView) convertView.findViewById(R.id.drlevel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Keeps the embedded image grid from taking focus within the row.
		viewHolder.gridview.setFocusable(false);
		
		final HomePageDongtai  dongtai=list.get(position);
		ImageLoaders.dispalyAvatar(dongtai.getSmall(), viewHolder.head);
		// A gender of 1 gets the boy icon; every other value, including 0, gets the girl icon.
		if (dongtai.getGender() ==1) {
			viewHolder.sex.setBackgroundResource(R.mipmap.boy);
		}else{
			viewHolder.sex.setBackgroundResource(R.mipmap.gril);
		}
		viewHolder.head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the author's profile only for a logged-in user, passing the author id
				// under "MyAuraId".
				if (mContext.isLogin()) {
				Intent intent=new Intent(mContext,PersonalInfoActivity.class);
				intent.putExtra("MyAuraId",dongtai.getUserId());
				mContext.startActivity(intent);
				}
			}
		});
		viewHolder.name.setText(dongtai.getScreenName());
		// The creation time goes to Date(long), so it is read as epoch milliseconds and compared
		// with the current moment to build an "ago" label.
		viewHolder.time
				.setText(UserUtil.convertTimeToAgoStyle(mContext, new Date(),
						new Date(dongtai.getCreateTime())));
		try {
			// The delete icon and its handler appear only on posts whose author id matches the
			// logged-in user's id. Any exception in this check is swallowed.
			if (dongtai.getUserId().equals(((HomeActivity)mContext).loginUser.getMyAuraId())) {
				viewHolder.trendsdelete.setVisibility(View.VISIBLE);
				viewHolder.trendsdelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						index=position;
						MAlertDialog alertDialog = new MAlertDialog(mContext, R.style.MyDialog,0);
						// Every row's dialog reports back to the one alertDialogBack field, which
						// then acts on the row recorded in index.
						alertDialog.setOnAlertDialogBack(alertDialogBack);
						alertDialog.setMessageContent("你确定要删除此条动态信息？");
						alertDialog.setTitle("删除");
						alertDialog.show();
					}
				});
			}else {
				viewHolder.trendsdelete.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		
		// Empty text hides the content view, so no blank gap is left in the row.
		if (dongtai.getContent().toString().length() == 0) {
			viewHolder.content.setVisibility(View.GONE);
		} else {
			viewHolder.content.setVisibility(View.VISIBLE);
		}
		viewHolder.content.setText(dongtai.getContent());
		// With no address, the address and its container collapse (GONE). Distance turns
		// INVISIBLE, which keeps its space in the layout, and its text is still set below.
		if (dongtai.getAddress().equals("")) {
			viewHolder.addres.setVisibility(View.GONE);
			viewHolder.linear_addres.setVisibility(View.GONE);
			viewHolder.distance.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.addres.setText(" "+dongtai.getAddress());
			viewHolder.addres.setVisibility(View.VISIBLE);
			viewHolder.linear_addres.setVisibility(View.VISIBLE);
			viewHolder.distance.setVisibility(View.VISIBLE);
		}
		viewHolder.distance.setText(Utils.getFormatDistance(dongtai.getDis()));
		
		// The VIP level is a numeric string. Empty or "-1" hides the badge; any other value
		// indexes UserUtil.vip_icon, so "2" shows vip_icon[2].
		if (TextUtils.isEmpty(dongtai.getVipLeave())) {
			viewHolder.level.setVisibility(View.GONE);
		}else{
			if(Integer.parseInt(dongtai.getVipLeave())!=-1){
				viewHolder.level.setVisibility(View.VISIBLE);
				viewHolder.level.setBackgroundResource(UserUtil.vip_icon[Integer.parseInt(dongtai.getVipLeave())]);
			}else{
				viewHolder.level.setVisibility(View.GONE);
			}
		}

		// The dr badge is shown only when the level is not -1 and UserUtil.getDricon maps it to a
		// resource other than -1.
		if (dongtai.getDrLevel() != -1) {
			int dIndex = UserUtil.getDricon(dongtai.getDrLevel());
			if (dIndex != -1) {
				viewHolder.drlevel.setVisibility(View.VISIBLE);
				viewHolder.drlevel.setBackgroundResource(dIndex);
			}
		}else{
			viewHolder.drlevel.setVisibility(View.GONE);
		}

		JSONArray array = null;
			try {
				// The image field holds a JSON array as text. An empty string hides the grid. A
				// parse error is printed and leaves the grid as it was.
				if (!dongtai.getImg().equals("")) {
					array = new JSONArray(dongtai.getImg());
					if (array != null) {
						viewHolder.gridview.setVisibility(View.VISIBLE);
						// With a divisor of 3, the adapter's cell width is one third of the screen
						// width.
						final ImageAdapter adapter = new ImageAdapter(mContext,
								ImageLoaders, 3);
						adapter.setImgs(array);
						final int index;
						// Zero or one image uses 1 column, exactly 4 images use a 2x2 layout, and
						// any other count uses 3 columns. For example, 5 images give 3 columns
						// over two rows.
						if (array.length() <= 1) {
							index = 1;
							viewHolder.gridview.setGravity(Gravity.CLIP_VERTICAL);
						} else if (array.length() == 4) {
							index = 2;
							viewHolder.gridview.setGravity(Gravity.CENTER);
						} else {
							index = 3;
							viewHolder.gridview.setGravity(Gravity.CENTER);
						}
						viewHolder.gridview.setNumColumns(index);
						// An effectively final copy, so the click listener below can capture the
						// array.
						final JSONArray array2 =array;
						viewHolder.gridview
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int arg2, long arg3) {

										// The viewer gets the whole array as text plus the index
										// of the tapped cell.
										Intent intent = new Intent(mContext,
												ActivityShowImgs.class);
										intent.putExtra(
												ActivityShowImgs.CLICKIMAGE,
												array2.toString());
										intent.putExtra(
												ActivityShowImgs.CLICKIMAGENUM,
												arg2);
										intent.putExtra("isAlbum", true);
										mContext.startActivity(intent);

									}
								});
						// With two columns the grid width is fixed at 2*swidth - 22, so a 1080 px
						// screen gives 2*360 - 22 = 698 px. Other layouts get new wrap_content
						// params.
						LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) viewHolder.gridview.getLayoutParams();
						if (index == 2) {
							int width = adapter.getSwidth() * index-11*index;
							gridParams.width =width;
						}else {
							gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						}
						viewHolder.gridview.setLayoutParams(gridParams);
						viewHolder.gridview.setAdapter(adapter);
						int height = array.length();
					} else {
						viewHolder.gridview.setVisibility(View.GONE);
					}
				}else {
					viewHolder.gridview.setVisibility(View.GONE);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
		// The reward and comment controls are bound last, from the item's current ds flag and
		// counts.
		initListener(viewHolder, position, dongtai);
		
		return convertView;
	}

	/**
	 * The item's ds flag chooses the branch. True means the post can still be rewarded: it shows
	 * the "off" icon, and a tap calls thumbup. False shows the highlighted icon and colour, and a
	 * tap only shows a toast. Both branches make the button clickable again, which undoes the
	 * setClickable(false) from a finished reward when the row is rebound.
	 */
	public void initListener(final ViewHolder viewHolder, final int position,
			final HomePageDongtai dongtai) {
		if (list.get(position).getDs()) {
			viewHolder.thumbup.setClickable(true);
			viewHolder.thumbup_logo
					.setBackgroundResource(R.mipmap.ic_home_comment_off);
			viewHolder.thumbup_tv.setTextColor(mContext.getResources()
					.getColor(R.color.textcolorcontent));
			if (dongtai.getExpSum() == 0) {
				viewHolder.thumbup_tv.setText("0");
			} else {
				viewHolder.thumbup_tv.setText(""
						+ dongtai.getExpSum());
			}
			viewHolder.thumbup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mContext.isLogin()) {
						thumbup(position, viewHolder);					
					}
				}
			});
		} else {
			viewHolder.thumbup.setClickable(true);
			viewHolder.thumbup_logo
					.setBackgroundResource(R.mipmap.ic_home_comment);
			if (dongtai.getExpSum() == 0) {
				viewHolder.thumbup_tv.setText("0");
			} else {
				viewHolder.thumbup_tv.setText(""
						+ dongtai.getExpSum());
			}
			viewHolder.thumbup_tv.setTextColor(mContext.getResources()
					.getColor(R.color.home_choose));
			viewHolder.thumbup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mContext.isLogin()) {
						Toast.makeText(mContext, "请勿重复打赏", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
		if (dongtai.getComSum() == 0) {
			viewHolder.comment_tv.setText("0");
		} else {
			viewHolder.comment_tv.setText(""
					+dongtai.getComSum());
		}
		viewHolder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext.isLogin()) {
					Intent intent = new Intent(mContext,
							TrendsParticularsActivity.class);
					Bundle bundle = new Bundle();
					// The whole item is passed serialized under "date", so HomePageDongtai must be
					// Serializable. It starts with request code 200, so HomeActivity receives the
					// result.
					bundle.putSerializable("date", (Serializable) list.get(position));
					bundle.putInt("index", 1);
					intent.putExtras(bundle);
					mContext.startActivityForResult(intent, 200);
					Position = position;
				}
			}
		});
	}
	/**
	 * Sends a reward of 1 for the post at position. On "res" == 0 it plays the floating animation,
	 * swaps the icon, adds 1 to the count, sets ds to false and disables the button. Any other
	 * "res" shows the server's message. A null response or a Volley error shows a network toast.
	 */
	public void thumbup(final int position,final ViewHolder viewHolder){
		NetLink netLink = new NetLink(mContext, Request.Method.GET,
				"/AuraMesh_New/Adbooks/exceptional") {

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject json = new JSONObject((String) response);
						if (json.getInt("res") == 0) {
							Animation animation = AnimationUtils.loadAnimation(
									mContext, R.anim.homethumbup);
							animation.setAnimationListener(new Animation.AnimationListener() {

								// The floating text is visible only while the animation runs.
								@Override
								public void onAnimationStart(Animation animation) {
									viewHolder.animation
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									viewHolder.animation
											.setVisibility(View.GONE);
								}
							});
							viewHolder.animation.startAnimation(animation);
							viewHolder.thumbup_logo
									.setBackgroundResource(R.mipmap.ic_home_reward);
							// The model is updated as well as the view, so a later getView shows
							// the new count and goes through the already-rewarded branch.
							list.get(position).setExpSum(
									list.get(position).getExpSum() + 1);
							viewHolder.thumbup_tv.setText(""
									+ list.get(position).getExpSum());
							viewHolder.thumbup_tv.setTextColor(mContext
									.getResources().getColor(
											R.color.home_choose));
							list.get(position).setDs(false);
							viewHolder.thumbup.setClickable(false);
						} else {
							Toast.makeText(mContext, json.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "网络异常，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId",((HomeActivity)mContext).loginUser.getMyAuraId());
				map.put("dynamicId", list.get(position).getMyNamicId());
				map.put("exp", "1");
				return map;
			}
		};
		netLink.execute();
	}
	/**
	 * Only a confirmed click (true) triggers delete(); a cancel does nothing, and get() is empty.
	 */
	MAlertDialog.OnAlertDialog alertDialogBack=new MAlertDialog.OnAlertDialog() {
		@Override
		public void click(boolean clickid) {
			if (clickid) {
				delete();
			}
		}
		@Override
		public void get(int type) {
			
		}
	};
	/**
	 * Captures the item before the request starts, so list.remove(Object) removes that same item
	 * even if rows shift meanwhile. Only "res" == 0 removes it and refreshes the list; any other
	 * result does nothing visible.
	 */
	private void delete(){
		final HomePageDongtai target = list.get(index);
		NetLink netLink = new NetLink(mContext, Request.Method.POST,
				"/AuraMesh_New/Adbooks/rmDynamic") {

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject json=new JSONObject((String)response);
						System.out.println(json.toString());
						if (json.getInt("res")==0) {
							list.remove(target);
							HomeApadter.this.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				// The item was taken from `index` when the dialog was confirmed.
				map.put("myNamicId",target.getMyNamicId());
				map.put("myAuraId",((HomeActivity)mContext).loginUser.getMyAuraId());
				return map;
			}
		};
		netLink.execute();
	}
}
