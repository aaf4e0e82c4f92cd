// Stand-in for the expansion-file downloader library: the calls a client makes to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	/** Hands the service the client's Messenger, which it answers with the download state. */
	void onClientUpdated(Messenger clientMessenger);
}
