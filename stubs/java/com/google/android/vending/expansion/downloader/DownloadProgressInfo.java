// Stand-in for the expansion-file downloader library: the download progress a client is sent.
package com.google.android.vending.expansion.downloader;

import java.io.Serializable;

/** Serializable so it can travel in a Message's Bundle. */
public class DownloadProgressInfo implements Serializable
{
	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
