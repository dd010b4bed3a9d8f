/*
 * Shows a full-screen splash page and then hands off to the sliding news home page. On creation it
 * prepares the home page's shared menu fragment and its first content fragment, and sets the
 * window background from a cached start image or a bundled drawable. If the app is valid, or has
 * no validity record, it starts loading ads and schedules the hand-off after 5000 ms; otherwise it
 * shows a loading message and waits for a revalid callback. A background task fetches the
 * package's theme style and start-image URL, downloads the image into the file cache and remembers
 * its URL in the "FACEIMGURL" preferences for the next launch. The hasFinish flag, set on destroy
 * or back, stops the ad animation and the hand-off once the page is leaving.
 */
package com.jh.news.start.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.jh.advertisement.animation.AdvertisetiseAnimationFactory;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;
import com.jh.advertisement.manager.IAdsFisrtPageCallBack;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.appmanager.AppManager;
import com.jh.common.appmanager.BaseRootActivity;
import com.jh.common.appmanager.IAppInvalid;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.update.AppValidSetting;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.com.model.AppPackFaceStartImgDTO;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.v4.HomePaperActivity;
import com.jh.util.GsonUtil;

import java.io.File;

public class InitAcitivity extends BaseRootActivity{
	/**
	 * Main-thread handler through which both the 5-second timer and the revalid callback run
	 * finishTask.
	 */
	private Handler handler = new Handler();
	private Animation animation;
	/**
	 * Becomes true once the page is leaving; the ad animation and finishTask check it so neither
	 * acts after back or destroy.
	 */
	private boolean hasFinish =false;
	/**
	 * Length of the ad panel's slide-in animation, passed to the animation factory.
	 */
	private int duration = 100;
	private AdsViewForIndieApp advertiseView;
	/**
	 * Assigned only in the start-image task's success(); the download listener writes the new URL
	 * through it.
	 */
	private SharedPreferences sp;
	private FileCache fileCache;
	
