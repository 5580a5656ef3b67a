package com.dravevia.nosmoking.update;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallState;

/**
 * Told by UpdateManager what the check found and how the update goes.
 */
public interface UpdateListener {
    void onUpdateChecked(AppUpdateInfo appUpdateInfo, boolean updateAvailable);

    void onUpdateState(InstallState installState, long bytesDownloaded, long totalBytesToDownload);

    void onUpdateCheckFailure(Exception exception);
}
