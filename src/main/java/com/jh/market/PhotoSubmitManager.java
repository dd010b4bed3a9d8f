/*
 * Turns gallery picks and camera shots into outgoing image chat messages. A caller sets a
 * SendMessCall, starts the picker or camera with RESULT_LOAD_IMAGE or RESULT_LOAD_CAMERA, and
 * forwards the activity result to resultWithCode. A gallery result is resolved to a file path,
 * checked by extension and handed to RearrangeGalleryPhotoTask. A camera result carries a bitmap
 * that RearrangeCameraPhotoTask saves as a JPEG under /myImage/ on external storage. Both tasks
 * run through BaseActivity.excuteTask and, on success, pass a ChatMsgEntity to the callback.
 */
package com.jh.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ImageFactory;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.ImageUtil;
import com.jh.contact.view.FaceRelativeView;
import com.jh.exception.JHException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Locale;

public class PhotoSubmitManager {
	private static Context context;
	/**
	 * Request codes the caller must pass when starting the picker or camera, so resultWithCode can
	 * tell the two results apart.
	 */
	public static int RESULT_LOAD_IMAGE = 1000;
	public static int RESULT_LOAD_CAMERA = 2000;
	/**
	 * Ends with a slash so a bare file name can be appended directly.
	 */
	private String IMAGECACHEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myImage/";
	/**
	 * When unset, both tasks finish without delivering anything.
	 */
	private FaceRelativeView.SendMessCall sendMessCall;

	public FaceRelativeView.SendMessCall getSendMessCall() {
		return sendMessCall;
	}

	public void setSendMessCall(FaceRelativeView.SendMessCall sendMessCall) {
		this.sendMessCall = sendMessCall;
	}

	private PhotoSubmitManager(Context con) {
		context = con;
	}

	private static PhotoSubmitManager instance;

	/**
	 * Each call keeps the Context it is given, so results run on the activity that asked for them.
	 */
	public static PhotoSubmitManager getInstance(Context con) {
		if (instance == null) {
			instance = new PhotoSubmitManager(con);
		}
		context = con;
		return instance;
	}

