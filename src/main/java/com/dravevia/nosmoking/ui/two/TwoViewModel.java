/*
 * Keeps one LiveData string, fixed to a placeholder at construction, and hands it out read-only
 * through getText.
 */
package com.dravevia.nosmoking.ui.two;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TwoViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public TwoViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dashboard fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
