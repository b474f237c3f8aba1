/*
 * Abstract base for per-type program state, tagged with a ProgramType through TypedObject and
 * deep-copyable. Its GsonAdapterFactory answers with the type's programStateClass, which is null
 * for PERSONAL.
 */
package com.welvator.common.model.api.program;

import android.os.Parcel;

import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.gson.TypedObject;

public abstract class ProgramState extends TypedObject<ProgramType> implements Copyable<ProgramState> {

    protected ProgramState(ProgramType type) {
        super(type);
    }

    protected ProgramState(Parcel in) {
        super(in);
    }

    public static class GsonAdapterFactory extends TypedObject.AdapterFactory<ProgramType, ProgramState> {
        public GsonAdapterFactory() {
            super(ProgramState.class);
        }

        @Override
        protected Class<? extends ProgramState> getClassByType(ProgramType type) {
            return type.programStateClass;
        }
    }
}
