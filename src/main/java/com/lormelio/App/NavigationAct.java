package com.lormelio.App;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.Tools.Trans;
import com.lormelio.App.Main.MainAct;

/**
 * Guide pager that shows one image of ImageIds at a time in a ViewFlipper; flinging left past the
 * last image closes it.
 */
public class NavigationAct extends ActivityGroup {

	private ViewFlipper llGroup = null;
	private GestureDetector detector = null;
	/**
	 * Stays "0" unless the starting Intent carries a "Welcome" extra; only "0" opens MainAct after
	 * the last page.
	 */
	private String Welcome = "0";
	private boolean IsInit = false;
	//首次加载值
	private int CurrIndex=0;
	//引导图片组
	private int[] ImageIds={R.drawable.navigation1,
			R.drawable.navigation2,
			R.drawable.navigation3,
			R.drawable.navigation4,
			R.drawable.navigation5,
			R.drawable.navigation6};
	//引导图点组
	private int[] ImagePointIds={R.id.imgSlidePoint1,
			R.id.imgSlidePoint2,
			R.id.imgSlidePoint3,
			R.id.imgSlidePoint4,
			R.id.imgSlidePoint5,
			R.id.imgSlidePoint6};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_navigation);

		detector = new GestureDetector(this, OnGesture);
		if (getIntent().getStringExtra("Welcome") != null)
			Welcome = getIntent().getStringExtra("Welcome");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// InitView runs on the first onResume only, so returning to this activity does not add
		// another image to the flipper.
		if (!IsInit) {
			IsInit = true;
			InitView();
		}
	}

	private void InitView() {
		llGroup = (ViewFlipper) findViewById(R.id.llGroup);
		llGroup.addView(getImageView(CurrIndex));
	}

	// 获取View对象
	private ImageView getImageView(int Index) {
		ImageView img = new ImageView(this);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		img.setBackgroundResource(ImageIds[Index]);
		return img;
	}
	
	//切换View对象
	private void SwitchingView(int Index) {
		// ImagePointIds is indexed with the same Index as ImageIds, so both arrays must keep the
		// same length and order.
		for(int point:ImagePointIds)
			((ImageView)findViewById(point)).setBackgroundResource(R.drawable.slide);
		((ImageView)findViewById(ImagePointIds[Index])).setBackgroundResource(R.drawable.slideon);
		// The flipper holds at most two children, so the older one is dropped before the incoming
		// image is added. With two children, showNext and showPrevious both wrap onto the other
		// child, so either call displays the new image.
		if(llGroup.getChildCount()>1){
			llGroup.removeViewAt(0);
		}
		llGroup.addView(getImageView(Index));
		// Compared before CurrIndex is updated below.
		if(CurrIndex>Index)
			llGroup.showPrevious();
		else
			llGroup.showNext();
		CurrIndex=Index;
	}
	
	private void RightGesture() {
		llGroup.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_tab_right_in));
		llGroup.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_tab_right_out));
		// On the first page a right fling only sets the animations, and nothing moves.
		if(CurrIndex>0)
			SwitchingView(CurrIndex-1);
	}

	private void LeftGesture() {
		llGroup.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_tab_left_in));
		llGroup.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_tab_left_out));
		if(CurrIndex<ImageIds.length-1){
			SwitchingView(CurrIndex+1);
		} else{
			// With any other Welcome value the activity just finishes and returns to whatever
			// opened it.
			if (Welcome.equals("0")) {
				startActivity(new Intent(this, MainAct.class));
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (llGroup != null) {
			llGroup.removeAllViews();
			llGroup = null;
		}
		ImageIds=null;
		ImagePointIds=null;
		detector=null;
		OnGesture=null;
		Welcome=null;
		setContentView(R.layout.nullview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so the guide cannot be left with the Back key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null)
			return detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector here sees every touch before child views consume it, so flings work
		// over the whole screen.
		if (detector != null)
			detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private GestureDetector.OnGestureListener OnGesture = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			
			// A positive difference means the finger moved left. Example: from x=500 to x=200
			// gives 300; if that exceeds Trans.GetPX(100.0, ...), the next page opens. Smaller
			// moves in either direction are ignored.
			if ((e1.getX() - e2.getX()) < (-Trans.GetPX(100.0, NavigationAct.this))) {
				RightGesture();
			} else if (e1.getX() - e2.getX() > (Trans.GetPX(100.0, NavigationAct.this))) {
				LeftGesture();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	
}
