/*
 * Request body for saving a customer profile, filled from a Customer model. Gson writes annotated
 * fields under their snake_case keys and the rest under their field names.
 */
package com.welvator.customer.model.api.request;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.CustomerSettings;

import org.joda.time.DateTime;

public class SaveCustomerRequest {
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("avatar_image_string")
    public String avatarImageString;
    @SerializedName("avatar_image_ext")
    public String avatarImageExt;
    public String email;
    @SerializedName("phone_number")
    public String phoneNumber;
    public Customer.Sex sex;
    public String address;
    @SerializedName("birth_time")
    public DateTime birthTime;
    @SerializedName("country_code")
    public String countryCode;

    public CustomerSettings settings;

    /**
     * Copies eight fields from the customer. The two avatar fields and address are not set here
     * and stay null unless assigned after construction. Settings refers to the same
     * CustomerSettings object as the customer.
     */
    public SaveCustomerRequest(Customer customer) {
        this.firstName = customer.firstName;
        this.lastName = customer.lastName;
        this.email = customer.email;
        this.phoneNumber = customer.phoneNumber;
        this.sex = customer.sex;
        this.birthTime = customer.birthTime;
        this.countryCode = customer.countryCode;
        this.settings = customer.settings;
    }
}
