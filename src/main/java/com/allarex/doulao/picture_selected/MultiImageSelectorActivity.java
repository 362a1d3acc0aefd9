/*
 * Lets the user pick pictures from the device's media store, or take a new one with the camera,
 * and hands the chosen paths back to the caller. initData reads the launch options, seeds the
 * selection in multi mode and loads every image path, newest first. initUi builds a grid adapter
 * over that list, with an extra leading camera cell when enabled, and initListener turns cell taps
 * into selection changes. resultList is the shared selection: the grid check marks, the
 * done-button counter and the returned extra all read it. A camera shot goes through a temporary
 * file whose path is kept in the saved state, so it survives the activity being recreated.
 */
package com.allarex.doulao.picture_selected;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.picture_selected.utils.FileUtils;
import com.allarex.doulao.ui.ImageLoaders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：列出手机里的图片（MediaStore），新的在前。
 * 单选模式点一张即返回；多选模式勾选至多 max_select_count 张后点"完成"返回。
 * show_camera 为 true 时第一格是拍照，拍好的照片直接返回。
 * 多选模式下 default_list 里的路径先勾上。结果以路径列表 select_result 返回（RESULT_OK）。
 */
public class MultiImageSelectorActivity extends BaseActivity {

	/** 最大图片选择数，int，默认 9 */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** 选择模式，默认多选 */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** 是否显示拍照，默认显示 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 选择结果，ArrayList&lt;String&gt; 图片路径 */
	public static final String EXTRA_RESULT = "select_result";
	/** 默认选择的图片，ArrayList&lt;String&gt; */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

	/** 单选 */
	public static final int MODE_SINGLE = 0;
	/** 多选 */
	public static final int MODE_MULTI = 1;

	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static final int REQUEST_CAMERA = 100;
	/**
	 * Saved-state key for the pending camera file's absolute path, so the photo can still be found
	 * after the activity is recreated while the camera app is in front.
	 */
	private static final String KEY_TMP_FILE = "key_tmp_file";

	/**
	 * Selected paths in tap order; this same list object is put into the result intent.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Grid positions map onto this list, shifted by one when the camera cell is shown.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Maximum number of selections in multi mode (default 9); it is also the second number in the
	 * done-button text.
	 */
	private int mDefaultCount;
	private int mode;
	private boolean mIsShowCamera;
	/**
	 * File the camera was told to write into; null until a capture is started or restored from
	 * saved state.
	 */
	private File mTmpFile;

	private GridView mGridView;
	private BaseAdapter mAdapter;
	private Button mSubmitButton;
	private ImageLoaders imageLoaders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pending camera file is restored before anything else, so onActivityResult can still
		// locate the photo if the activity was rebuilt while the camera was open.
		if (savedInstanceState != null && savedInstanceState.getString(KEY_TMP_FILE) != null) {
			mTmpFile = new File(savedInstanceState.getString(KEY_TMP_FILE));
		}
		setContentView(R.layout.multiimageselector_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mTmpFile != null) {
			outState.putString(KEY_TMP_FILE, mTmpFile.getAbsolutePath());
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Defaults are 9 pictures, multi mode, and the camera cell shown.
		mDefaultCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mIsShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		// 传入的不是路径列表时（例如一个字符串）取到的是 null，当作没有默认选择
		ArrayList<String> tmp = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		// Single mode ignores default selections, so a tap there always returns exactly one path.
		if (mode == MODE_MULTI && tmp != null) {
			resultList.addAll(tmp);
		}
		imageLoaders = new ImageLoaders(this);
		loadImages();
	}

