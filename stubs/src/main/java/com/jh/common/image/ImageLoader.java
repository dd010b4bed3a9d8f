// Stand-in for the platform SDK's ImageLoader: shows the default image, then the image from a local
// path, the FileCache file, or the URL (downloaded into FileCache), set on the main thread only if
// it is still the image last asked for that view (list rows reuse their views).
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.cache.FileCache;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {
	/** The URL last asked for each view; touched on the main thread only. */
	private static final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	public static void load(Context context, ImageView imageView, String url, int defaultRes) {
		load(context, imageView, url, defaultRes, 200, 200);
	}

	public static void load(Context context, final ImageView imageView, final String url, int defaultRes,
			final int width, final int height) {
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		requested.put(imageView, url);
		final Context appContext = context.getApplicationContext();
		final String cacheFile = FileCache.getInstance(appContext).getLocalFileAbsoluteName(url,
				FileCache.FileEnum.IMAGE);
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			private Bitmap bitmap;

			@Override
			public void doTask() throws JHException {
				String path = new File(url).isFile() ? url : cacheFile;
				try {
					if (!new File(path).isFile()) {
						// Server paths without a scheme are relative to the file server.
						String address = url.contains("://") ? url
								: AddressConfig.getInstance().getAddress("FileServer") + url;
						byte[] data = JHHttpClient.readAll(new URL(address).openStream());
						FileOutputStream out = new FileOutputStream(cacheFile);
						out.write(data);
						out.close();
					}
				} catch (IOException e) {
					throw new JHException(e.toString());
				}
				bitmap = ImageFactory.getFileBitmapNoException(path, width, height, appContext);
			}

			@Override
			public void success() {
				if (bitmap != null && url.equals(requested.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public void fail(String errorMessage) {
				System.err.println("image " + url + ": " + errorMessage);
			}
		});
	}
}
