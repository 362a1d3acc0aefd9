/*
 * Lets the user pick one album picture through MultiImageSelectorActivity, shows it, and runs
 * zxing's QRCodeReader over its pixels. onActivityResult drives the flow: loadBitmap reads the
 * file scaled down and decode turns it into text. If text is found, the activity ends with it; on
 * any failure a message is shown and the screen stays open. initUi must run before initListener,
 * because initListener uses the button that initUi finds.
 */
package com.allarex.doulao.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：用 zxing 识别二维码，识别出的文字以 "result" 返回（RESULT_OK）。
 * Stand-in for the camera preview: the camera is a device this build does not drive, so the frame
 * to decode is a picture the user picks from the album (through MultiImageSelectorActivity); the
 * decoding itself is zxing's real QR reader.
 */
public class CaptureActivity extends BaseActivity {

	/**
	 * This request code matches the picker's result in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 1;

	private ImageView mImage;
	private Button mPick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.capture_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("扫一扫");
		showTitleIBtnLeft();
		mImage = (ImageView) findViewById(R.id.capture_image);
		mPick = (Button) findViewById(R.id.capture_pick);
	}

	@Override
	protected void initListener() {
		mPick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureActivity.this, MultiImageSelectorActivity.class);
				// The camera is off and one picture is chosen in single mode, so the result list
				// holds one path.
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// Only the first path is used, since the picker was limited to one picture.
			ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			Bitmap bitmap = loadBitmap(paths.get(0));
			// A file that BitmapFactory cannot decode yields null here.
			if (bitmap == null) {
				showDiao("图片无法打开");
				return;
			}
			mImage.setImageBitmap(bitmap);
			String text = decode(bitmap);
			// decode returns null when no QR code is found or the code cannot be read.
			if (text == null) {
				showDiao("未识别到二维码");
				return;
			}
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			resultIntent.putExtras(bundle);
			// The text goes back in the extras under "result" before finish().
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * 按 2 的倍数缩小到边长不超过 1024 再读入
	 */
	private Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles until both sides fit within 1024. For example, 3000x2000 goes 1
		// → 2 → 4 and decodes at about 750x500. The loop stays at 1 if the bounds could not be
		// read.
		while (options.outWidth / sampleSize > 1024 || options.outHeight / sampleSize > 1024) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 识别二维码，识别不出返回 null
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// loadBitmap keeps each side at or under 1024, so this array stays at about a million ints
		// or fewer.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER spends more time looking for a code, and UTF-8 is the charset assumed for the
		// text.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}
}
