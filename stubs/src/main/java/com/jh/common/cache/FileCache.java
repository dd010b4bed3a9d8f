// Stand-in for the platform SDK's FileCache: a file in the app's cache folder derived from a URL.
package com.jh.common.cache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileCache {
	public enum FileEnum {
		IMAGE
	}

	private File root;

	private FileCache(Context context) {
		root = context.getCacheDir();
	}

	public static FileCache getInstance(Context context) {
		return new FileCache(context);
	}

	public String getLocalFileAbsoluteName(String url, FileEnum type) {
		File folder = new File(root, type.name().toLowerCase());
		folder.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(folder, String.format("%032x", new BigInteger(1, digest))).getAbsolutePath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
