package com.dravevia.nosmoking.update;

import com.google.android.play.core.install.model.AppUpdateType;

/**
 * The Play Core update flows that UpdateManager can run.
 */
public enum UpdateType {
    FLEXIBLE(AppUpdateType.FLEXIBLE);

    final int value;

    UpdateType(int value) {
        this.value = value;
    }
}
