/*
 * Positive-button handler for the version dialog. It starts download id 1 through the shared
 * download service with retry count 0, the given size and MD5, and the name LockUtils derives from
 * the url, then hides the dialog.
 */
package com.renbero.lock;

import android.view.View;

import com.renbero.lock.util.LockUtils;

class VersionDownloadListener implements View.OnClickListener {
    final VersionCheckHandler handler;
    private final String url;
    private final int fileSize;
    private final String md5;

    VersionDownloadListener(final VersionCheckHandler handler, final String url, final int fileSize,
            final String md5) {
        super();
        this.handler = handler;
        this.url = url;
        this.fileSize = fileSize;
        this.md5 = md5;
    }

    @Override
    public void onClick(View v) {
        DownloadService.getInstance().startDownload(1, url, fileSize,
                LockUtils.getFileName(url), md5, 0);
        handler.activity.messageDialogView.setVisibility(View.GONE);
    }
}
