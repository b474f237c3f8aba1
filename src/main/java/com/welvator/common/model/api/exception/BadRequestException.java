/*
 * Holds a server error body that Gson parses into an internal error code, an HTTP status code and
 * a message. The int constants name internal codes in the 40xx, 41xx, 42xx and 43xx ranges, which
 * callers compare with internalErrorCode. The class extends Throwable directly, so a catch of
 * Exception does not catch it.
 */
package com.welvator.common.model.api.exception;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.welvator.common.api.ApiServiceFactory;

public class BadRequestException extends Throwable {
    public static final int INVALID_PASSWORD = 4001;
    public static final int TOKEN_EXPIRED = 4002;
    public static final int ENTITY_LOCKED = 4003;
    public static final int INVALID_CUSTOMER_PROGRAM_STATE = 4004;
    public static final int INVALID_OBJECT_STATE_VERSION = 4005;
    public static final int SMS_SEND_TIMEOUT_NOT_EXPIRED = 4006;
    public static final int NO_CUSTOMER_IN_SYSTEM = 4007;
    public static final int CUSTOMER_IS_NOT_FULL_FILLED = 4008;
    public static final int CUSTOMER_ACTION_TO_YOURSELF = 4009;
    public static final int VENDOR_USER_CANT_BE_AUTHORIZED_PHONE_NOT_EXISTS = 4010;
    public static final int VENDOR_USER_CODE_ALREADY_OCCUPIED = 4011;
    public static final int VENDOR_USER_CODE_NOT_FOUND = 4012;
    public static final int VENDOR_USER_IS_NOT_BELONGS_TO_VENDOR = 4013;
    public static final int ALREADY_HAVE_BEEN_INVITE = 4014;
    public static final int ALREADY_HAVE_BEEN_PURCHASE = 4015;
    public static final int SELF_INVITERS = 4016;
    public static final int REFERRAL_PROGRAM_ERROR_ALREADY_CUSTOMER = 4014;
    public static final int REFERRAL_PROGRAM_ERROR_ALREADY_SEND = 4015;
    public static final int REFERRAL_PROGRAM_IS_DISABLE = 4016;

    public static final int PURCHASE_ALREADY_RATED = 4024;
    public static final int PURCHASE_WAS_REMOVED = 4025;

    public static final int POST_PUBLICATION_LIMIT_REACHED = 4101;
    public static final int POST_PUSH_PUBLICATION_LIMIT_REACHED = 4102;

    public static final int NO_BONUSES_FOR_PURCHASE_IN_BONUS_FIXED_DP = 4201;

    public static final int NO_CONNECT_TO_TERMINAL = 4301;
    public static final int TABLE_IS_BUSY = 4302;

    @SerializedName("internal_error_code")
    public int internalErrorCode;

    @SerializedName("status_code")
    public int statusCode;

    /**
     * This field is separate from Throwable's own message field, so getMessage() does not return
     * it; read this field for the server text.
     */
    public String message;

    /**
     * Returns null when the body is not valid JSON for this shape, and Gson also yields null for
     * an empty string, so callers must check for null. For example,
     * {"internal_error_code":4001,"status_code":400,"message":"x"} gives internalErrorCode 4001.
     */
    public static BadRequestException fromJsonString(String jsonString) {
        BadRequestException badRequestException = null;
        try {
            badRequestException = ApiServiceFactory.gson.fromJson(jsonString, BadRequestException.class);
        } catch (JsonSyntaxException pEx) {
            // malformed body: no parsed exception
        }
        return badRequestException;
    }

    @Override
    public String toString() {
        // Prints, for example, internalErrorCode=4002; message=null when no message was sent.
        return "internalErrorCode=" + internalErrorCode + "; message=" + message;
    }
}
