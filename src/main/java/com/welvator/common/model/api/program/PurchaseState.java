/*
 * Abstract base for per-type purchase state, tagged with a ProgramType through TypedObject and
 * deep-copyable. Its GsonAdapterFactory answers with the type's purchaseStateClass, null for
 * PERSONAL.
 */
package com.welvator.common.model.api.program;

import android.os.Parcel;

import com.welvator.common.copy.Copyable;
import com.welvator.common.utils.gson.TypedObject;

public abstract class PurchaseState extends TypedObject<ProgramType> implements Copyable<PurchaseState> {

    protected PurchaseState(ProgramType type) {
        super(type);
    }

    /**
     * Defers fully to TypedObject, so no fields are read here.
     */
    protected PurchaseState(Parcel in) {
        super(in);
    }

    public static class GsonAdapterFactory extends TypedObject.AdapterFactory<ProgramType, PurchaseState> {
        public GsonAdapterFactory() {
            super(PurchaseState.class);
        }

        @Override
        protected Class<? extends PurchaseState> getClassByType(ProgramType type) {
            return type.purchaseStateClass;
        }
    }
}
