/*
 * Makes RadioButtons act as one exclusive group even when they sit inside nested layouts. After
 * inflation the whole child tree is walked once to collect the buttons. Each button then gets a
 * listener that unchecks all the others when it becomes checked.
 */
package com.allarex.doulao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以多行排列的RadioGroup
 * The RadioButtons may sit in nested rows; checking one unchecks every other button in the group.
 */
public class RadioGroup extends LinearLayout {

	private List<RadioButton> buttons = new ArrayList<RadioButton>();

	public RadioGroup(Context context) {
		super(context);
	}

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Buttons are collected only here, after inflation, so a RadioButton added later does not
		// join the group.
		findButtons(this);
		for (RadioButton button : buttons) {
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking the others fires their own listeners with isChecked false, and
					// those do nothing, so there is no loop.
					if (isChecked) {
						for (RadioButton other : buttons) {
							if (other != buttonView) {
								other.setChecked(false);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * A depth-first walk, so buttons are listed in layout order however deeply they are nested.
	 */
	private void findButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				buttons.add((RadioButton) child);
			} else if (child instanceof ViewGroup) {
				findButtons((ViewGroup) child);
			}
		}
	}
}
