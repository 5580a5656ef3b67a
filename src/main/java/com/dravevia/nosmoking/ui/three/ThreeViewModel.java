/*
 * Holds one LiveData string, set to a fixed placeholder when constructed, and exposes it through
 * getText as read-only LiveData.
 */
package com.dravevia.nosmoking.ui.three;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ThreeViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ThreeViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is notifications fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
