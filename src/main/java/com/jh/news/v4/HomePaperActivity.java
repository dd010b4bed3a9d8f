/*
 * Hosts the news home page: a left sliding menu holding SlideMenuFragment and a content frame
 * holding the current BaseFragment. Static fields share the menu, the content fragment, the
 * activity and isMenu with other classes, and the splash page prepares some of them. On creation
 * content comes from a prepared baseFragment, or from the menu's first section if it has finished
 * loading; otherwise a progress dialog stays up until the menu calls Call. Back closes an open
 * menu first, and needs a second press within 2000 ms to exit, which drops the static fragments.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jh.common.appmanager.AppManager;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.imageandtest.activity.BaseFragment;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.imageandtest.bean.SideiItemDto;

import java.util.List;

/**
 * 新闻的主页面（侧滑栏）
 * 
 */
public class HomePaperActivity extends SlidingFragmentActivity implements
		SlideMenuFragment.IGetFristPartDtoCall {

	/**
	 * Assigned in onCreate; every other method that uses it relies on that.
	 */
	private static SlidingMenu mSlidingMenu;
	public static BaseFragment baseFragment;
	public static SlideMenuFragment menuFragment; 
	public static Activity activity;
	private ProgressDialog progressDialog  = null;
	/**
	 * True once this activity is created; the splash page resets it to false.
	 */
	public static boolean isMenu= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Point point = getScreen();

		HomePaperActivity.activity = this;
		HomePaperActivity.isMenu = true;
		MarketMainActivity.userAppClass = getClass();
		// Reuses the menu built by the splash page; a new one is made if none exists, for example
		// after exit cleared it.
		if (menuFragment == null) {
			menuFragment = new SlideMenuFragment();
		}
		// From here on the menu's first-section callback lands on this activity's Call.
		menuFragment.setIGetFristPartDtoCall(this);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// The menu takes 70% of the display width, e.g. 1080 gives 756; 260 is used when the width
		// is not positive.
		if(point.x>0){
			mSlidingMenu.setBehindWidth((int)( point.x* 0.7f));
		}else{
			mSlidingMenu.setBehindWidth(260);
		}
		
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commitAllowingStateLoss();
		progressDialog = new ProgressDialog(this,true);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		if(baseFragment!=null){
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, baseFragment).commitAllowingStateLoss();
		}else{
			// If the menu has finished loading, its first section is shown at once; otherwise the
			// dialog stays up until the menu calls Call.
			if(menuFragment.getLoadingType()!=SlideMenuFragment.LoadingType.Loading){
				Call(menuFragment.getFristLoadingData());
				progressDialog.dismiss();
			}else{
				progressDialog.show();
			}
		}
		
		AppManager.setRootActivity(this);
	}

	
	@Override
	public void toggle() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(false);
		} else {
			mSlidingMenu.showMenu(false);
		}
	}

	/**
	 * 移除板块的新消息标记
	 * @param partId
	 */
	public void RemovehasNew(String partId) {
		menuFragment.RemoveNews(partId);
	}

	
	/**
	 * 设置滑动效果
	 * @param fullscreen
	 */
	public void setTouchModeFullscreen(boolean fullscreen) {
		if (fullscreen)
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		else
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	private void initTouchModeFullscreen() {
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public final static int EXITAPPLICATION = 1000;
	private boolean isExit = false;
	/**
	 * isExit stays true for 2000 ms after the first back press; the EXITAPPLICATION message clears
	 * it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case EXITAPPLICATION:
				isExit = false;
				break;
			}
			return false;
		}
	});

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent(false);
				return true;
			} else {
				if (!isExit) {
					isExit = true;

					Toast.makeText(this, this.getString(R.string.press_again_shut_down),
							Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessageDelayed(
							EXITAPPLICATION, 2000);
					return true;
				} 
				else {					
					// On the second press within the window, exit() runs and the key then falls
					// through to the default back handling.
					exit();
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 退出应用，释放资源
	 */
	private void exit(){
		// Clearing the statics makes the next launch build fresh fragments; the content fragment
		// gets fragmentExit first.
		if(menuFragment!=null){
			menuFragment=null;
		}
		if(baseFragment!=null){
			baseFragment.fragmentExit();
			baseFragment = null;
		}
		System.gc();
	}
	/**
	 * 右边切换新的fragment
	 */
	public void switchRightFragment(final BaseFragment newBaseFragment) {
		// Closes the menu, ends the old fragment and restores full-screen touch before the swap;
		// if a step throws, the error is only printed.
		try{
		mSlidingMenu.showContent(true);
		if(baseFragment!=null){
			baseFragment.fragmentExit();
		}
		initTouchModeFullscreen();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, newBaseFragment).commit();
			baseFragment = newBaseFragment;
			mSlidingMenu.showContent();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Call(SideiItemDto itemDto) {
		String partid="";
		if(itemDto!=null){
			partid = itemDto.getPartId();
		}
		ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningTaskInfo> tasks = activityManager.getRunningTasks(10);           
		// Content changes only when this class is the top activity of the first running task;
		// otherwise nothing happens and the dialog stays up. Errors such as an empty task list are
		// caught.
		try{
		  // 仅当本页面位于栈顶时才替换内容
		  if(tasks.get(0).topActivity.getClassName().equals("com.jh.news.v4.HomePaperActivity")){
			// A fragment is created only if none exists and the part id is non-empty.
			if(baseFragment==null && partid.length()>0){
				baseFragment = new SlidiTemType_ListFragment(partid,null);  	
			} 
			// With no section there is no content to show, but the progress still closes.
			if(baseFragment!=null){
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, baseFragment).commitAllowingStateLoss();
			}
			// With no section there is no content to show, but the progress dialog still closes.
			progressDialog.dismiss();
		  }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public Point getScreen(){
		WindowManager wm = this.getWindowManager();
	    Display display = wm.getDefaultDisplay();

	    int w = display.getWidth();
	    int h = display.getHeight();
	    return new Point(w, h); 
	}


	public BaseFragment getBaseFragment() {
		return baseFragment;
	}


	public void hasNews(String partid) {
		if(baseFragment!=null){
			baseFragment.hasNews(partid);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the root registration made in onCreate.
		AppManager.setRootActivity(null);
		super.onDestroy();
	}

}