	@Override
	protected void onDestroy() {
		// Set before super so a finishTask that is still pending does nothing.
		hasFinish = true;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Static home-page state is prepared before that activity exists. The new menu's callback
		// builds the first list fragment from the first section it reports.
		// HomePaperActivity.onCreate reuses this menu if it is still set and then replaces the
		// callback with its own.
		HomePaperActivity.isMenu = false;
	    HomePaperActivity.menuFragment = new SlideMenuFragment();  
	    HomePaperActivity.menuFragment.setIGetFristPartDtoCall(new SlideMenuFragment.IGetFristPartDtoCall() {  
	    				
					@Override  
					public void Call(SideiItemDto itemDto) {  
						String partid="";  
						if(itemDto!=null){  
							partid = itemDto.getPartId();  
						}  
						// A null item leaves partid as "", length 0, so no fragment is made; an
						// existing baseFragment is never replaced here.
						if(HomePaperActivity.baseFragment==null && partid.length()>0){  
							HomePaperActivity.baseFragment = new SlidiTemType_ListFragment(partid,null);  
						} 
					}  
				});  
		super.onCreate(savedInstanceState);
		((NewsApplication) this.getApplication()).setfaceTheme(new IFaceTheme() {
			
			@Override
			public void faceChange(int types) {
				
				// The theme index chosen by the application is stored through CommonUtils.
				CommonUtils.setThemeIndex(types);
			}
		});
		// 隐藏通知栏（全屏）
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// 设置背景图
		setStartPagerImg();
		// The background was set on the window just before the layout is inflated, so the start
		// image or fallback drawable shows behind it.
		setContentView(R.layout.activity_init);
		
		advertiseView = (AdsViewForIndieApp)findViewById(R.id.advertiseview);
		
		AppValidSetting appSet = new AppValidSetting(
				AppSystem.getInstance().getContext());
		// revalid posts finishTask, so a page stuck in the invalid branch moves on once the app
		// becomes valid; invalid does nothing.
		AppManager.getInstance().setInvalidHandler(new IAppInvalid() {
			
			@Override
			public void revalid(Context mContext) {
				handler.post(finishTask);
			}
			
			@Override
			public void invalid(Context mContext) {
				
			}
		});
		
		// Only a stored validity record that says invalid takes the else branch; no record, or a
		// valid one, proceeds normally.
		if(!appSet.hasValid() || appSet.isValid()){
			// The hand-off happens after 5000 ms whether or not an ad has shown.
			handler.postDelayed(finishTask, 5000);
			advertiseView.startLoadAdvertise(0);
		}else{
			// In the invalid case no timer is posted and no ads load; the page turns black and
			// shows a loading message until revalid.
			findViewById(R.id.startpager_icon_ll).setBackgroundColor(getResources().getColor(R.color.black));
			findViewById(R.id.init_layout).setBackgroundColor(getResources().getColor(R.color.black));
			showLoading(getString(R.string.try_loading), false);
		}
		//开始后，修改revelation的同步更新标志
		RevelationDBHelper.getInstance().stopAndUpdate();
		// When ad 0 shows, startpager_ll slides in from x = screen width to 0 over duration;
		// browseAdvertise(0) is called only after the slide ends and only if the page is still
		// active.
		advertiseView.setAdvertiseShow(new AdvertisementView.AdvertiseShow(){

			@Override
			public void advertiseShowing(AdvertisementView arg0, int index) {
				if(!hasFinish){
					final int screenWidth = AdvertisementUtils.getScreenWidth(InitAcitivity.this);
				    final RelativeLayout startpager_ll =(RelativeLayout) findViewById(R.id.startpager_ll);
				    startpager_ll.setVisibility(View.VISIBLE);
					animation = AdvertisetiseAnimationFactory.createTranslateAnimation(duration, 0, screenWidth,0,0,0);
					startpager_ll.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							if(!hasFinish){
								advertiseView.browseAdvertise(0);
							}
						}
					});
				}
			}},0);
		// Any tap anywhere on the ad view counts as a click on index 0.
		advertiseView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				advertiseView.clickAdvertise(0);
			}
		});
		
		// fileCache must be set before the task starts, because its success path and the download
		// use it.
		fileCache = FileCache.getInstance(this);
		getAppPackFaceStartImg();
		
		AppManager.setRootActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume so that each return to this page routes first-page ad results
		// into advertiseView; failures are ignored.
		AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(new IAdsFisrtPageCallBack() {
			@Override
			public void loadAdsSuccess(AdvertiseResponseDTO advertisebean,
					String type) {
				advertiseView.FillDataByFirstPage(advertisebean, type);		
			}

			@Override
			public void loadAdsFailed(String Msg) {
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hasFinish = true;
	};
	
	private void getAppPackFaceStartImg(){
		// Without a network nothing is requested, and the cached image and theme stay as they are.
		if(NetStatus.hasNet(this)){
			BaseTask loadFaceStartImgTask = new BaseTask(){
				String result;
				private AppPackFaceStartImgDTO response;
				@Override
				public void doTask() throws JHException {
					String packId = AppSystem.getInstance().getAppPackageId();
					// Builds the request body by hand; package id "abc" gives {"packId":"abc"}.
					String condition = "{\"packId\":\"" + packId + "\"}";
					try 
					{
						JHHttpClient client = ContextDTO.getWebClient();
						client.setConnectTimeout(30000);
						client.setReadTimeout(90000);
						result = client.request(HttpUtil.GetAppPackFaceStartImg, condition);
						// A null reply or the literal "[]" marks the task unsuccessful; any other
						// reply is parsed into response, which success() reads.
						if(result == null)
						{
							setSuccessFlag(false);
						}
						else if(result != null && result.equals("[]"))
						{
							setSuccessFlag(false);
						}
						else
						{
							response = GsonUtil.parseMessage(result,AppPackFaceStartImgDTO.class);
						}
					} 
					catch (ContextDTO.UnInitiateException e) 
					{
						// Only UnInitiateException is handled here; other JHException types leave
						// doTask.
						fail(e.toString());
						e.printStackTrace();
					}
				}

				@Override
				public void fail(String errorMessage) {
					super.fail(errorMessage);
				}

				@Override
				public void success() {
					super.success();
					short face = response.getFaceStyle();
					String startPageUrl = response.getStartPageUrl();
					((NewsApplication)getApplication()).notifyThemeChanged(face);
					setFaceStyle(face);
					
					// An empty URL or the literal text "null" means no start image; the stored URL
					// and cached file are left untouched.
					if(startPageUrl != null && startPageUrl.length()>0 && !startPageUrl.equals("null")){
						
						sp = getSharedPreferences("FACEIMGURL", MODE_PRIVATE);
						String oldStringUrl = sp.getString("appPackFaceStartImgUrl", "");
						// Same URL as stored: download again only if the cached file is missing or
						// empty. The one-argument overload passes the URL as both new and old, so
						// the preference is not rewritten and no file is deleted.
						if(oldStringUrl.equals(startPageUrl)){
							String saveLocation = fileCache.getLocalFileAbsoluteName(oldStringUrl, FileCache.FileEnum.IMAGE);
	        				File oldImage = new File(saveLocation);
	        				if(oldImage == null || !oldImage.exists() || oldImage.length() <= 0){
	        					loadAppPackFaceStartImg(startPageUrl);
	        				}
						}
						else{
							// A changed URL is downloaded; on success the preference is updated
							// and the previous image file removed.
							loadAppPackFaceStartImg(startPageUrl, oldStringUrl);
						}
					}
				}
			};
			excuteTask(loadFaceStartImgTask);
		}
	}
	
	private void loadAppPackFaceStartImg(String startPageUrl){
		loadAppPackFaceStartImg(startPageUrl, startPageUrl);
	}
	
    protected void loadAppPackFaceStartImg(
			final String startPageUrl, final String oldStringUrl) {
    	if(NetStatus.hasNet(this)){
	        // The cache path is derived from the URL, so a given URL always maps to the same file.
	        String saveLocation = fileCache.getLocalFileAbsoluteName(startPageUrl, FileCache.FileEnum.IMAGE);
	        
	        DownloadService.getInstance().executeDownloadTask(startPageUrl, saveLocation, new DownloadListener() {
	            @Override
	            public void setDownAllSize(float z) {
	            }

	            @Override
	            public void setDownloadedSize(float cz) {
	            }

	            @Override
	            public void success(String srcUrl, String saveLocation) {
	            	
	            	File newImage = new File(saveLocation);
					// Only a non-empty downloaded file with a changed URL updates the preference.
					// A failed download keeps the old URL, so the next launch still shows the old
					// image.
					if(newImage != null && newImage.exists() && newImage.length() >0
							&& !startPageUrl.equals(oldStringUrl)){
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("appPackFaceStartImgUrl", startPageUrl);
						editor.commit();
						
						// An empty old URL means no earlier image, so there is nothing to delete.
						if(!oldStringUrl.equals("")){
							File oldImage = new File(fileCache.getLocalFileAbsoluteName(oldStringUrl, FileCache.FileEnum.IMAGE));
							if(oldImage != null){
								oldImage.delete();
							}
						}
					}
	            }

	            @Override
	            public void failed(String srcUrl, Exception e) {
	            }
	        });
    	}
	}

	protected void setFaceStyle(short face) {
    	// Only styles 1 to 4 are accepted; face 2 with stored index 3 saves 2, while 0 or 5 is
    	// ignored.
    	if(face >= 1 && face <= 4){
            int index = CommonUtils.getThemeIndex(this);
            if (face != index){
                CommonUtils.saveThemeIndex(this, face);
            }
    	}
	}

	private void setStartPagerImg(){
    	boolean hasImage = false;
		String imageUrl = getSharedPreferences("FACEIMGURL", MODE_PRIVATE).getString("appPackFaceStartImgUrl", "");
		if(!imageUrl.equals("")){
			HardwareInfo hardwareInfo = new HardwareInfo(this);
			String saveLocation = FileCache.getInstance(this).getLocalFileAbsoluteName(imageUrl, FileCache.FileEnum.IMAGE);
			File image = new File(saveLocation);
			// The image is decoded scaled to the screen size. A missing, empty or undecodable file
			// leaves hasImage false and falls back to the bundled drawable.
			if(image != null && image.exists() && image.length() >0){
				Bitmap bitmap = ImageFactory.getFileBitmapNoException(saveLocation, hardwareInfo.getScreenWidth(),hardwareInfo.getScreenHeight(), this);
		        if(bitmap != null){
		        	BitmapDrawable drawable = new BitmapDrawable(bitmap);
		        	getWindow().setBackgroundDrawable(drawable);
		        	hasImage = true;
		        }
			}
		}
		if(!hasImage){
			getWindow().setBackgroundDrawableResource(R.drawable.activity_loading_first);
		}
    }
	

	/**
	 * 开始页面结束后进入主页面
	 */
	private Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			// Finishing this page after starting the home page keeps it out of the back stack, so
			// back from the home page does not return here.
			if(!hasFinish){
				Intent intent = new Intent();
				intent.setClass(InitAcitivity.this, HomePaperActivity.class);
				InitAcitivity.this.startActivity(intent);
				InitAcitivity.this.finish();
			}
		}
	};
}
