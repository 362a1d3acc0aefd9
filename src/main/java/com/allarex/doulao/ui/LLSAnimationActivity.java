/*
 * Plays a short full-screen intro and closes itself on the first touch. onCreate starts a
 * drop-and-grow animation on the large image; when it ends, the gather button appears and the
 * background image starts flickering. The first touch stops the flicker, plays the exit animation
 * on the large image and fades the button out. The end of that exit animation finishes the
 * activity, and isCheck makes sure the exit sequence starts only once.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.allarex.doulao.R;

/**
 * 抖啦luck系统动画
 *
 */
@SuppressWarnings("deprecation")
public class LLSAnimationActivity extends Activity {

	//抖啦标志大图手机摇晃下落动画
	private ImageView mImage;
	//迷雾动画
	private ImageView mImageBg;
	//聚宝动画
	private Button mGatherBtn;
	/**
	 * 共享动画集
	 */
	private AnimationSet mAnimationSet;
	/**
	 * 闪烁动画、渐大动画
	 */
	private Animation mAnimationBg,mScaleAnimation;
	
	private TranslateAnimation mTranslatemAnimation;
	
	/**
	 * Becomes true on the first touch, so cleartFlicker runs only once.
	 */
	private boolean isCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lls_animation_layout);
		// Stretches the window to the full screen in both directions, whatever size the window's
		// theme gives it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImage = (ImageView) findViewById(R.id.diamond_image);
		mGatherBtn = (Button) findViewById(R.id.gather_btn);
		mImageBg = (ImageView) findViewById(R.id.flicker_image);
		setDropAnimation(mImage);
	}

	/**
	 * 抖啦标志大图手机摇晃下落加载动画
	 *
	 */
	private void setDropAnimation(ImageView tranImage) {
		tranImage.setVisibility(View.VISIBLE);
		// false lets each child keep its own interpolator, so the bounce applies only to the fall
		// while the scale keeps the default curve. The set ends with its longest child, the 1000
		// ms scale.
		mAnimationSet = new AnimationSet(false); 
		//下落
		mTranslatemAnimation= new TranslateAnimation(0, 0, -1200, 0);
		mTranslatemAnimation.setDuration(800);
		mTranslatemAnimation.setInterpolator(new BounceInterpolator());
		mTranslatemAnimation.setFillAfter(true);
		mAnimationSet.addAnimation(mTranslatemAnimation);
		//由小到大
		mScaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(1000);
		mScaleAnimation.setFillAfter(true);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				mGatherBtn.setVisibility(View.VISIBLE);
				setFlickerAnimation(mImageBg);
			}
		});
		// setAnimation only attaches the set, which begins when the view is next drawn rather than
		// at once.
		mImage.setAnimation(mAnimationSet); 
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(isCheck){
			
			// After the first touch, events go straight to this activity's onTouchEvent and are no
			// longer dispatched to the child views.
			return super.onTouchEvent(ev);
		}
		cleartFlicker();
		isCheck = true;
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 关闭迷雾动画,抖圆大图缩小动画
	 */
	private  void cleartFlicker(){
		mImageBg.clearAnimation();
		
		//圆后由大渐缩小
		Animation barckAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_animation);
		mImage.setAnimation(barckAnimation);
        barckAnimation.start();
        // start() only marks the animation to begin on its next drawn frame, so this listener,
        // attached afterwards, still receives the start callback.
        barckAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				mImageBg.setVisibility(View.GONE);
				setFadeOut();
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				LLSAnimationActivity.this.mImage.setVisibility(View.GONE);
				LLSAnimationActivity.this.mImage.clearAnimation();
				LLSAnimationActivity.this.mImageBg.clearAnimation();
				LLSAnimationActivity.this.mGatherBtn.clearAnimation();
				// Closes the activity only after the exit animation has played out.
				finish();
			}
		});
	}
	
	/**
	 * 聚宝按钮淡出动画
	 */
	private void setFadeOut() {
		Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
		mGatherBtn.setAnimation(fade_out);
		fade_out.start();
		mGatherBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 闪烁动画
	 * @param flickerImage
	 */
	private void setFlickerAnimation(ImageView flickerImage){
		flickerImage.setVisibility(View.VISIBLE);
		mAnimationBg = AnimationUtils.loadAnimation(this, R.anim.flicker_animation);
		flickerImage.setAnimation(mAnimationBg);
		mAnimationBg.start();
	}
}
