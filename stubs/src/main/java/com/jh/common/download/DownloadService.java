// Stand-in for the platform SDK's DownloadService: a URL saved to a file on a worker thread, the
// result handed to the main thread.
package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService {
	private static DownloadService instance = new DownloadService();
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	public static DownloadService getInstance() {
		return instance;
	}

	public void executeDownloadTask(final String url, final String saveLocation, final DownloadListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					byte[] data = JHHttpClient.readAll(new URL(url).openStream());
					File file = new File(saveLocation);
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					listener.setDownAllSize(data.length);
					listener.setDownloadedSize(data.length);
				} catch (Exception e) {
					error = e;
				}
				final Exception failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.success(url, saveLocation);
						} else {
							listener.failed(url, failure);
						}
					}
				});
			}
		});
	}
}
