/*
 * Copies a local image file byte for byte to the file the image cache keeps for that path. Read or
 * write failures are only printed, so the caller is not told whether the copy happened.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.common.cache.FileCache;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

	/**
	 * Copies an image file into the image cache under its own path, where the image loader looks
	 * first.
	 */
	public static void putToCache(Context context, String path) {
		// The cache file name is derived from the source path, so looking up the same path later
		// finds this copy.
		String cacheFile = FileCache.getInstance(context).getLocalFileAbsoluteName(path, FileCache.FileEnum.IMAGE);
		try {
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(cacheFile);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
