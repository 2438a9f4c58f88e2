/*
 * Asks the Android media scanner to index files. It connects on construction and holds one pending
 * request until the connection is ready, and onMediaScannerConnected then sends it.
 */
package com.garteza.leo;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

  public MediaScanner(Context context) {
    mConnection = new MediaScannerConnection(context, this);
    mConnection.connect();
  }

  @Override
  public void onMediaScannerConnected() {
    // Scan the file that was queued while the connection was not ready.
    if (mFilePath != null) {
      mConnection.scanFile(mFilePath, mMimeType);
    }
    // Cleared so that a later reconnect does not scan the same file again.
    mFilePath = null;
    mMimeType = null;
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
  }

  public void scanFile(String path, String mimeType) {
    if (mConnection.isConnected()) {
      mConnection.scanFile(path, mimeType);
      return;
    } else {
      // Only one pending request is kept, so a second call before the connection is ready
      // overwrites the first path and type.
      mFilePath = path;
      mMimeType = mimeType;
      return;
    }
  }

  private MediaScannerConnection mConnection;
  private String mFilePath;
  private String mMimeType;
}
