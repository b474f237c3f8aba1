package com.welvator.common.arch.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.arch.lifecycle.s;

import com.welvator.common.model.ProgramInfo;

public class ViewProgramViewModel extends s {

    /**
     * Observers read this through getProgramInfoData.
     */
    private m<ProgramInfo> programInfo = new m<>();

    /**
     * Plain flag with no observers; readers must poll isEditable to see changes.
     */
    private boolean editable;

    public void setProgramInfo(ProgramInfo info) {
        this.programInfo.b(info);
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
