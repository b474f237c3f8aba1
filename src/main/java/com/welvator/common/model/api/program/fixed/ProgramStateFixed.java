/*
 * Holds state under the fixed strategy as a single primitive discount percent, which defaults to
 * 0. It is parcelled after the superclass part. equals and hashCode rest on Double.compare and
 * doubleToLongBits, which agree on NaN and signed zero.
 */
package com.welvator.common.model.api.program.fixed;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.model.api.program.ProgramState;
import com.welvator.common.model.api.program.ProgramType;

public class ProgramStateFixed extends ProgramState {
    public double percent;

    public ProgramStateFixed() {
        super(ProgramType.FIXED);
    }

    private ProgramStateFixed(Parcel in) {
        super(in);
        // Must stay in step with writeToParcel, which writes the percent right after the
        // superclass data.
        this.percent = in.readDouble();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.percent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ProgramStateFixed that = (ProgramStateFixed) o;
        // Double.compare counts NaN as equal to NaN, and 0.0 as different from -0.0.
        return Double.compare(that.percent, percent) == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(percent);
        // Folds the 64-bit pattern into an int, the same way Double.hashCode does.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public ProgramStateFixed deepClone() {
        // The copy gets ProgramType.FIXED from the default constructor.
        ProgramStateFixed copy = new ProgramStateFixed();
        copy.percent = percent;
        return copy;
    }

    public static final Parcelable.Creator<ProgramStateFixed> CREATOR = new Parcelable.Creator<ProgramStateFixed>() {
        @Override
        public ProgramStateFixed createFromParcel(Parcel in) {
            return new ProgramStateFixed(in);
        }

        @Override
        public ProgramStateFixed[] newArray(int size) {
            return new ProgramStateFixed[size];
        }
    };
}