	/**
	 * 读取手机里的图片路径，按加入时间倒序
	 */
	private void loadImages() {
		// Only the file path and added time are read; sorting on DATE_ADDED DESC puts the newest
		// image first.
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// 没有媒体库时 query 返回 null
		if (cursor == null) {
			return;
		}
		// Each row's DATA column is taken as a plain file path, and the column index is looked up
		// again for every row.
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			images.add(path);
		}
		cursor.close();
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("选择图片");
		showTitleIBtnLeft();
		// Only multi mode gets a done button, because single mode returns on the first tap.
		if (mode == MODE_MULTI) {
			String[] titles = {"完成"};
			List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
			listeners.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Done with nothing selected does nothing, so this button never returns an
					// empty list.
					if (resultList.size() > 0) {
						finishWithResult();
					}
				}
			});
			addTitleTxtRights(titles, R.color.white, listeners);
			// mSubmitButton must be found before updateDoneText runs, since that method writes
			// straight into it.
			mSubmitButton = (Button) llRight.findViewById(R.id.button1);
			updateDoneText();
		}
		mGridView = (GridView) findViewById(R.id.multiimageselector_grid);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// One extra cell sits at the front for the camera when it is enabled; for example,
				// 20 images give 21 cells.
				return mIsShowCamera ? images.size() + 1 : images.size();
			}

			@Override
			public Object getItem(int position) {
				if (mIsShowCamera) {
					// Position 0 is the camera cell and yields null; other positions shift back by
					// one, so cell 3 shows images.get(2).
					return position == 0 ? null : images.get(position - 1);
				}
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cells are recycled, so every branch below sets the image and the check mark
				// visibility again instead of relying on a previous bind.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.multiimageselector_item, parent, false);
				}
				ImageView image = (ImageView) convertView.findViewById(R.id.multiimageselector_image);
				ImageView check = (ImageView) convertView.findViewById(R.id.multiimageselector_check);
				String path = (String) getItem(position);
				if (path == null) {
					// 拍照格
					image.setImageResource(R.mipmap.addphoto);
					check.setVisibility(View.GONE);
				} else {
					imageLoaders.dispaly("file://" + path, image);
					if (mode == MODE_MULTI) {
						check.setVisibility(View.VISIBLE);
						// The check mark is recomputed from resultList on every bind, which is why
						// taps only need to call notifyDataSetChanged.
						check.setImageResource(resultList.contains(path) ? R.mipmap.report_on : R.mipmap.report_off);
					} else {
						check.setVisibility(View.GONE);
					}
				}
				return convertView;
			}
		};
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = (String) mAdapter.getItem(position);
				// A null item can only come from position 0 with the camera cell shown.
				if (path == null) {
					showCameraAction();
				} else if (mode == MODE_SINGLE) {
					// Single mode replaces any selection with this one path and returns at once.
					resultList.clear();
					resultList.add(path);
					finishWithResult();
				} else {
					// Multi mode toggles: tapping a selected image unselects it, while adding
					// stops at mDefaultCount with a message; with a maximum of 9, the tenth tap is
					// refused.
					if (resultList.contains(path)) {
						resultList.remove(path);
					} else {
						if (resultList.size() >= mDefaultCount) {
							showDiao("最多选择" + mDefaultCount + "张图片");
							return;
						}
						resultList.add(path);
					}
					updateDoneText();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * "完成(已选/最多)"
	 */
	private void updateDoneText() {
		mSubmitButton.setText("完成(" + resultList.size() + "/" + mDefaultCount + ")");
	}

	/**
	 * 拍照，照片写入临时文件
	 */
	private void showCameraAction() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no app can handle the capture intent, and a message is
		// shown instead.
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			// The camera writes to the file passed as EXTRA_OUTPUT, which is why onActivityResult
			// reads mTmpFile rather than the returned intent.
			mTmpFile = FileUtils.createTmpFile(this);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} else {
			showDiao(R.string.msg_no_camera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// A successful shot normally finishes the screen: single mode replaces the selection,
			// and multi mode appends to it. When the multi-mode limit is already reached, the new
			// photo file is deleted and the screen stays open.
			if (resultCode == RESULT_OK && mTmpFile != null) {
				if (mode == MODE_SINGLE) {
					resultList.clear();
				} else if (resultList.size() >= mDefaultCount) {
					showDiao("最多选择" + mDefaultCount + "张图片");
					mTmpFile.delete();
					return;
				}
				resultList.add(mTmpFile.getAbsolutePath());
				finishWithResult();
			} else if (mTmpFile != null && mTmpFile.exists()) {
				// 没拍，删掉空的临时文件
				mTmpFile.delete();
			}
		}
	}

	/**
	 * Returns the current selection under select_result with RESULT_OK and closes the screen.
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, data);
		finish();
	}
}
