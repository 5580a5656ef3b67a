/*
 * Holds one LiveData string that is set to a fixed message at construction and exposed read-only
 * through getText.
 */
package com.dravevia.nosmoking.ui.one;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class OneViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public OneViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");

    }

    public LiveData<String> getText() {
        return mText;
    }
}
