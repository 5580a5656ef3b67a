/*
 * Runs a Play Core in-app update for an activity, built through Builder with the activity and an
 * UpdateType. The constructor creates the AppUpdateManager once, and every method uses it. The
 * caller sets a listener, then calls checkUpdate and gets onUpdateChecked. If an update is
 * available, the caller passes the received AppUpdateInfo to update, which forwards install
 * progress to onUpdateState. After the download, showSnackBarForCompleteUpdate offers the install.
 * setUpdateListener must come before checkUpdate or update, because their callbacks call the
 * listener directly.
 */
package com.dravevia.nosmoking.update;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * In-app update through Play Core's AppUpdateManager: checks for an update, starts the flow of
 * the chosen type and offers to complete a downloaded one.
 */
public class UpdateManager {
    /**
     * Given to startUpdateFlowForResult, so the flow's result reaches the activity's
     * onActivityResult under this code.
     */
    private static final int REQUEST_CODE = 1001;

    private final Activity activity;
    private final UpdateType updateType;
    private final AppUpdateManager appUpdateManager;
    private UpdateListener listener;

    /**
     * Private, so instances come only from Builder.create.
     */
    private UpdateManager(Activity activity, UpdateType updateType) {
        this.activity = activity;
        this.updateType = updateType;
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is true only when Play reports UPDATE_AVAILABLE and also allows the configured
     * type. For example, an update offered only as immediate gives false when the type is
     * FLEXIBLE.
     */
    public void checkUpdate() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> listener.onUpdateChecked(info,
                        info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && info.isUpdateTypeAllowed(updateType.value)))
                .addOnFailureListener(e -> listener.onUpdateCheckFailure(e));
    }

    public void update(AppUpdateInfo appUpdateInfo) {
        // Registered before the flow starts, so download states from the first one on reach the
        // listener.
        appUpdateManager.registerListener(state ->
                listener.onUpdateState(state, state.bytesDownloaded(), state.totalBytesToDownload()));
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType.value, activity, REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            listener.onUpdateCheckFailure(e);
        }
    }

    public void showSnackBarForCompleteUpdate(String text, int actionColor) {
        // LENGTH_INDEFINITE keeps the bar up until the user acts. Its OK action calls
        // completeUpdate, which installs the downloaded update.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(android.R.string.ok, view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(actionColor);
        snackbar.show();
    }

    public static class Builder {
        private Activity activity;
        private UpdateType updateType;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateType(UpdateType updateType) {
            this.updateType = updateType;
            return this;
        }

        /**
         * Passes the builder's values unchanged, so setActivity and setUpdateType should both be
         * called first.
         */
        public UpdateManager create() {
            return new UpdateManager(activity, updateType);
        }
    }
}
