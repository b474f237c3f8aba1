/*
 * Declares the customer web service endpoints as a Retrofit interface. Each method maps to an HTTP
 * verb and a relative path: @Path values fill URL segments, @Query values become query parameters,
 * and @Body objects are serialized as the request body. Every method returns an ApiCall wrapping
 * the decoded response type, with Void where no body is read. Implementations come from
 * ApiServiceFactory, and the session manager, the accessor and the app client call into this
 * interface.
 */
package com.welvator.customer.api;

import com.welvator.common.api.ApiCall;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Purchase;
import com.welvator.common.model.api.ReferralInvite;
import com.welvator.common.model.api.ServicePoint;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.notification.NotificationAction;
import com.welvator.common.model.api.request.InternalSmsSendRequest;
import com.welvator.common.model.api.request.RefreshTokenRequest;
import com.welvator.common.model.api.request.SendErrorsRequest;
import com.welvator.common.model.api.request.ValidateFacebookSmsRequest;
import com.welvator.common.model.api.request.ValidateInternalSmsRequest;
import com.welvator.common.model.api.response.CheckPhoneResponse;
import com.welvator.common.model.api.response.NewsCountResponse;
import com.welvator.common.model.api.response.VendorModifiedIdsResponse;
import com.welvator.common.utils.version.model.Version;
import com.welvator.customer.model.PromoCode;
import com.welvator.customer.model.api.request.AcceptPrivacyPolicyRequest;
import com.welvator.customer.model.api.request.AcceptUserAgreementRequest;
import com.welvator.customer.model.api.request.PushDeviceTokenRequest;
import com.welvator.customer.model.api.request.RatePurchaseRequest;
import com.welvator.customer.model.api.request.SaveCustomerRequest;
import com.welvator.customer.model.api.request.SendBonusRequest;
import com.welvator.customer.model.api.response.CustomerReminderStatusResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API to access customer web services
 */
public interface CustomerApi {

    /* Generic part for modules*/

    @GET("customer/misc/mobile-applications-versions")
    ApiCall<Version> getMobileApplicationVersions();
    /**
     * CustomerApiClient sends error reports through this endpoint using an instance from
     * createServiceDefault(false).
     */
    @POST("customer/misc/application-logs")
    ApiCall<Void> sendErrors(@Body SendErrorsRequest appLog);


