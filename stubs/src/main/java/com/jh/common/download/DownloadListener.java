// Stand-in for the platform SDK's download callbacks.
package com.jh.common.download;

public interface DownloadListener {
	void setDownAllSize(float size);

	void setDownloadedSize(float size);

	void success(String url, String saveLocation);

	void failed(String url, Exception e);
}
