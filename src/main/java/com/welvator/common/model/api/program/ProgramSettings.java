/*
 * Abstract base for per-type program settings, tagged with a ProgramType through TypedObject and
 * deep-copyable. Its GsonAdapterFactory picks the concrete settings class from the type's
 * programSettingsClass, which is null for PERSONAL.
 */
package com.welvator.common.model.api.program;

import android.os.Parcel;

import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.gson.TypedObject;

public abstract class ProgramSettings extends TypedObject<ProgramType> implements Copyable<ProgramSettings> {
    public ProgramSettings(ProgramType type) {
        super(type);
    }

    protected ProgramSettings(Parcel in) {
        super(in);
    }

    /**
     * Subclasses decide how the percent is computed; Program.getPercent calls it with false and
     * true.
     */
    public abstract double getPercent(boolean addReferralProgramPercent, boolean afterRounding);

    public static class GsonAdapterFactory extends TypedObject.AdapterFactory<ProgramType, ProgramSettings> {
        public GsonAdapterFactory() {
            super(ProgramSettings.class);
        }

        @Override
        protected Class<? extends ProgramSettings> getClassByType(ProgramType type) {
            return type.programSettingsClass;
        }
    }

}