    /**
     * Takes an InternalSmsSendRequest and reads no response body; validateInternalSms and
     * updatePhoneNumberInternalSms carry the separate ValidateInternalSmsRequest type.
     */
    @POST("customer/customer/internal-sms-send")
    ApiCall<Void> sendInternalSms(@Body InternalSmsSendRequest request);
    /**
     * CustomerSessionManager.requestRefresh calls execute() on this synchronously and returns the
     * raw Response; no body is decoded.
     */
    @POST("customer/auth/refresh")
    ApiCall<Void> refreshToken(@Body RefreshTokenRequest request);
    /**
     * Uses the same ValidateFacebookSmsRequest body as updatePhoneNumber, and returns the
     * resulting Customer.
     */
    @POST("customer/customer/sms")
    ApiCall<Customer> validateFacebookSms(@Body ValidateFacebookSmsRequest request);
    /**
     * Uses the same ValidateInternalSmsRequest body as updatePhoneNumberInternalSms, and also
     * returns a Customer.
     */
    @POST("customer/customer/internal-sms-auth")
    ApiCall<Customer> validateInternalSms(@Body ValidateInternalSmsRequest request);
    @POST("customer/customer/privacy-policy")
    ApiCall<Void> acceptPrivacyPolicy(@Body AcceptPrivacyPolicyRequest request);
    @POST("customer/customer/user-agreement")
    ApiCall<Void> acceptUserAgreement(@Body AcceptUserAgreementRequest request);
    /**
     * PATCH reuses the Facebook SMS validation body to change the number and returns the updated
     * Customer.
     */
    @PATCH("customer/customer/phone-number")
    ApiCall<Customer> updatePhoneNumber(@Body ValidateFacebookSmsRequest request);
    @PATCH("customer/customer/phone-number-internal-sms")
    ApiCall<Customer> updatePhoneNumberInternalSms(@Body ValidateInternalSmsRequest request);
    /**
     * getCustomer and saveCustomer share the path customer/customer and differ only by verb, GET
     * versus PUT.
     */
    @GET("customer/customer")
    ApiCall<Customer> getCustomer();
    @PUT("customer/customer")
    ApiCall<Customer> saveCustomer(@Body SaveCustomerRequest request);
    /**
     * Retrofit URL-encodes the phone number and inserts it as a single path segment.
     */
    @GET("customer/customer/phone-number-status/{phoneNumber}")
    ApiCall<CheckPhoneResponse> getPhoneNumberStatus(@Path("phoneNumber") String phoneNumber);
    @POST("customer/push-device-token")
    ApiCall<Void> pushDeviceToken(@Body PushDeviceTokenRequest request);
    /**
     * Paged by offset and size; for example getSyncVendors(40, 20) sends offset=40&per_page=20,
     * and Retrofit leaves out any parameter passed as null.
     */
    @GET("customer/sync/vendors")
    ApiCall<List<Vendor>> getSyncVendors(@Query("offset") Integer offset,
                                         @Query("per_page") Integer perPage);
    /**
     * The time string is sent exactly as the caller formats it; this interface does no formatting.
     */
    @GET("customer/sync/vendor-modified-ids")
    ApiCall<VendorModifiedIdsResponse> getVendorModifiedIds(@Query("modified_since_time") String modifiedSinceTime);



    /**
     * Every parameter is optional because Retrofit drops null query values; getVendors("pizza",
     * null, 0, 20, null, null) sends only text, offset and per_page.
     */
    @GET("customer/search/vendors")
    ApiCall<List<Vendor>> getVendors(@Query("text") String searchKey,
                                     @Query("is_own_only") Boolean isOwnOnly,
                                     @Query("offset") Integer offset,
                                     @Query("per_page") Integer perPage,
                                     @Query("latitude") Double latitude,
                                     @Query("longitude") Double longitude);
    /**
     * Takes the same vendor id as getFullVendor, but uses the sync/vendors/{id} path instead of
     * sync/vendors/full/{id}.
     */
    @GET("customer/sync/vendors/{id}")
    ApiCall<Vendor> getVendor(@Path("id") String vendorId);
    @GET("customer/sync/vendors/full/{id}")
    ApiCall<Vendor> getFullVendor(@Path("id") String vendorId);
    /**
     * News pages are keyed by last_time rather than by an offset, with per_page limiting the page
     * size.
     */
    @GET("customer/news")
    ApiCall<List<Post>> getNews(@Query("last_time") String lastTime, @Query("per_page") Integer pageSize);
    /**
     * Shares its path with clearNewCount: GET reads the counter and DELETE clears it.
     */
    @GET("customer/news/new-count")
    ApiCall<NewsCountResponse> getNewCount();
    @GET("customer/news/vendor/{id}")
    ApiCall<List<Post>> getVendorNews(@Path("id") String vendorId, @Query("last_time") String lastTime, @Query("per_page") Integer pageSize);
    /**
     * POST with only the post id in the path and no request body.
     */
    @POST("customer/news/{id}/open")
    ApiCall<Void> openPost(@Path("id") String postId);
    /**
     * Adds a vendor by a code rather than a vendor id and returns the resulting Vendor.
     */
    @POST("customer/vendors/{code}")
    ApiCall<Vendor> addVendor(@Path("code") String code);
    /**
     * Unsubscribes by vendor id; the response has no body.
     */
    @POST("customer/vendors/unsubscribe/{id}")
    ApiCall<Void> unsubscribeVendor(@Path("id") String vendorId);


