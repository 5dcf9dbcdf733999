/* Stand-in for the published downloader sample's listener: told how many bytes have arrived. */
package com.wwj.net.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
