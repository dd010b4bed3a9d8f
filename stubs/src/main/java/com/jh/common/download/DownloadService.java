// Stand-in for the platform SDK's DownloadService: a URL saved to a file as a BaseTask (on a worker
// thread, the result handed to the main thread).
package com.jh.common.download;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class DownloadService {
	private static DownloadService instance = new DownloadService();

	public static DownloadService getInstance() {
		return instance;
	}

	public void executeDownloadTask(final String url, final String saveLocation, final DownloadListener listener) {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			private IOException error;

			@Override
			public void doTask() throws JHException {
				try {
					byte[] data = JHHttpClient.readAll(new URL(url).openStream());
					File file = new File(saveLocation);
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					listener.setDownAllSize(data.length);
					listener.setDownloadedSize(data.length);
				} catch (IOException e) {
					error = e;
					throw new JHException(e.toString());
				}
			}

			@Override
			public void success() {
				listener.success(url, saveLocation);
			}

			@Override
			public void fail(String errorMessage) {
				listener.failed(url, error);
			}
		});
	}
}
