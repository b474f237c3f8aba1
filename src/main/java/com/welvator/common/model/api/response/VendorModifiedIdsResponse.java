/*
 * Gson response listing ids of modified and removed vendors, plus entries for modified discount
 * programs and customer discount programs.
 */
package com.welvator.common.model.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VendorModifiedIdsResponse {

	@SerializedName("modified_vendors_ids") public List<String> modifiedVendorsIds;

	@SerializedName("removed_vendors_ids") public List<String> removedVendorsIds;

	/**
	 * These are objects, not id strings: each entry gives vendor, program and cdp ids.
	 */
	@SerializedName("modified_discount_programs_ids") public List<ModifiedProgram> modifiedProgramsIds;

	/**
	 * Each entry pairs a vendor id with a cdp id and has no program id.
	 */
	@SerializedName("modified_customer_discount_program_ids") public List<ModifiedCustomerProgram> modifiedCustomerProgramIds;

	public class ModifiedProgram {
		@SerializedName("vendor_id") public String vendorId;
		@SerializedName("discount_program_id") public String programId;
		@SerializedName("cdp_id") public String cdpId;
	}

	public class ModifiedCustomerProgram {
		@SerializedName("vendor_id") public String vendorId;
		@SerializedName("cdp_id") public String cdpId;
	}

}
