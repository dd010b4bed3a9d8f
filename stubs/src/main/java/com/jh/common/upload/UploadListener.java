// Stand-in for the platform SDK's upload callbacks.
package com.jh.common.upload;

public interface UploadListener {
	void success(String filePath, String uploadSrc);

	void setUploadedSize(float uploadedSize);

	void setUpAllSize(float uploadedSize);

	void failed(String filePath, Exception e);
}
