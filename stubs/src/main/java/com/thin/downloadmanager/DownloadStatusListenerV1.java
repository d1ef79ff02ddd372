/* Stand-in for thin-downloadmanager (not served): the callbacks of a download, all on the main
 * looper. progress is a percent (0 while the length is unknown). */
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}
