/*
 * Holds one purchase record from the server: the parties, the amounts split into discountable and
 * undiscountable parts, the edit version, the state and the rating. Gson fills it through the
 * @SerializedName keys. It is not Parcelable. Identifiable sees only the id string, but equals and
 * hashCode compare every field, so two records with the same id and different editionVersion are
 * not equal.
 */
package com.welvator.common.model.api;

import com.google.gson.annotations.SerializedName;
import com.welvator.common.copy.Identifiable;
import com.welvator.common.model.api.program.PurchaseState;
import com.welvator.common.utils.AppUtils;

import org.joda.time.DateTime;

/**
 * A purchase as sent by the server. The customer database keeps it flattened into the purchases
 * table (PurchaseDaoImpl), without customer and vendorUser.
 */
public class Purchase implements Identifiable {
    public String id;
    public Vendor vendor;
    public Customer customer;
    @SerializedName("vendor_user")
    public VendorUser vendorUser;
    @SerializedName("creation_time")
    public DateTime creationTime;
    @SerializedName("update_time")
    public DateTime updateTime;
    public String currency;
    @SerializedName("purchase_value")
    public Double purchaseValue;
    @SerializedName("discountable_purchase_value")
    public Double discountablePurchaseValue;
    @SerializedName("undiscountable_purchase_value")
    public Double undiscountablePurchaseValue;
    /**
     * This is a primitive int, so a record without this key keeps the default 0 from the
     * no-argument constructor.
     */
    @SerializedName("edition_version")
    public int editionVersion;
    @SerializedName("is_removed")
    public boolean isRemoved;
    public PurchaseAction action;
    @SerializedName("purchase_state")
    public PurchaseState purchaseState;
    public Rating rating;

    public Purchase() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Purchase that = (Purchase) o;
        // Primitives and the action enum are compared with ==, which is exact for enum constants;
        // the reference fields go through equalsNullSafe.
        return editionVersion == that.editionVersion
                && isRemoved == that.isRemoved
                && action == that.action
                && AppUtils.equalsNullSafe(id, that.id)
                && AppUtils.equalsNullSafe(vendor, that.vendor)
                && AppUtils.equalsNullSafe(customer, that.customer)
                && AppUtils.equalsNullSafe(vendorUser, that.vendorUser)
                && AppUtils.equalsNullSafe(creationTime, that.creationTime)
                && AppUtils.equalsNullSafe(updateTime, that.updateTime)
                && AppUtils.equalsNullSafe(currency, that.currency)
                && AppUtils.equalsNullSafe(purchaseValue, that.purchaseValue)
                && AppUtils.equalsNullSafe(discountablePurchaseValue, that.discountablePurchaseValue)
                && AppUtils.equalsNullSafe(undiscountablePurchaseValue, that.undiscountablePurchaseValue)
                && AppUtils.equalsNullSafe(purchaseState, that.purchaseState)
                && AppUtils.equalsNullSafe(rating, that.rating);
    }

    @Override
    public int hashCode() {
        // Each step is result = 31*result + field hash, with a null reference counting as 0 and
        // isRemoved as 1 or 0; a freshly constructed Purchase therefore hashes to 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (customer != null ? customer.hashCode() : 0);
        result = 31 * result + (vendorUser != null ? vendorUser.hashCode() : 0);
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        result = 31 * result + (updateTime != null ? updateTime.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (purchaseValue != null ? purchaseValue.hashCode() : 0);
        result = 31 * result + (discountablePurchaseValue != null ? discountablePurchaseValue.hashCode() : 0);
        result = 31 * result + (undiscountablePurchaseValue != null ? undiscountablePurchaseValue.hashCode() : 0);
        result = 31 * result + editionVersion;
        result = 31 * result + (isRemoved ? 1 : 0);
        // An enum's hashCode is identity-based, so this hash can differ from one process run to
        // the next and should not be stored.
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (purchaseState != null ? purchaseState.hashCode() : 0);
        result = 31 * result + (rating != null ? rating.hashCode() : 0);
        return result;
    }
}
