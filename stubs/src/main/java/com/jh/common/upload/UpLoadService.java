// Stand-in for the platform SDK's UpLoadService: the file POSTed to the file server (the stub server
// here) on a worker thread; the stored path it answers goes to the listener on the main thread.
package com.jh.common.upload;

import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AddressConfig;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpLoadService {
	private static UpLoadService instance = new UpLoadService();
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	public static UpLoadService getInstance() {
		return instance;
	}

	public void executeRetryUploadTask(final String localPath, String type, final String guid,
			final UploadListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String serverPath = null;
				Exception error = null;
				try {
					serverPath = upload(localPath, guid, listener);
				} catch (Exception e) {
					error = e;
				}
				final String uploadSrc = serverPath;
				final Exception failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.success(localPath, uploadSrc);
						} else {
							listener.failed(localPath, failure);
						}
					}
				});
			}
		});
	}

	private String upload(String localPath, String guid, UploadListener listener) throws IOException {
		byte[] data = JHHttpClient.readAll(new FileInputStream(localPath));
		listener.setUpAllSize(data.length);
		String name = guid + "-" + new File(localPath).getName();
		URL url = new URL(AddressConfig.getInstance().getAddress("FileServer") + "files/upload?name="
				+ URLEncoder.encode(name, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(data);
		out.close();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("upload answered HTTP " + connection.getResponseCode());
		}
		listener.setUploadedSize(data.length);
		return new String(JHHttpClient.readAll(connection.getInputStream()), "UTF-8");
	}
}