    /**
     * Text search over posts, paged by offset and per_page like the vendor search.
     */
    @GET("customer/search/posts")
    ApiCall<List<Post>> searchPosts(@Query("text") String searchKey,
                                    @Query("offset") Integer offset,
                                    @Query("per_page") Integer perPage);

    /**
     * DELETE on the same news/new-count path that getNewCount reads.
     */
    @DELETE("customer/news/new-count")
    ApiCall<Void> clearNewCount();

    /**
     * Fetches a single post by the same id that openPost uses.
     */
    @GET("customer/news/{id}")
    ApiCall<Post> getPost(@Path("id") String postId);

    /**
     * A null vendorId drops the vendor_id filter from the query.
     */
    @GET("customer/customer-purchases")
    ApiCall<List<Purchase>> getPurchases(@Query("vendor_id") String vendorId,
                                         @Query("offset") Integer offset,
                                         @Query("per_page") Integer perPage);

    /**
     * Fetches a single purchase by id.
     */
    @GET("customer/customer-purchases/{purchaseId}")
    ApiCall<Purchase> getPurchase(@Path("purchaseId") String purchaseId);

    /**
     * Combines a path id with a RatePurchaseRequest body.
     */
    @POST("customer/customer-purchases/{purchaseId}/rating")
    ApiCall<Void> ratePurchase(@Path("purchaseId")String purchaseId,
                               @Body RatePurchaseRequest request);

    /**
     * The path id is a customer discount program id.
     */
    @GET("customer/customer-discount-programs/{id}")
    ApiCall<CustomerProgram> getCustomerProgram(@Path("id") String cdpId);

    /**
     * Reads the reminder status from a fixed path with no parameters.
     */
    @GET("customer/customer-discount-programs/reminder-status")
    ApiCall<CustomerReminderStatusResponse> getReminderStatus();

    /**
     * Lists the service points of the vendor whose id fills the path.
     */
    @GET("customer/service-points/vendor/{id}")
    ApiCall<List<ServicePoint>> getServicePoints(@Path("id") String vendorId);

    /**
     * Sends a SendBonusRequest and reads no response body.
     */
    @POST("customer/bonus-fixed-send-bonuses")
    ApiCall<Void> sendBonus(@Body SendBonusRequest request);

    // Actions logic

    @GET("customer/action-center/actions")
    ApiCall<List<NotificationAction>> getActions(@Query("offset") Integer offset,
                                                 @Query("per_page") Integer perPage);

    /**
     * Deletes one action-center entry by id; the entries are listed page by page through
     * getActions.
     */
    @DELETE("customer/action-center/actions/{actionId}")
    ApiCall<Void> deleteAction(@Path("actionId") String actionId);

    // Referral Program Logic

    @GET("customer/bonus-fixed-referral-program-invites/referral-program/{referralProgramId}")
    ApiCall<ReferralInvite> getReferralInvite(@Path("referralProgramId") String referralProgramId);

    /**
     * Looks a promo code up by the code itself.
     */
    @GET("customer/bonus-fixed-referral-program-codes/{code}")
    ApiCall<PromoCode> getPromoCode(@Path("code") String code);

    /**
     * Fetches the promo code tied to a referral program id.
     */
    @GET("customer/bonus-fixed-referral-program-codes/referral-program/{referralProgramId}")
    ApiCall<PromoCode> getReferralPromoCode(@Path("referralProgramId") String referralProgramId);

    /**
     * Accepts a referral invite by code with a bodiless POST.
     */
    @POST("customer/bonus-fixed-referral-program-invites/{code}")
    ApiCall<Void> acceptReferralInvite(@Path("code") String code);

    // Bonus thank-you logic

    @POST("customer/bonus-fixed-sent-bonuses-gratitude/{transactionId}")
    ApiCall<Void> sendGratitude(@Path("transactionId") String transactionId);
}
