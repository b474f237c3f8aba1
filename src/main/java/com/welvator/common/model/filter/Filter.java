/*
 * Holds a set of list-filter selections (country code, categories, comment count, rates, staff,
 * roles, statuses, service points) and moves it between Android components as a Parcelable. The
 * private parcel constructor and writeToParcel must keep the same field order. getCount sums the
 * selections and relies on getStaffOnlyIds to leave vendor role names out of the staff total.
 * CustomModel is the parcelable code/title pair stored in the roles, statuses and service point
 * lists.
 */
package com.welvator.common.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvator.common.model.api.Role;

import java.util.ArrayList;
import java.util.List;

public class Filter implements Parcelable {

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other misreads every later field. Because comments travels as a plain int, a null written as
	 * 0 comes back as 0, not null.
	 */
	private Filter(Parcel source) {
		countryCode = source.readString();
		categories = source.createStringArrayList();

		comments = source.readInt();
		rates = source.createStringArrayList();
		staff = source.createStringArrayList();
		staffCount = source.readInt();
		roles = source.createTypedArrayList(CustomModel.CREATOR);
		statuses = source.createTypedArrayList(CustomModel.CREATOR);
        servicePoints = source.createTypedArrayList(CustomModel.CREATOR);
	}

	public Filter() {}

	/**
	 * Each list is copied into a new ArrayList, so adding to or removing from the copy's lists
	 * leaves the source untouched, but the elements themselves are shared.
	 */
	public Filter(Filter filter) {
		this.categories = filter.categories != null ? new ArrayList<>(filter.categories) : null;

		// A null comments count becomes 0 in the copy.
		this.comments = filter.comments != null ? Integer.valueOf(filter.comments) : 0;
		this.rates = filter.rates != null ? new ArrayList<>(filter.rates) : null;
		this.staff = filter.staff != null ? new ArrayList<>(filter.staff) : null;
		this.staffCount = filter.staffCount;
		this.roles = filter.roles != null ? new ArrayList<>(filter.roles) : null;
		this.statuses = filter.statuses != null ? new ArrayList<>(filter.statuses) : null;
        this.servicePoints = filter.servicePoints != null ? new ArrayList<>(filter.servicePoints) : null;
	}

	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";
	public static final String STATUS_REMOVED = "removed";

	public static final String DEFAULT_COUNTRY_CODE = "smart";

	public String countryCode;
	public List<String> categories;
	public Integer comments;
	public List<String> rates;
	public List<String> staff;
	public int staffCount;
	public List<CustomModel> roles;
	public List<CustomModel> statuses;
    public List<CustomModel> servicePoints;


	/**
	 * Adds 1 for a set countryCode, the size of each list, the comments value itself, and the
	 * staff entries that are not vendor role names; a list holding any null element adds 0.
	 * Example: countryCode set, two categories, comments 1 and staff [VENDOR_OWNER, "42"] gives 1
	 * + 2 + 1 + 1 = 5.
	 */
	public int getCount() {
		return (countryCode != null ? 1 : 0) +
				(categories != null && !categories.contains(null) ? categories.size() : 0) +
				(comments != null ? comments : 0) +
				(rates != null && !rates.contains(null) ? rates.size() : 0) +
				getStaffOnlyIds().size() +
				(roles != null && !roles.contains(null) ? roles.size() : 0) +
				(statuses != null && !statuses.contains(null) ? statuses.size() : 0) +
                (servicePoints != null && !servicePoints.contains(null) ? servicePoints.size() : 0);
	}

	/**
	 * Skips entries equal to the names of VENDOR_OWNER, VENDOR_MANAGER or VENDOR_SELLER and keeps
	 * everything else in order; returns an empty list when staff is null.
	 */
	public List<String> getStaffOnlyIds() {
		List<String> result = new ArrayList<>();
		if (staff != null) {
			for (String item : staff) {
				if (Role.VENDOR_OWNER.name().equals(item) || Role.VENDOR_MANAGER.name().equals(item) || Role.VENDOR_SELLER.name().equals(item)) {
					continue;
				}
				result.add(item);
			}
		}
		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes defines the parcel layout that the private constructor reads
		// back.
		dest.writeString(countryCode);
		dest.writeStringList(categories);
		// A parcel int cannot be null, so a missing comments count is written as 0.
		dest.writeInt(comments != null ? comments : 0);
		dest.writeStringList(rates);
		dest.writeStringList(staff);
		dest.writeInt(staffCount);
		dest.writeTypedList(roles);
		dest.writeTypedList(statuses);
        dest.writeTypedList(servicePoints);
	}

	public static final Creator<Filter> CREATOR = new Creator<Filter>() {
		@Override
		public Filter createFromParcel(Parcel source) {
			return new Filter(source);
		}

		@Override
		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};

	/**
	 * Immutable code and title pair, parceled as code then title; the protected parcel constructor
	 * reads them back in that order.
	 */
	public static class CustomModel implements Parcelable {
        private String code;
        private String title;


        public CustomModel(String code, String title) {
            this.code = code;
            this.title = title;
        }

        public String getCode() {
            return this.code;
        }

        public String getTitle() {
            return this.title;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.title);
        }

        protected CustomModel(Parcel in) {
            this.code = in.readString();
            this.title = in.readString();
        }

        public static final Creator<CustomModel> CREATOR = new Creator<CustomModel>() {
            @Override
            public CustomModel createFromParcel(Parcel source) {
                return new CustomModel(source);
            }

            @Override
            public CustomModel[] newArray(int size) {
                return new CustomModel[size];
            }
        };
    }
}
