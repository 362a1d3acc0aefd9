/*
 * After every edit, re-marks the whole text. Old image spans are removed, then each match of
 * EmotionUtil's emotion pattern that maps to a default face or emoji gets an ImageSpan with its
 * picture. The characters themselves are never changed, only their spans.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.allarex.doulao.utils.EmotionUtil;

import java.util.regex.Matcher;

/**
 * 能显示表情的输入框
 * The text keeps the face tokens ("/微笑", "{1f604}"); every face and emoji token of EmotionUtil
 * is drawn as its picture at the size of the text, however it got into the box.
 */
public class EmotionEditText extends EditText {

	public EmotionEditText(Context context) {
		this(context, null);
	}

	public EmotionEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				formatEmotion(s);
			}
		});
	}

	private void formatEmotion(Editable s) {
		// Dropping every old span first stops an edited or deleted token from keeping its picture.
		for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
			s.removeSpan(span);
		}
		// Pictures are 1.3 times the text size, so 40 px text gives 52 px squares.
		int size = (int) (getTextSize() * 1.3f);
		Matcher matcher = EmotionUtil.getEmotionPattern().matcher(s);
		while (matcher.find()) {
			String group = matcher.group();
			// A "/" match that is not a face name loses characters from its end until it is a key
			// of defaultFaceMap or only two characters remain, so "/微笑x" becomes "/微笑". The
			// characters cut off are not scanned again.
			while (group.startsWith("/") && group.length() > 2 && !EmotionUtil.defaultFaceMap.containsKey(group)) {
				group = group.substring(0, group.length() - 1);
			}
			Integer resId = EmotionUtil.defaultFaceMap.get(group);
			// Face names are tried before emoji codes.
			if (resId == null) {
				resId = EmotionUtil.emojiFaceMap.get(group);
			}
			if (resId != null) {
				Drawable drawable = getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				// The span covers only the trimmed token, starting at the match start.
				s.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.start() + group.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