	public void resultWithCode(int requestCode, int resultCode,
			Intent data) {
		// Any other request code or a non-OK result is ignored; an OK result is expected to carry
		// a non-null Intent.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {

			Uri selectedImage = data.getData();
			// Asks the content provider for the DATA column to turn the content Uri into a
			// filesystem path.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver()
					.query(selectedImage, filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// The path stays null when the cursor has no row or lacks the column.
				if (cursor.moveToFirst() && columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			// Plain, case-sensitive suffix test on the file path, so an upper-case ".JPG" is
			// rejected. An item without a path is rejected as well.
			if(picturePath != null && (picturePath.endsWith("png") || picturePath.endsWith("jpg") 
					|| picturePath.endsWith("bmp") || picturePath.endsWith("dib") 
					|| picturePath.endsWith("jpeg") || picturePath.endsWith("jfif") 
					|| picturePath.endsWith("jpe") || picturePath.endsWith("tif") 
					|| picturePath.endsWith("tiff") || picturePath.endsWith("gif") 
					|| picturePath.endsWith("swf") || picturePath.endsWith("svg"))){
				
				ImageUtil.putToCache(context, picturePath);
				
				((BaseActivity)context).excuteTask(new RearrangeGalleryPhotoTask(picturePath));
			}else{
				// Shown for any rejected pick, including one whose path could not be resolved.
				BaseToastV.getInstance(context.getApplicationContext()).showToastShort(context.getResources().getString(R.string.errorimage));
			}

		} else if (requestCode == RESULT_LOAD_CAMERA && resultCode == Activity.RESULT_OK) {

			// Capture time to the second plus ".jpg"; kk is the 24-hour field (0-23) of android's
			// DateFormat.
			final String tempFileName = DateFormat.format("yyyyMMddkkmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpg";
			// The picture arrives as a Bitmap in the "data" extra and is saved by the task, not
			// here.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			
			((BaseActivity)context).excuteTask(new RearrangeCameraPhotoTask(tempFileName,bitmap));
		}
	} 
	
	/**
	 * Builds an already-read outgoing message from this user, with empty text, the fixed codes 2
	 * and 3, the local file path and the soft-referenced bitmap.
	 */
	private ChatMsgEntity getImageChatMsgEntity(String fileName,SoftReference<Bitmap> bitmap) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setComMeg(2);
		entity.setOurSelf(true);
		entity.setRead(true);
		entity.setReadFromNewlyContacts(false);
		entity.setType(3);
		entity.setLocalPath(fileName);
		entity.setMessage("");
		entity.setMessageImage(bitmap);
		return entity;
	}
	

	/**
	 * Decodes the picked file off the UI thread in doTask; success then sends it through the
	 * callback.
	 */
	private class RearrangeGalleryPhotoTask extends BaseTask {
		private SoftReference<Bitmap> messageImage;
		private String picturePath;
		private RearrangeGalleryPhotoTask(String picturePath){
			this.picturePath = picturePath;
		}

		@Override
		public void fail(String exceptionMessage) {
			super.fail(exceptionMessage);
		}

		@Override
		public void success() {
			super.success();
			// No reference is made for a file that does not decode, so nothing is sent then.
			if(messageImage != null && getSendMessCall() != null){
				// The entity carries the original gallery path, not a copy under the image cache
				// directory.
				getSendMessCall().MessCall(getImageChatMsgEntity(picturePath,messageImage));
			}
		}

		@Override
		public void doTask() throws JHException {
			// Decoded scaled down to the size the chat shows, as AdChatAdapter does.
			Bitmap bitmap = ImageFactory.getFileBitmapNoException(picturePath, 100, 100, context);
			// A failed decode leaves messageImage null.
			if (bitmap != null) {
				messageImage = new SoftReference<Bitmap>(bitmap);
			}
		}

	}
	
	/**
	 * Writes the camera bitmap to the image cache directory in doTask; success then sends the
	 * saved file.
	 */
	private class RearrangeCameraPhotoTask extends BaseTask {
		private SoftReference<Bitmap> messageImage;
		private String fileName;
		private String name;
		private Bitmap bitmap;
		private RearrangeCameraPhotoTask(String name,Bitmap bitmap){
			this.name  = name;
			this.bitmap = bitmap;
		}

		@Override
		public void fail(String exceptionMessage) {
			super.fail(exceptionMessage);
		}

		@Override
		public void success() {
			super.success();
			// fileName is set only when external storage is mounted, so without it nothing is sent
			// even though the bitmap exists.
			if(messageImage != null && fileName != null && getSendMessCall() != null){
				getSendMessCall().MessCall(getImageChatMsgEntity(fileName,messageImage));
			}
		}

		@Override
		public void doTask() throws JHException {
			// 判断sd卡是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // SD卡路径
                File path = new File(IMAGECACHEPATH);
                // Creates the whole directory chain on first use.
                if (!path.exists()) {
                    path.mkdirs();
                }
                // The cache directory plus the timestamped name from resultWithCode, giving a path
                // ending in .jpg.
                fileName = IMAGECACHEPATH + name;
                FileOutputStream fileOutStr = null;
                try {
                    fileOutStr = new FileOutputStream(fileName);
                    // JPEG at quality 100, the highest setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStr);
                    // The path is registered with ImageUtil only after the stream opened and
                    // compress ran.
                    ImageUtil.putToCache(context, fileName);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } finally {
                	// Flushes and closes in finally so the stream is released even when writing
                	// throws.
                	try {
                		if (fileOutStr != null) {
                			fileOutStr.flush();
                			fileOutStr.close();
                		}
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                }
            }
			
			// Wraps the camera bitmap whether or not the file was written; success still requires
			// fileName.
			messageImage = new SoftReference<Bitmap>(bitmap);
		}

	}

}
