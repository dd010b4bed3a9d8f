// Stand-in for the platform SDK's UpLoadService: the file POSTed to the file server (the stub server
// here) as a BaseTask; the stored path it answers goes to the listener on the main thread.
package com.jh.common.upload;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpLoadService {
	private static UpLoadService instance = new UpLoadService();

	public static UpLoadService getInstance() {
		return instance;
	}

	public void executeRetryUploadTask(final String localPath, String type, final String guid,
			final UploadListener listener) {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			private String uploadSrc;
			private IOException error;

			@Override
			public void doTask() throws JHException {
				try {
					uploadSrc = upload(localPath, guid, listener);
				} catch (IOException e) {
					error = e;
					throw new JHException(e.toString());
				}
			}

			@Override
			public void success() {
				listener.success(localPath, uploadSrc);
			}

			@Override
			public void fail(String errorMessage) {
				listener.failed(localPath, error);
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
