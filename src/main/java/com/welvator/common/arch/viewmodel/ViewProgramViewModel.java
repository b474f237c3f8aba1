/*
 * Holds the program being viewed in a LiveData set with setValue, so setProgramInfo must be called
 * on the main thread. The editable flag is a plain field, and observers are not told when it
 * changes.
 */
package com.welvator.common.arch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.welvator.common.model.ProgramInfo;

public class ViewProgramViewModel extends ViewModel {

    private MutableLiveData<ProgramInfo> programInfo = new MutableLiveData<>();

    private boolean editable;

    public void setProgramInfo(ProgramInfo info) {
        this.programInfo.setValue(info);
    }

    public LiveData<ProgramInfo> getProgramInfoData() {
        return programInfo;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }
}
