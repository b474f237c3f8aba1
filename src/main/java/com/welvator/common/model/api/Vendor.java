/*
 * Models a vendor as the API returns it: profile fields, logo URLs, service points, settings,
 * discount programs, trial state and the current customer's relation and personal discount. The
 * same eighteen fields are carried through the Parcel constructor, writeToParcel, equals, hashCode
 * and deepClone, so a new field must be added to all five. As a LogoProvider it supplies a logo
 * URL by size, its name as the title, and rounded corners sized from the card corner radius
 * dimension. sortByDistance first stores each vendor's nearest service-point distance in a
 * transient field and only then sorts with a comparator that reads it. The program accessors all
 * resolve one program through the same fallback order in getVendorProgram.
 */
package com.welvator.common.model.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.bumptech.glide.load.Transformation;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.welvator.common.AppComponent;
import com.welvator.common.AppResources;
import com.welvator.common.copy.Copyable;
import com.welvator.common.copy.DeepCopies;
import com.welvator.common.copy.Identifiable;
import com.welvator.common.model.api.program.Program;
import com.welvator.common.model.api.program.ProgramType;
import com.welvator.common.utils.ParcelUtils;
import com.welvator.common.utils.AppUtils;
import com.welvator.common.utils.image.LogoProvider;
import com.welvator.common.utils.imagetransform.RoundedCornersTransformation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Vendor implements Parcelable, Copyable<Vendor>, Identifiable, LogoProvider {

    public String id;
    public String name;
    public String code;
    public String site;
    public String category;
    public String description;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("logo_urls")
    public Map<String, String> logoUrls;

    @SerializedName("service_points_info")
    public ServicePointsInfo servicePointsInfo;
    @SerializedName("service_points")
    public List<ServicePoint> servicePoints;

    public VendorSettings settings;

    @SerializedName("integration_data")
    public IntegrationData integrationData;
    @SerializedName("current_discount_program")
    public Program currentProgram;
    @SerializedName("trial_state")
    public TrialState trialState;
    @SerializedName("discount_programs")
    public List<Program> programs;
    @SerializedName("customer_discount_programs")
    public List<CustomerProgram> customerPrograms;
    @SerializedName("customer_vendor_relation")
    public CustomerVendorRelation customerVendorRelation;
    @SerializedName("personal_discount")
    public PersonalDiscount personalDiscount;

    /**
     * Being transient, Gson skips this field. It is also left out of the parcel, equals, hashCode
     * and deepClone. It only holds a value after sortByDistance has computed it for the latest
     * location.
     */
    private transient Double distanceToNearestServicePoint;

    public Vendor() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Lists are rebuilt through each
     * element type's CREATOR, and single objects through readParcelable with the class loader of
     * the declared type.
     */
    private Vendor(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        site = in.readString();
        category = in.readString();
        description = in.readString();
        countryCode = in.readString();
        logoUrls = ParcelUtils.readStringMap(in);
        servicePointsInfo = in.readParcelable(ServicePointsInfo.class.getClassLoader());
        servicePoints = in.createTypedArrayList(ServicePoint.CREATOR);
        settings = in.readParcelable(VendorSettings.class.getClassLoader());
        integrationData = in.readParcelable(IntegrationData.class.getClassLoader());
        currentProgram = in.readParcelable(Program.class.getClassLoader());
        trialState = in.readParcelable(TrialState.class.getClassLoader());
        programs = in.createTypedArrayList(Program.CREATOR);
        customerPrograms = in.createTypedArrayList(CustomerProgram.CREATOR);
        customerVendorRelation = in.readParcelable(CustomerVendorRelation.class.getClassLoader());
        personalDiscount = in.readParcelable(PersonalDiscount.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(site);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(countryCode);
        ParcelUtils.writeStringMap(dest, logoUrls);
        dest.writeParcelable(servicePointsInfo, flags);
        dest.writeTypedList(servicePoints);
        dest.writeParcelable(settings, flags);
        dest.writeParcelable(integrationData, flags);
        dest.writeParcelable(currentProgram, flags);
        dest.writeParcelable(trialState, flags);
        dest.writeTypedList(programs);
        dest.writeTypedList(customerPrograms);
        dest.writeParcelable(customerVendorRelation, flags);
        dest.writeParcelable(personalDiscount, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Vendor> CREATOR = new Creator<Vendor>() {
        @Override
        public Vendor createFromParcel(Parcel in) {
            return new Vendor(in);
        }

        @Override
        public Vendor[] newArray(int size) {
            return new Vendor[size];
        }
    };

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLogoUrl(Photo.Size size) {
        return logoUrls != null ? logoUrls.get(size.name) : null;
    }

    @Override
    public String getTitleForLogo() {
        return name;
    }

    @Override
    public float getLogoRoundRectRadius() {
        // Both this radius and the transformation below come from the same card_corner_radius
        // dimension. The transformation truncates the float to int, so 8.5 becomes 8.
        return AppComponent.getInstance().getResources().getDimension(AppResources.DimenRes.card_corner_radius);
    }

    @Override
    public Transformation<Bitmap> getLogoTransformation() {
        return new RoundedCornersTransformation((int) AppComponent.getInstance().getResources().getDimension(AppResources.DimenRes.card_corner_radius));
    }

    @Override
    public int getLogoBackgroundResId() {
        return AppResources.DrawableRes.logo_round_rect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a plain Vendor.
        if (o == null || getClass() != o.getClass()) return false;

        Vendor vendor = (Vendor) o;

        // Returns true only when none of the eighteen fields differs. Null fields are equal only
        // to null.
        return !(
                !AppUtils.equalsNullSafe(id, vendor.id) ||
                        !AppUtils.equalsNullSafe(name, vendor.name) ||
                        !AppUtils.equalsNullSafe(code, vendor.code) ||
                        !AppUtils.equalsNullSafe(site, vendor.site) ||
                        !AppUtils.equalsNullSafe(category, vendor.category) ||
                        !AppUtils.equalsNullSafe(description, vendor.description) ||
                        !AppUtils.equalsNullSafe(countryCode, vendor.countryCode) ||
                        !AppUtils.equalsNullSafe(logoUrls, vendor.logoUrls) ||
                        !AppUtils.equalsNullSafe(servicePointsInfo, vendor.servicePointsInfo) ||
                        !AppUtils.equalsNullSafe((Object) servicePoints, (Object) vendor.servicePoints) ||
                        !AppUtils.equalsNullSafe(settings, vendor.settings) ||
                        !AppUtils.equalsNullSafe(integrationData, vendor.integrationData) ||
                        !AppUtils.equalsNullSafe(currentProgram, vendor.currentProgram) ||
                        !AppUtils.equalsNullSafe(trialState, vendor.trialState) ||
                        !AppUtils.equalsNullSafe((Object) programs, (Object) vendor.programs) ||
                        !AppUtils.equalsNullSafe((Object) customerPrograms, (Object) vendor.customerPrograms) ||
                        !AppUtils.equalsNullSafe(customerVendorRelation, vendor.customerVendorRelation) ||
                        !AppUtils.equalsNullSafe(personalDiscount, vendor.personalDiscount)
        );
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (site != null ? site.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (logoUrls != null ? logoUrls.hashCode() : 0);
        result = 31 * result + (servicePointsInfo != null ? servicePointsInfo.hashCode() : 0);
        result = 31 * result + (servicePoints != null ? servicePoints.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        result = 31 * result + (integrationData != null ? integrationData.hashCode() : 0);
        result = 31 * result + (currentProgram != null ? currentProgram.hashCode() : 0);
        result = 31 * result + (trialState != null ? trialState.hashCode() : 0);
        result = 31 * result + (programs != null ? programs.hashCode() : 0);
        result = 31 * result + (customerPrograms != null ? customerPrograms.hashCode() : 0);
        result = 31 * result + (customerVendorRelation != null ? customerVendorRelation.hashCode() : 0);
        result = 31 * result + (personalDiscount != null ? personalDiscount.hashCode() : 0);
        return result;
    }

    @Override
    public Vendor deepClone() {
        Vendor copy = new Vendor();
        copy.id = id;
        copy.name = name;
        copy.code = code;
        copy.site = site;
        copy.category = category;
        copy.description = description;
        copy.countryCode = countryCode;
        copy.logoUrls = DeepCopies.copyOf(logoUrls);
        copy.servicePointsInfo = DeepCopies.copyOf(servicePointsInfo);
        copy.servicePoints = DeepCopies.copyOf(servicePoints);
        copy.settings = DeepCopies.copyOf(settings);
        copy.integrationData = DeepCopies.copyOf(integrationData);
        copy.currentProgram = DeepCopies.copyOf(currentProgram);
        copy.trialState = DeepCopies.copyOf(trialState);
        copy.programs = DeepCopies.copyOf(programs);
        copy.customerPrograms = DeepCopies.copyOf(customerPrograms);
        copy.customerVendorRelation = DeepCopies.copyOf(customerVendorRelation);
        copy.personalDiscount = DeepCopies.copyOf(personalDiscount);
        return copy;
    }

    /**
     * Returns the point with the smallest distance (SphericalUtil, metres) to location, paired with that value.
     * Null points and points without a location are skipped, and ties keep the earlier point. Null
     * when location is null, the list is empty, or no point has a location.
     */
    public Pair<ServicePoint, Double> getNearestServicePoint(Location location) {
        if (location != null && servicePoints != null && servicePoints.size() != 0) {
            Double distance = null;
            ServicePoint nearestServicePoint = null;
            for (ServicePoint servicePoint : servicePoints) {
                if (servicePoint != null && servicePoint.location != null) {
                    // Each point's latitude and longitude are wrapped in LatLng for SphericalUtil,
                    // and the given location is converted the same way.
                    double curDist = com.google.maps.android.SphericalUtil.computeDistanceBetween(new LatLng(servicePoint.location.latitude, servicePoint.location.longitude), new LatLng(location.latitude, location.longitude));
                    if (distance == null || curDist < distance) {
                        distance = curDist;
                        nearestServicePoint = servicePoint;
                    }
                }
            }
            if (nearestServicePoint != null) {
                return new Pair<>(nearestServicePoint, distance);
            }
        }
        return null;
    }

    /**
     * Vendors with no distance sort after all vendors with one, and two missing distances compare
     * equal. Example: distances 500, null and 120 sort to 120, 500, null. Because Collections.sort
     * is stable, vendors without a distance keep their input order.
     */
    private static Comparator<Vendor> DISTANCE_COMPARATOR = (vendor1, vendor2) -> {
        if (vendor1.distanceToNearestServicePoint == null && vendor2.distanceToNearestServicePoint == null) {
            return 0;
        } else if (vendor1.distanceToNearestServicePoint == null) {
            return 1;
        } else if (vendor2.distanceToNearestServicePoint == null) {
            return -1;
        } else {
            return Double.compare(vendor1.distanceToNearestServicePoint, vendor2.distanceToNearestServicePoint);
        }
    };

    /**
     * Sorts the list in place and does nothing when location or the list is null. The list must
     * not hold null vendors. The distances must be filled before sorting because the comparator
     * only reads them.
     */
    public static void sortByDistance(List<Vendor> vendors, LatLng location) {
        if (location == null || vendors == null) return;
        for (Vendor vendor : vendors) {
            vendor.calculateDistanceToNearestServicePoint(location);
        }
        Collections.sort(vendors, DISTANCE_COMPARATOR);
    }

    private void calculateDistanceToNearestServicePoint(LatLng location) {
        // Reset first so that a distance from an earlier location does not survive when no point
        // yields one now.
        this.distanceToNearestServicePoint = null;
        if (servicePoints != null) {
            for (ServicePoint servicePoint : servicePoints) {
                // This call also updates each point's own distance field as a side effect. Points
                // whose distance stays null are ignored in the minimum.
                servicePoint.calculateDistance(location);
                if (servicePoint.distance != null
                        && (distanceToNearestServicePoint == null || servicePoint.distance < distanceToNearestServicePoint)) {
                    distanceToNearestServicePoint = servicePoint.distance;
                }
            }
        }
    }

    /**
     * Fallback order: the program of the first customer program, then the first entry of programs,
     * then currentProgram. Example: with no customer programs and programs [A, B], the result is
     * A. Null when all three are absent.
     */
    public Program getVendorProgram() {
        Program program = null;

        if (customerPrograms != null && customerPrograms.size() > 0) {
            CustomerProgram customerProgram = customerPrograms.get(0);
            if (customerProgram != null) {
                program = customerProgram.program;
            }
        }
        if (program == null && programs != null && programs.size() > 0) {
            program = programs.get(0);
        }
        if (program == null) {
            program = currentProgram;
        }

        return program;
    }

    public double getPersonalDiscountPercent() {
        // Returns 0.0 when there is no personal discount or it has no percent.
        return personalDiscount != null && personalDiscount.percent != null ? personalDiscount.percent.doubleValue() : 0.0;
    }

    public CustomerProgram getCustomerProgram() {
        // Only the first entry is used; null for a null or empty list.
        return customerPrograms != null && customerPrograms.size() > 0 ? customerPrograms.get(0) : null;
    }

    public ReferralProgram getReferralProgram() {
        // Follows getVendorProgram's fallback order, as getProgramType does.
        Program program = getVendorProgram();
        return program != null ? program.referralProgram : null;
    }

    public ProgramType getProgramType() {
        Program program = getVendorProgram();
        return program != null ? program.getType() : null;
    }

    public boolean isCustomerDiscountBlocked(boolean storeReminder) {
        boolean discountBlocked = false;

        // Blocking is only checked when a first customer program exists and the relation says the
        // vendor is subscribed. Without these the result is false, and with them the first
        // customer program's reminder state decides, with storeReminder passed through.
        if (customerPrograms != null
                && customerPrograms.size() > 0
                && customerVendorRelation != null
                && customerVendorRelation.isVendorSubscribed) {
            CustomerProgram customerProgram = customerPrograms.get(0);
            if (customerProgram != null) {
                discountBlocked = customerProgram.isFillProfileReminderEnabled(storeReminder);
            }
        }

        return discountBlocked;
    }
}
