// Stand-in for the platform SDK's ImageLoader: shows the default image, then the image from a local
// path, the FileCache file, or the URL (downloaded into FileCache), set on the main thread.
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

public class ImageLoader {
	public static void load(Context context, ImageView imageView, String url, int defaultRes) {
		load(context, imageView, url, defaultRes, 200, 200);
	}

	public static void load(Context context, final ImageView imageView, final String url, int defaultRes,
			final int width, final int height) {
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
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
				if (bitmap != null) {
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
