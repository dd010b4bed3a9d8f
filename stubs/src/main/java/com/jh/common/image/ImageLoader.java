// Stand-in for the platform SDK's ImageLoader: shows the default image, then the image from a local
// path, the FileCache file, or the URL (downloaded into FileCache), set on the main thread.
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.cache.FileCache;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static ExecutorService executor = Executors.newFixedThreadPool(2);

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
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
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
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				final Bitmap bitmap = ImageFactory.getFileBitmapNoException(path, width, height, appContext);
				if (bitmap != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
}
