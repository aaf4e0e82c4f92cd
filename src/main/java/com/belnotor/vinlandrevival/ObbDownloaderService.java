package com.belnotor.vinlandrevival;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service, declared in the manifest; the downloader library's
 * base does the work.
 */
public class ObbDownloaderService extends DownloaderService
{
}
