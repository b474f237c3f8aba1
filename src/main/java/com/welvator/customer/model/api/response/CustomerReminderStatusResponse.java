/*
 * Response body that Gson fills with a reminder count and the related program, vendor and customer
 * program. Keys absent from the JSON leave the count at zero and the objects null.
 */
package com.welvator.customer.model.api.response;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.program.Program;

public class CustomerReminderStatusResponse {
    @SerializedName("reminders_count")
    public int remindersCount;
    @SerializedName("discount_program")
    public Program program;
    public Vendor vendor;
    @SerializedName("customer_discount_program")
    public CustomerProgram customerProgram;
}
