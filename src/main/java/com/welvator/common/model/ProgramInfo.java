/*
 * Bundles a program with the customer's membership in it, a subscription flag and the vendor
 * currency. The constructor reconciles the two program references: when only one of the given
 * program and the membership's program is set, it fills the other, leaving both unchanged when
 * both are set.
 */
package com.welvator.common.model;

import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.localization.Currency;

public class ProgramInfo {
    public Program program;
    public CustomerProgram customerProgram;
    public boolean isSubscribed;
    public Currency vendorCurrency;

    public ProgramInfo(Program program, CustomerProgram cp, boolean isSubscribed, Currency vendorCurrency) {
        if (cp != null) {
            if (program == null && cp.program != null) {
                program = cp.program;
            } else if (cp.program == null && program != null) {
                // Writes into the caller's CustomerProgram object.
                cp.program = program;
            }
        }

        // Neither source supplied a program.
        if (program == null) {
            throw new IllegalStateException("Program or CustomerProgram.Program must not be null");
        }

        this.program = program;
        this.customerProgram = cp;
        this.isSubscribed = isSubscribed;
        this.vendorCurrency = vendorCurrency;
    }
}
