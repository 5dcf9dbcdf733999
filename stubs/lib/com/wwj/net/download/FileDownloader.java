/*
 * Stand-in for the published multi-thread downloader sample (no Maven artifact of it is served):
 * a small working downloader that saves the URL's file into saveDir on one connection. The thread
 * count is accepted and not used.
 */
package com.wwj.net.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private final String downloadUrl;
	private final File saveDir;
	private volatile boolean exited;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
	}

	/** Downloads into saveDir under the URL's file name; returns the size saved. */
	public int download(DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("Error Code = " + conn.getResponseCode());
		}
		saveDir.mkdirs();
		File file = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		int size = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			for (int n; !exited && (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
				size += n;
				listener.onDownloadSize(size);
			}
		}
		return size;
	}

	public void exit() {
		exited = true;
	}
}
