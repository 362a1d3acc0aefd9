/*
 * Shows a chat group's details screen and doubles as the group-creation form when no "group_id"
 * extra is passed. With a group id, getGroupData fetches the group, fills groupList (at most one
 * entry), menberList and usID, and decides whether the logged-in user is the group master, which
 * gates the header, name, category, member-delete and exit actions. Without one, the user picks
 * members, name, category and an optional avatar, and the title-bar confirm button creates the
 * group. Avatar changes go through UpImg first, and its returnvalue callback then either modifies
 * the existing group or creates the new one. Child screens report back through onActivityResult,
 * keyed by request code.
 */
package com.allarex.doulao.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.model.GeoupBean;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.picture_selected.utils.FileUtils;
import com.allarex.doulao.utils.IMGManager;
import com.allarex.doulao.utils.UpImg;
import com.allarex.doulao.utils.VolleyRequest;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.view.MyDialogView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupData extends BaseActivity implements View.OnClickListener, UpImg.ImgReturn {

	private MGridView group_gridview;

	private RelativeLayout header_layout, group_layout, group_categories_layout, group_erwei_layout,
			group_infrom_layout, group_clean_chat_layout;

	private ImageView back_categories,heading;

	private Button group_exit;

	private String mSelectPath = "";

	private ImageView group_head_img;

	private TextView group_name_text, group_classify_text;

	/**
	 * Request code for the gallery picker; the camera uses 100, member deletion 201 and category
	 * choice 101.
	 */
	private int REQUEST_IMAGE = 1;

	private String groupname = "请输入群名称";

	private String groupDataUrl = "/groupchat/groupInfo";

	private String groupID = "gg8000900981";

	/**
	 * Holds at most one entry, the last loaded group; code that reads get(0) needs getGroupData to
	 * have succeeded first.
	 */
	private List<GeoupBean> groupList = new ArrayList<GeoupBean>();

	private ImageLoaders loader;

	private int defaultavter = R.mipmap.default_avatar_image;

	private String alterUrl = "/groupchat/modifyGroup";

	/**
	 * Group name entered in the rename dialog; when it is still empty at creation time, the screen
	 * name plus "的群" is used.
	 */
	private String name = "";

	private String returnImgPath;

	private File mTmpFile;

	private SignDao signDao;

	private VolleyRequest volleyRequest;

	/**
	 * Category code sent on creation and handed to GroupClassify; replaced by the server's code
	 * after loading, or by the picker's result.
	 */
	private String groupClassifycode = "0";

	private String logoutGroup = "/groupchat/logoutGroup";

	private String deleteGroup = "/groupchat/deleteGroup";

	private String addMenberUrl = "/groupchat/letJoinGroup";

	private String createGroupUrl = "/groupchat/createGroup";

	private ArrayList<GeoupBean.MembersEntity> menberList;

	private MyGridAdapter myGridAdapter;

	private boolean isGroupMaster;// 是否是群主

	/**
	 * Passed to the member chooser as its IF_CHOOSE extra; it defaults to true when the launching
	 * intent lacks it.
	 */
	private boolean isflag;// 传递参数判断用

	/**
	 * usID is the comma-joined member ID string shared with the member chooser (after a load it
	 * has a leading comma, e.g. ",a,b"); usidflag keeps its value at the moment the chooser was
	 * opened so the returned string can be diffed against it.
	 */
	private String usID = "", usidflag = "";

	/**
	 * Comma-joined member IDs built by the confirm button and reused by returnvalue when creation
	 * has to wait for the avatar upload.
	 */
	private String menid = "";// 建群时的成员ID

	/**
	 * Reads the intent extras and starts the group fetch before the content view is set; the fetch
	 * is asynchronous, and its response writes into views and the adapter that initUi looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();

		groupID = intent.getStringExtra("group_id");

		isflag = intent.getBooleanExtra(CommunicationRecordActivity.IF_CHOOSE, true);

		usID = intent.getStringExtra(CommunicationRecordActivity.CHOOSE_USERS);

		// Normalised to empty so later length and indexOf calls on usID don't need a null check.
		if (usID == null) {
			usID = "";
		}
		if (groupID != null && groupID.length() > 0) {
			getGroupData();
		}

		loader = new ImageLoaders(this, defaultavter, defaultavter);

		setContentView(R.layout.group_data_view);

		super.onCreate(savedInstanceState);

		menberList = (ArrayList<GeoupBean.MembersEntity>) intent
				.getSerializableExtra(CommunicationRecordActivity.MEMBERSENTITIES);

		// The chooser extra may be absent; an empty list keeps the adapter and click handlers
		// working.
		if (menberList == null) {
			menberList = new ArrayList<GeoupBean.MembersEntity>();
		}

		signDao = new SignDao(this);
		signDao.open();

	}

	/**
	 * Sets up the title bar, the confirm action, the row click listeners and the member grid.
	 */
	protected void initUi() {

		getLoginUser();

		showTitleIBtnLeft();

		setTitleCenterTxt("群资料");

		String[] s = new String[] { "确定" };

		List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();

		// 确定
		OnClickListener.add(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Existing group: confirm only uploads a newly picked avatar, and returnvalue then
				// calls modifhead. New group: members are validated and joined, then either
				// uploaded-then-created or created directly.
				if (groupID != null && groupID.length() > 0) {// 如果群ID不为空的情况下，就不让创建群组
					if (mSelectPath != null && mSelectPath.length() > 0) {
						upGroupHead(mSelectPath);
					}
				} else {
					// The creator is not in menberList, so two picked members plus the creator
					// make the three people the message asks for.
					if (menberList.size() < 2) {
						showDiao("必须要三人个人才能建群");
						return;
					}

					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < menberList.size(); i++) {
						builder.append(menberList.get(i).getMemberId()).append(",");
					}

					// Drops the trailing comma; for members a and b the builder holds "a,b," and
					// menid becomes "a,b".
					menid = builder.toString().substring(0,
							builder.toString().length() - 1);
					if (name.equals("")) {
						name = loginUser.getScreenName() + "的群";
					}
					if (mSelectPath != null && mSelectPath.length() > 0) {// 先上传群头像，返回后再建群
						upGroupHead(mSelectPath);
					} else {
						createGroup(menid, groupClassifycode, name, mSelectPath);
					}
				}

			}
		});

		addTitleTxtRights(s, R.color.white, OnClickListener);

		group_gridview = (MGridView) findViewById(R.id.group_gridview);

		header_layout = (RelativeLayout) findViewById(R.id.header_layout);
		header_layout.setOnClickListener(this);

		group_layout = (RelativeLayout) findViewById(R.id.group_layout);
		group_layout.setOnClickListener(this);

		group_categories_layout = (RelativeLayout) findViewById(R.id.group_categories_layout);
		group_categories_layout.setOnClickListener(this);

		group_erwei_layout = (RelativeLayout) findViewById(R.id.group_erwei_layout);
		group_erwei_layout.setOnClickListener(this);

		group_infrom_layout = (RelativeLayout) findViewById(R.id.group_infrom_layout);
		group_infrom_layout.setOnClickListener(this);

		group_clean_chat_layout = (RelativeLayout) findViewById(R.id.group_clean_chat_layout);
		group_clean_chat_layout.setOnClickListener(this);

		group_exit = (Button) findViewById(R.id.group_exit);
		group_exit.setOnClickListener(this);

		// Hidden only when no group id extra was passed.
		if (groupID == null) {
			group_exit.setVisibility(View.GONE);
		}
		back_categories = (ImageView)findViewById(R.id.back_categories);
		heading = (ImageView)findViewById(R.id.heading);

		group_exit.setText("退出");

		group_head_img = (ImageView) findViewById(R.id.group_head_img);

		group_name_text = (TextView) findViewById(R.id.group_name_text);

		group_classify_text = (TextView) findViewById(R.id.group_classify_text);
		// 初始化数据
		myGridAdapter = new MyGridAdapter();
		group_gridview.setAdapter(myGridAdapter);
		// Grid positions below menberList.size() are members; the extra cells after them are the
		// add and delete buttons laid out by MyGridAdapter.getCount.
		group_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

				if (position < menberList.size()) {
					String userid = menberList.get(position).getMemberId();
					Intent intent = new Intent(mContext, PersonalInfoActivity.class);
					intent.putExtra("MyAuraId", userid);
					mContext.startActivity(intent);
				} else {

					if (groupID != null && groupID.length() > 0) {
						if (isGroupMaster) {// 群主能删除群组成员
							// For a master with 5 members the count is 7, so position 5 (count-2)
							// is the add cell and position 6 (count-1) is the delete cell,
							// matching getView.
							if (position == parent.getCount() - 2) {// 添加按钮
								Intent crIntent = new Intent(GroupData.this,
										CommunicationRecordActivity.class);
								crIntent.putExtra(CommunicationRecordActivity.CHOOSE_USERS,
										usID);
								crIntent.putExtra(
										CommunicationRecordActivity.IF_CHOOSE, isflag);
								crIntent.putExtra(
										CommunicationRecordActivity.MEMBERSENTITIES,
										menberList);
								startActivityForResult(crIntent,
										CommunicationRecordActivity.COMMUNICATION_RESULT_CODE);
								// Remembers the ID string before choosing so onActivityResult can
								// work out which IDs were added.
								usidflag = usID;
							} else if (position == parent.getCount() - 1) {// 删除按钮
								Intent intent = new Intent(GroupData.this,
										GroupMenberDelete.class);
								intent.putExtra("MenberList", menberList);
								intent.putExtra("groupID", groupID);
								startActivityForResult(intent, 201);
							}

						} else {// 不是群主只能添加群成员

							if (position == parent.getCount() - 1) {// 添加按钮
								Intent crIntent = new Intent(GroupData.this,
										CommunicationRecordActivity.class);
								crIntent.putExtra(
										CommunicationRecordActivity.IF_CHOOSE, true);
								crIntent.putExtra(
										CommunicationRecordActivity.CHOOSE_USERS,
										usID);
								crIntent.putExtra(
										CommunicationRecordActivity.MEMBERSENTITIES,
										menberList);
								startActivityForResult(crIntent,
										CommunicationRecordActivity.COMMUNICATION_RESULT_CODE);
								usidflag = usID;
							}
						}
					} else {
						if (position == parent.getCount() - 1) {// 添加按钮
							Intent crIntent = new Intent(GroupData.this,
									CommunicationRecordActivity.class);
							crIntent.putExtra(CommunicationRecordActivity.CHOOSE_USERS, usID);
							crIntent.putExtra(CommunicationRecordActivity.IF_CHOOSE, isflag);
							crIntent.putExtra(CommunicationRecordActivity.MEMBERSENTITIES,
									menberList);
							startActivityForResult(crIntent,
									CommunicationRecordActivity.COMMUNICATION_RESULT_CODE);
						}
					}

				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each edit row acts for the master of an existing group, or for anyone while a new group is
	 * being built; other users' taps are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_layout:

			if (groupID != null && groupID.length() > 0) {
				if (isGroupMaster) {// 群主才能设置群头像
					Dialog();
				}
			} else {// 创建群时设置群头像
				Dialog();
			}

			break;
		case R.id.group_layout:
			if (groupID != null && groupID.length() > 0) {
				if (isGroupMaster) {// 群主才能设置群昵称
					modify(groupname);
				}
			} else {// 设置群昵称
				modify(groupname);
			}

			break;
		case R.id.group_categories_layout:
			Intent intent = new Intent(this, GroupClassify.class);
			intent.putExtra("userId", loginUser.getMyAuraId());
			intent.putExtra("groupId", groupID);
			intent.putExtra("categoryCode", groupClassifycode);
			if (groupID != null && groupID.length() > 0) {
				if (isGroupMaster) {// 群主才能设置群分类
					startActivityForResult(intent, 101);
				}
			} else {
				startActivityForResult(intent, 101);
			}

			break;
		case R.id.group_erwei_layout:
			Intent intent1 = new Intent(this, GroupQRcode.class);
			if (groupID != null && groupID.length() > 0) {
				// The QR screen needs the loaded group's ID, image and name, so a group id alone
				// is not enough.
				if (groupList.size() > 0) {
					if (groupList.get(0).getGroupId() != null) {
						intent1.putExtra("groupID", groupList.get(0).getGroupId());
						intent1.putExtra("groupImg", groupList.get(0).getImgPath());
						intent1.putExtra("groupName", groupList.get(0).getGroupName());
						startActivity(intent1);
					}
				} else {
					showDiao("未创建群，无法分享二维码");
				}
			} else {
				showDiao("未创建群，无法分享二维码");
			}

			break;
		case R.id.group_infrom_layout:
			if (groupID != null && groupID.length() > 0) {
				Intent intent2 = new Intent(this, ReportActivity.class);
				intent2.putExtra("toId", groupID);
				startActivity(intent2);
			}
			break;
		case R.id.group_clean_chat_layout:
			if (groupID != null && groupID.length() > 0) {
				// Despite its name, logout only clears the local chat history for this group.
				logout();
			}

			break;
		// The confirmation's callback, alertDialogBack, decides between deleting the group and
		// leaving it.
		case R.id.group_exit:
			MAlertDialog alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
			alertDialog.setOnAlertDialogBack(alertDialogBack);
			alertDialog.setMessageContent("删除并退出后，将不再收到群消息。");
			alertDialog.setTitle("是否退出群");
			alertDialog.show();
			break;
		}

	}
	
	/**
	 * falg is a View visibility constant applied to both the heading and the category arrow icons.
	 */
	private void goneImg(int falg){
		heading.setVisibility(falg);
		back_categories.setVisibility(falg);
	}

	/**
	 * Only click is used: on confirm, the master deletes the whole group and any other member just
	 * leaves it.
	 */
	MAlertDialog.OnAlertDialog alertDialogBack = new MAlertDialog.OnAlertDialog() {
		public void get(int type) {

		}

		public void click(boolean isClick) {
			if (isClick) {

				if (isGroupMaster) {
					setdeleteGroup();
				} else {
					logOutGroup();
				}

			}
		}
	};

	/**
	 * Posts the new group with type and permission fixed to "0"; imgPath is the uploaded avatar
	 * path, or the empty mSelectPath when no avatar was chosen.
	 */
	private void createGroup(final String groupMember, final String categoryCode,
			final String groupName, final String imgPath) {
		showDialog("创建群组中...");
		volleyRequest = new VolleyRequest(this, Method.POST, createGroupUrl) {

			@Override
			public Map<String, String> setParams() {

				HashMap<String, String> params = new HashMap<String, String>();

				params.put("groupMaster", loginUser.getMyAuraId());

				params.put("groupMember", groupMember);

				params.put("categoryCode", categoryCode);

				params.put("type", "0");

				params.put("permission", "0");

				params.put("groupName", groupName);

				params.put("imgPath", imgPath);

				return params;
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissDialog();
				volleyRequest.errorMessage(GroupData.this, volleyError);
			}

			@Override
			public void onResponse(Object o) {

				dismissDialog();

				if (o != null) {
					try {

						JSONObject object = new JSONObject((String) o);

						System.out.println(object.toString());

						// A result of "1" means success; the new groupId is stored and the screen
						// closes through finish, which sets the GROUP_FINISH result.
						if (object.optString("result").equals("1")) {

							groupID = object.getString("groupId");

							finish();
						} else {
							showDiao("创建群未成功");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDiao("创建群失败");
				}

			}
		};

		volleyRequest.execute();

	}

	// 获取群资料
	private void getGroupData() {

		volleyRequest = new VolleyRequest(this, Method.GET, groupDataUrl) {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("groupId", groupID);
				return params;
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyRequest.errorMessage(GroupData.this, volleyError);
			}

			@Override
			public void onResponse(Object o) {
				if (o != null) {

					try {
						JSONObject jsonObject = new JSONObject((String) o);

						// A result of "0" carries an error message; any other value is parsed as a
						// whole into GeoupBean with Gson.
						if (jsonObject.optString("result").equals("0")) {
							showDiao(jsonObject.optString("message"));
						} else {
							Gson gson = new Gson();

							GeoupBean geoupBean = gson.fromJson(o.toString(), GeoupBean.class);

							groupList.clear();
							groupList.add(geoupBean);

							// The flag is only ever set to true here, so once the user is found to
							// be master it stays true on later reloads.
							if (loginUser.getMyAuraId().equals(groupList.get(0).getMaster())) {
								isGroupMaster = true;
							}

							if (isGroupMaster) {
								group_exit.setText("删除并退出");
							} else {
								group_exit.setText("退出");
							}

							groupClassifycode = groupList.get(0).getCategoryCode();

							menberList.clear();

							StringBuilder builder = new StringBuilder();

							for (int i = 0; i < groupList.get(0).getMembers().size(); i++) {
								// The isflag marker is cleared on every loaded member before it
								// goes into menberList.
								groupList.get(0).getMembers().get(i).setIsflag(false);
								menberList.add(groupList.get(0).getMembers().get(i));

								builder.append(groupList.get(0).getMembers().get(i)
										.getMemberId()).append(",");
							}

							// Builds the ",id1,id2" form, with a leading comma and no trailing
							// one, that the chooser result is compared against; members x and y
							// give ",x,y".
							usID = "," + builder.toString().substring(0, builder.length() - 1);

							setTitleCenterTxt("群资料（" + menberList.size() + "人）");

							loader.dispaly(groupList.get(0).getImgPath(), group_head_img);

							group_name_text.setText(groupList.get(0).getGroupName());

							group_classify_text.setText(groupList.get(0).getCategoryName());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The grid is refreshed after any non-null response, including one that failed
					// to parse.
					myGridAdapter.setData();
				} else {
					showDiao("网络异常，请检查网络！");
				}

			}
		};

		volleyRequest.execute();
	}

	/**
	 * Bottom sheet offering camera, gallery or cancel; each choice dismisses the sheet after
	 * starting its activity.
	 */
	private void Dialog() {

		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_register, null);

		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);

		TextView photograph, photo, cancel;

		photograph = (TextView) dialogView.findViewById(R.id.photograph);

		photo = (TextView) dialogView.findViewById(R.id.photo);

		cancel = (TextView) dialogView.findViewById(R.id.cancel);

		photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				if (cameraIntent.resolveActivity(getPackageManager()) != null) {
					// 设置系统相机拍摄照片完成后图片文件的存放地址
					mTmpFile = FileUtils.createTmpFile(GroupData.this);

					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mTmpFile));
					startActivityForResult(cameraIntent, 100);

				} else {
					showDiao(R.string.msg_no_camera);
				}
				dialog.dismiss();
			}
		});

		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Single-selection mode with at most one image, as the avatar needs only one
				// picture.
				int selectedMode = 0;

				int maxNum = 1;

				Intent intent = new Intent(GroupData.this, MultiImageSelectorActivity.class);

				intent.putExtra("show_camera", false);

				intent.putExtra("max_select_count", maxNum);

				intent.putExtra("select_count_mode", selectedMode);

				if (mSelectPath != "") {
					intent.putExtra("default_list", mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		// The content view is set after show().
		dialog.getWindow().setContentView(dialogView);

	}

	/**
	 * Rename dialog; the current name is shown as a hint. For an existing group the new name is
	 * sent to the server, otherwise it is only kept in name and shown until creation.
	 */
	private void modify(final String groupName) {

		View view = LayoutInflater.from(this).inflate(R.layout.group_modify_name, null);

		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);

		final EditText group_name_edit = (EditText) view.findViewById(R.id.group_name_edit);

		group_name_edit.setHint(groupName);

		TextView nomotify, okmotify;

		nomotify = (TextView) view.findViewById(R.id.nomotify);

		okmotify = (TextView) view.findViewById(R.id.okmotify);

		dialog.show();
		dialog.getWindow().setContentView(view);

		nomotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		okmotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (groupID != null && groupID.length() > 0) {
					name = group_name_edit.getText().toString();
					modifGroupName(name);
					dialog.dismiss();
				} else {
					name = group_name_edit.getText().toString();
					group_name_text.setText(name);
					dialog.dismiss();
				}

			}
		});

	}

	/**
	 * Posts the new name to the modify endpoint with the user's ID and permission "0".
	 */
	private void modifGroupName(final String name) {

		volleyRequest = new VolleyRequest(this, Method.POST, alterUrl) {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("userId", loginUser.getMyAuraId());

				params.put("permission", "0");

				params.put("groupId", groupID);

				params.put("groupName", name);

				return params;
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyRequest.errorMessage(GroupData.this, volleyError);
			}

			@Override
			public void onResponse(Object o) {

				if (o != null) {
					// The label and the cached group are updated on any non-null response, before
					// its message is read.
					group_name_text.setText(name);
					groupList.get(0).setGroupName(name);
					try {
						JSONObject jsonObject = new JSONObject((String) o);

						showDiao(jsonObject.optString("message"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDiao("修改失败");
				}

			}
		};

		volleyRequest.execute();
	}

	// 上传图片
	private void upGroupHead(String path) {
		UpImg.strImg(this, path);
	}

	// 上传头像返回方法
	@Override
	public void returnvalue(byte[] responseBody) {
		
		returnImgPath = new String(responseBody);

		if (!TextUtils.isEmpty(returnImgPath)) {

			try {
				JSONObject jsonObject = new JSONObject(returnImgPath);
				String path = jsonObject.getJSONObject("data").getString("avatar");

				// 上传到接口中
				if (groupID != null && groupID.length() > 0) {
					modifhead(path);
				} else {
					createGroup(menid, groupClassifycode, name, path);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showDiao("上传群头像返回失败");
		}

	}

	// 上传头像返回错误数据
	@Override
	public void returnerror(int statusCode, byte[] responseBody) {
		showDiao("上传群头像失败");
	}

	// 修改群头像接口调用
	private void modifhead(final String imgPath) {
		// Shares the modify endpoint with the rename but sends imgPath instead of groupName.
		volleyRequest = new VolleyRequest(this, Method.POST, alterUrl) {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("userId", loginUser.getMyAuraId());

				params.put("permission", "0");

				params.put("groupId", groupID);

				params.put("imgPath", imgPath);

				return params;
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyRequest.errorMessage(GroupData.this, volleyError);
			}

			@Override
			public void onResponse(Object o) {
				try {
					JSONObject jsonObject = new JSONObject((String) o);

					// optInt also turns a string "1" into 1, so either form of the result field
					// shows the message.
					if (jsonObject.optInt("result") == 1) {
						showDiao(jsonObject.optString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		volleyRequest.execute();
	}

	/**
	 * Confirmation dialog that deletes stored messages for this group ID, then sends what = 1 to
	 * the group chat and message list handlers when those handlers exist so they can refresh.
	 */
	private void logout() {
		final MyDialogView mdv = new MyDialogView(this);
		mdv.setParms("删除提醒", "是否要删除当前群聊天记录", "", "取消", "确定",
				new MyDialogView.MyDialogViewCallBack() {

					@Override
					public void onSure() {
						SignDao signDao = new SignDao(GroupData.this);
						signDao.open();

						signDao.deleteMsgOfId(groupID);
						mdv.dismiss();

						if (GroupChatActivity.mHandler != null) {
							Message grmsg = new Message();
							grmsg.what = 1;
							GroupChatActivity.mHandler.sendMessage(grmsg);
						}

						if (MyMessageActivity.mmHndler != null) {
							Message msg = new Message();
							msg.what = 1;
							MyMessageActivity.mmHndler.sendMessage(msg);
						}
					}

					@Override
					public void onCancel() {
						mdv.dismiss();
					}
				}, null);
		mdv.show_gray(new View(this));
	}

	// 回调方法
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				mSelectPath = "";
				// Only the first selected path is used, matching max_select_count of 1.
				mSelectPath = data.getStringArrayListExtra("select_result").get(0);
				Bitmap bitmap = new IMGManager().returnBitMapfromCache2(mSelectPath, 1);
				group_head_img.setImageBitmap(bitmap);
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				mSelectPath = "";
				if (mSelectPath == "") {
					// The camera result carries no path, so the file prepared in Dialog before
					// launch is used.
					mSelectPath = mTmpFile.getAbsolutePath();
					Bitmap bitmap = new IMGManager().returnBitMapfromCache2(mSelectPath, 1);
					group_head_img.setImageBitmap(bitmap);
				}

				else {
					showDiao("只能添加1张图片");
				}
			}
		} else if (requestCode == 201) {
			// Reloads on any return from the delete screen, whatever the result code.
			getGroupData();
		} else if (requestCode == 101 && resultCode == 101) {
			group_classify_text.setText(data.getStringExtra("classify"));
			groupClassifycode = data.getStringExtra("categoryCode");
		} else if (requestCode == CommunicationRecordActivity.COMMUNICATION_RESULT_CODE
				&& resultCode == CommunicationRecordActivity.COMMUNICATION_RESULT_CODE) {// 确定返回的选择

			System.out.println("uuu=======" + data.getStringExtra(CommunicationRecordActivity.CHOOSE_USERS));

			usID = data.getStringExtra(CommunicationRecordActivity.CHOOSE_USERS);

			String menID = "";

			// With usidflag ",a,b" and a returned ",a,b,c,d", removing the old part leaves ",c,d"
			// and dropping the first character gives "c,d", the IDs to invite. An equal length or
			// a missing old part leaves menID empty and nothing is sent.
			if (usID.length() != usidflag.length()) {

				if (usID.indexOf(usidflag) != -1) {
					String ID = usID.replaceAll(usidflag, "");
					menID = ID.substring(1, ID.length());
				}

			}

			menberList.clear();

			// The list is replaced by the chooser's list, so the grid shows the new selection
			// before the server confirms it.
			menberList = (ArrayList<GeoupBean.MembersEntity>) data
					.getSerializableExtra(CommunicationRecordActivity.MEMBERSENTITIES);

			myGridAdapter.setData();

			// While creating a group the selection is only kept locally; invites are sent only for
			// an existing group.
			if (groupID != null && groupID.length() > 0) {
				if (!menID.equals("")) {
					addGroupMenber(menID);
				}
			}
		}
	}

	/**
	 * Invites the comma-separated IDs on behalf of the group master from the loaded group, then
	 * reloads the group when a response arrives.
	 */
	private void addGroupMenber(final String menberID) {
		volleyRequest = new VolleyRequest(this, Method.POST, addMenberUrl) {

			@Override
			public Map<String, String> setParams() {

				HashMap<String, String> params = new HashMap<String, String>();

				params.put("groupId", groupID);

				params.put("senderId", groupList.get(0).getMaster());

				params.put("receiverIds", menberID);

				return params;
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyRequest.errorMessage(GroupData.this, volleyError);
			}

			@Override
			public void onResponse(Object o) {

				if (o != null) {
					getGroupData();
				} else {
					showDiao("添加群成员失败");
				}

			}
		};

		volleyRequest.execute();
	}

	private void logOutGroup() {
		showDialog("退出群组中...");
		volleyRequest = new VolleyRequest(this, Method.POST, logoutGroup) {

			@Override
			public Map<String, String> setParams() {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("groupId", groupID);

				params.put("userId", loginUser.getMyAuraId());
				return params;
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissDialog();
				volleyRequest.errorMessage(GroupData.this, volleyError);

			}

			@Override
			public void onResponse(Object o) {
				dismissDialog();
				if (o != null) {
					Intent intent = new Intent(GroupData.this, MyGroupActivity.class);
					// CLEAR_TOP drops the activities above an existing group list instance, so the
					// user does not return to this group's screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					showDiao("退出失败，请重新退出");
				}
			}
		};

		volleyRequest.execute();

	}

	/**
	 * Master-only path from the exit dialog; same request shape and navigation as logOutGroup but
	 * hits the delete endpoint.
	 */
	private void setdeleteGroup() {
		showDialog("删除群组中...");
		volleyRequest = new VolleyRequest(this, Method.POST, deleteGroup) {

			@Override	
			public Map<String, String> setParams() {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("groupId", groupID);

				params.put("userId", loginUser.getMyAuraId());
				return params;
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissDialog();
				volleyRequest.errorMessage(GroupData.this, volleyError);

			}

			@Override
			public void onResponse(Object o) {
				dismissDialog();
				if (o != null) {
					Intent intent = new Intent(GroupData.this, MyGroupActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					showDiao("删除失败，请重新删除");
				}

			}
		};

		volleyRequest.execute();
	}

	// 适配器
	class MyGridAdapter extends BaseAdapter {

		public MyGridAdapter() {
			super();
		}

		/**
		 * Called after menberList changes or is replaced.
		 */
		public void setData() {
			notifyDataSetChanged();
		}

		/**
		 * n members give n+2 cells for the master of an existing group (add and delete), n+1 for
		 * other members or while creating, 0 for an existing group with no loaded members, and 1
		 * (just add) while creating with none picked.
		 */
		@Override
		public int getCount() {

			int count = 1;

			if (menberList != null && menberList.size() > 0) {
				if (groupID != null && groupID.length() > 0) {// 如果已经创建了群
					if (isGroupMaster) {// 如果是群主才有删除按钮
						count = menberList.size() + 2;// 必须要加一个添加按钮和删除按钮
					} else {// 不是群主只有添加按钮
						count = menberList.size() + 1;// 必须要加一个添加按钮
					}
				} else {// 没创建过群组都必须要三个人以上

					count = menberList.size() + 1;
				}

			} else {
				if (groupID != null && groupID.length() > 0) {
					count = 0;
				} else {
					count = 1;// 必须要有一个添加按钮
				}
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return menberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh view for every cell instead of reusing convertView.
			View view = View.inflate(GroupData.this, R.layout.gridview_view, null);

			ImageView image = (ImageView) view.findViewById(R.id.image_gridview);

			TextView nameText = (TextView) view.findViewById(R.id.name_text);
			if (menberList == null) {
				image.setImageDrawable(mContext.getResources().getDrawable(
						R.mipmap.group_add));
			} else {
				if (position < menberList.size()) {
					loader.dispaly(menberList.get(position).getImgPath(), image);
					nameText.setText(menberList.get(position).getScreenName());
				} else {
					if (groupID != null && groupID.length() > 0) {
						if (isGroupMaster) {

							// The first cell after the members is add; for the master the one
							// after it is delete.
							if (position == menberList.size()) {
								image.setImageDrawable(mContext.getResources().getDrawable(
										R.mipmap.group_add));
							} else {
								image.setImageDrawable(mContext.getResources().getDrawable(
										R.mipmap.group_cut));
							}

						} else {

							image.setImageDrawable(mContext.getResources().getDrawable(
									R.mipmap.group_add));
						}
					} else {

						image.setImageDrawable(mContext.getResources().getDrawable(
								R.mipmap.group_add));
					}

				}

			}

			return view;
		}

	}

	// 返回按钮处理

	@Override
	public void finish() {
		// Every way of closing reports GROUP_FINISH to the caller, including after a successful
		// creation.
		setResult(GroupChatActivity.GROUP_FINISH);
		super.finish();
	}

	/**
	 * Decodes the file twice: first only its bounds, then a downsampled bitmap, which is stretched
	 * to exactly w by h.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {

		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);

		int width = opts.outWidth;
		int height = opts.outHeight;

		float scaleWidth = 0.f, scaleHeight = 0.f;

		// A file within both bounds leaves the scale at 0, and BitmapFactory treats a sample size
		// below 1 as 1, so it decodes at full size.
		if (width > w || height > h) {

			scaleWidth = ((float) width) / w;

			scaleHeight = ((float) height) / h;

		}

		opts.inJustDecodeBounds = false;

		float scale = Math.max(scaleWidth, scaleHeight);

		// For an 800x600 image and a 200x200 target, the scales are 4 and 3, the larger one gives
		// inSampleSize 4, and the 200x150 decode is then scaled to 200x200.
		opts.inSampleSize = (int) scale;

		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path,
				opts));

		return Bitmap.createScaledBitmap(weak.get(), w, h, true);

	}

}
