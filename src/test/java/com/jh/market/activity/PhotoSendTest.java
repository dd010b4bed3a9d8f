/*
 * Checks that the advertiser chat screen refuses files that are not images and turns a gallery
 * pick or a camera shot into an uploaded, replied chat message. The Gallery provider is registered
 * under the authority "test.gallery". It answers every query with one row whose DATA column holds
 * the static pickedPath. pick() sets that static, then hands the activity a RESULT_LOAD_IMAGE
 * result whose URI points at the provider, so the activity reads back whatever path the test
 * chose. The test runs in a fixed order: a text file, a null path, a real PNG, a camera bitmap,
 * then a camera bitmap after the myImage folder has been replaced by a plain file.
 */
package com.jh.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.market.AppTestSupport;
import com.jh.market.PhotoSubmitManager;
import com.jh.market.R;
import com.jh.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoSendTest {
	/**
	 * Static because Robolectric creates the Gallery instance itself, so the test has no reference
	 * through which to hand it the path; a null here gives a row with a null DATA value.
	 */
	private static String pickedPath;

	/** The gallery: answers the picked image's file path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri, projection, selection and sort are ignored: every query returns exactly
			// this one-column, one-row cursor.
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{pickedPath});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void pick(AdvertisiterChatActivity activity, String path) {
		pickedPath = path;
		// The URI's authority must match the one passed to setupContentProvider, or the activity's
		// lookup would not reach Gallery.
		activity.onActivityResult(PhotoSubmitManager.RESULT_LOAD_IMAGE, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://test.gallery/images/1")));
	}

	@Test
	public void galleryAndCameraPhotosAreUploadedThenReplied() throws Exception {
		StubServer.start();
		AppTestSupport.newUser();
		// Must run before any pick(), since the activity resolves the content URI through this
		// registration.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		// The camera path saves its photo under external storage (the myImage folder checked
		// below), which needs a mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (ActivityController<AdvertisiterChatActivity> controller = AdvertisiterChatActivityTest.openChat("e1")) {
			final AdvertisiterChatActivity activity = controller.get();
			final List<ChatMsgEntity> messages = AdvertisiterChatActivityTest.messages(activity);
			// An 8x8 PNG written to a real file, so the image path has something that decodes.
			File picture = new File(activity.getCacheDir(), "picked.png");
			FileOutputStream out = new FileOutputStream(picture);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			// A path that is not an image: the activity must show the errorimage toast and add no
			// message.
			pick(activity, new File(activity.getCacheDir(), "notes.txt").getPath());
			assertEquals(activity.getString(R.string.errorimage), ShadowToast.getTextOfLatestToast());
			assertTrue(messages.isEmpty());
			pick(activity, null);
			// Two toasts in total means the text file and the null path were each refused once.
			assertEquals("an item without a path is refused too", 2, ShadowToast.shownToastCount());

			pick(activity, picture.getPath());
			// comMeg 1 is the sent state, as ReplyAdTaskTest shows: a reply answered "success"
			// gives comMeg=1 and a failure gives comMeg=2.
			AppTestSupport.waitFor(() -> messages.size() == 1 && messages.get(0).getComMeg() == 1);
			// The stored image is the path the stub server gave back for the upload, not the local
			// file.
			assertTrue("the reply carries the uploaded path", messages.get(0).getImg().startsWith("files/"));

			// A camera result carries the bitmap in the "data" extra instead of a URI.
			activity.onActivityResult(PhotoSubmitManager.RESULT_LOAD_CAMERA, Activity.RESULT_OK,
					new Intent().putExtra("data", bitmap));
			AppTestSupport.waitFor(() -> messages.size() == 2 && messages.get(1).getComMeg() == 1);
			assertTrue(messages.get(1).getLocalPath().endsWith(".jpg"));
			assertTrue(new File(messages.get(1).getLocalPath()).length() > 0);

			// Relies on the earlier camera shot having created this folder: listFiles gives null
			// for a missing directory and the loop would throw.
			File folder = new File(Environment.getExternalStorageDirectory(), "myImage");
			for (File photo : folder.listFiles()) {
				photo.delete();
			}
			// Putting a plain file where the folder was makes the next camera save fail.
			assertTrue(folder.delete() && folder.createNewFile());
			activity.onActivityResult(PhotoSubmitManager.RESULT_LOAD_CAMERA, Activity.RESULT_OK,
					new Intent().putExtra("data", bitmap));
			// The third message is still added, but with comMeg 2 (failed), and the send_fail
			// toast is shown.
			AppTestSupport.waitFor(() -> messages.size() == 3 && messages.get(2).getComMeg() == 2);
			assertEquals(activity.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
		}
	}
}
