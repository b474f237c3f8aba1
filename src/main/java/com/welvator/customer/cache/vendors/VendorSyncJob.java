/*
 * Keeps the local vendor cache in step with the server as a background job. onRunJob checks the
 * session, reads the stored last sync time, and picks a full sync when that time is zero or an
 * incremental sync otherwise. Either path returns a SyncResult whose timestamp is saved only on
 * success; observers of the vendors URI are then notified and a finished event is posted. The full
 * sync clears the rows, pages through vendors 15 at a time and applies one batch. The incremental
 * sync asks for ids changed since the last time and applies deletes, vendor updates and program
 * updates as separate batches. The network helpers catch API errors and return null, which the
 * callers turn into a false success flag.
 */
package com.welvator.customer.cache.vendors;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.evernote.android.job.Job;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiException;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.model.api.response.VendorModifiedIdsResponse;
import com.welvator.common.utils.JodaTimeHelper;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.cache.CacheProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.Response;

public class VendorSyncJob extends Job
{
	private final static String TAG = "VendorSyncJob";

	/**
	 * Cancels any queued request under the same tag before building a new one, so repeated calls
	 * leave a single pending sync that starts at once; failed runs are retried with exponential
	 * backoff starting at 5000 ms.
	 */
	public static void schedule()
	{
		com.evernote.android.job.JobManager.instance().cancelAllForTag("sync_my_vendors");

		new com.evernote.android.job.JobRequest.Builder("sync_my_vendors")
				.setBackoffCriteria(5000, com.evernote.android.job.JobRequest.BackoffPolicy.EXPONENTIAL)
				.startNow()
				.build()
				.schedule();
	}

	@Override
	protected Result onRunJob(Params params)
	{
		LoggerFacade.info(TAG, "onRunJob start");

		// Without a session nothing is fetched or written, but listeners still get a finished
		// event marked as failed.
		if(!AppComponent.getInstance().getAuthSession().isAuthorized())
		{
			EventBus.getDefault().post(new VendorSyncFinishedEvent(false));
			return Result.FAILURE;
		}

		final CustomerApi customerApi = CustomerApiAccessor.getCustomerApi();

		final Uri uri = CacheProvider.buildSyncUri(
				VendorsTable.CONTENT_URI,
				true,
				true);
		final ContentResolver contentResolver = getContext().getContentResolver();

		// Zero means no sync has completed yet or the table's init reset the value, so the whole
		// table is rebuilt.
		long lastSyncTime = AppComponent.getInstance()
				.getSharedPreferences()
				.getLong("last_sync_time", 0);
		SyncResult result;
		if(lastSyncTime == 0)
			result = fullSync(contentResolver, customerApi, uri);
		else
			result = incrementalSync(
					contentResolver,
					customerApi,
					uri,
					lastSyncTime);
		// The time is stored only after a fully successful run, so a failed incremental sync asks
		// again from the same point next time and redoes changes it had already applied.
		if(result.success)
			AppComponent.getInstance()
					.getSharedPreferences()
					.edit()
					.putLong("last_sync_time", result.timestamp)
					.apply();

		// Observers are notified even on failure, because batches applied before the failure stay
		// in the table.
		contentResolver.notifyChange(
				VendorsTable.CONTENT_URI,
				null,
				false);

		EventBus.getDefault().post(new VendorSyncFinishedEvent(result.success));

		LoggerFacade.info(TAG, "onRunJob stop: data=" + result.success);

		return result.success ? Result.SUCCESS : Result.FAILURE;
	}

	/**
	 * Outcome of one pass: success starts false and is set only at the end of a pass, and
	 * timestamp is the time the next incremental sync resumes from.
	 */
	private static class SyncResult
	{
		boolean success;
		long timestamp;
	}

	private static SyncResult incrementalSync(
			ContentResolver resolver,
			CustomerApi customerApi,
			Uri uri,
			long lastSyncTime)
	{
		SyncResult result = new SyncResult();
		// Device time is the fallback when the server sends no parsable X-Sync-Time header.
		result.timestamp = System.currentTimeMillis();
		try
		{
			Response<VendorModifiedIdsResponse> response = customerApi
					.getVendorModifiedIds(
							JodaTimeHelper.format(new DateTime(lastSyncTime)))
					.execute();
			String syncTime = response.headers().get("X-Sync-Time");
			DateTime dateTime = JodaTimeHelper.parse(syncTime);
			if(dateTime != null)
				result.timestamp = dateTime.getMillis();

			VendorModifiedIdsResponse modifiedIds = response.body();
			// A missing body goes to the shared catch, leaving success false.
			if(modifiedIds == null)
				throw new ApiException(
						new IOException("Empty response body"));

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();

			for(String id : modifiedIds.removedVendorsIds)
				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(
								"_id = ?",
								new String[]{id})
						.build());
			// Deletes are applied on their own before any update, and the list is cleared so each
			// later batch holds only its own step.
			if(operations.size() > 0)
			{
				resolver.applyBatch(
						"com.welvator.customer.cache",
						operations);
				operations.clear();
			}

			boolean vendorsOk = true;
			// A vendor that cannot be fetched is skipped and marks the run failed, but the
			// remaining vendors are still updated.
			for(String id : modifiedIds.modifiedVendorsIds)
			{
				Vendor vendor = fetchVendor(customerApi, id);
				if(vendor == null)
				{
					vendorsOk = false;
					continue;
				}

				// The fetched vendor takes its program list from the stored cdp column, keeping
				// the cached programs rather than those sent with the vendor; if no row matches,
				// the field is left as fetched.
				Cursor cursor = resolver.query(
						VendorsTable.CONTENT_URI,
						new String[]{"cdp"},
						"_id = ?",
						new String[]{vendor.id},
						null);
				if(cursor != null)
				{
					if(cursor.moveToFirst())
						vendor.customerPrograms = VendorsTable
								.cdpFromCursor(cursor, null);
					cursor.close();
				}

				ContentValues values = VendorsTable.toContentValues(vendor);
				operations.add(ContentProviderOperation
						.newUpdate(uri)
						.withValues(values)
						.withSelection(
								"_id = ?",
								new String[]{vendor.id})
						.build());
			}
			if(operations.size() > 0)
			{
				resolver.applyBatch(
						"com.welvator.customer.cache",
						operations);
				operations.clear();
			}

			boolean programsOk = true;
			// Each changed program is written into its vendor's row, replacing that row's program
			// list with a one-item list holding the fetched program; vendors with no cached row
			// are left alone.
			for(VendorModifiedIdsResponse.ModifiedCustomerProgram modifiedProgram : modifiedIds.modifiedCustomerProgramIds)
			{
				// Removing the id here means the later modifiedProgramsIds loop skips any program
				// already handled in this loop.
				removeProgramEntry(modifiedProgram.cdpId, modifiedIds);

				CustomerProgram cdp = fetchCustomerProgram(
						customerApi,
						modifiedProgram.cdpId);
				if(cdp == null)
				{
					programsOk = false;
					continue;
				}

				Cursor cursor = resolver.query(
						VendorsTable.CONTENT_URI,
						new String[]{
								"vendor",
								"cdp"},
						"_id = ?",
						new String[]{modifiedProgram.vendorId},
						null);
				Vendor vendor = null;
				if(cursor != null)
				{
					if(cursor.moveToFirst())
						vendor = VendorsTable.fromCursor(cursor, null);
					cursor.close();
				}

				if(vendor != null)
				{
					vendor.customerPrograms = new ArrayList<>();
					vendor.customerPrograms.add(cdp);

					ContentValues values = VendorsTable.toContentValues(vendor);
					operations.add(ContentProviderOperation
							.newUpdate(uri)
							.withValues(values)
							.withSelection(
									"_id = ?",
									new String[]{vendor.id})
							.build());
				}
			}
			if(operations.size() > 0)
			{
				resolver.applyBatch(
						"com.welvator.customer.cache",
						operations);
				operations.clear();
			}

			// Handles the remaining program ids the same way as the loop above and shares its
			// failure flag.
			for(VendorModifiedIdsResponse.ModifiedProgram modifiedProgram : modifiedIds.modifiedProgramsIds)
			{
				CustomerProgram cdp = fetchCustomerProgram(
						customerApi,
						modifiedProgram.cdpId);
				if(cdp == null)
				{
					programsOk = false;
					continue;
				}

				Cursor cursor = resolver.query(
						VendorsTable.CONTENT_URI,
						new String[]{
								"vendor",
								"cdp"},
						"_id = ?",
						new String[]{modifiedProgram.vendorId},
						null);
				Vendor vendor = null;
				if(cursor != null)
				{
					if(cursor.moveToFirst())
						vendor = VendorsTable.fromCursor(cursor, null);
					cursor.close();
				}

				if(vendor != null)
				{
					vendor.customerPrograms = new ArrayList<>();
					vendor.customerPrograms.add(cdp);

					ContentValues values = VendorsTable.toContentValues(vendor);
					operations.add(ContentProviderOperation
							.newUpdate(uri)
							.withValues(values)
							.withSelection(
									"_id = ?",
									new String[]{vendor.id})
							.build());
				}
			}
			if(operations.size() > 0)
			{
				resolver.applyBatch(
						"com.welvator.customer.cache",
						operations);
				operations.clear();
			}

			// Reached only when every batch applied; any exception jumps past it and leaves
			// success false.
			result.success = vendorsOk && programsOk;
		}
		catch(
				ApiException
						| UpdateRequiredException
						| UnathorizedException
						| UserAgreementRequiredException
						| RemoteException
						| OperationApplicationException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	// Drops the program entry with the given id so it is not fetched a second time.
	private static void removeProgramEntry(
			String cdpId,
			VendorModifiedIdsResponse modifiedIds)
	{
		for(int i = 0; i < modifiedIds.modifiedProgramsIds.size(); i++)
			if(modifiedIds.modifiedProgramsIds.get(i).cdpId.equals(cdpId))
			{
				modifiedIds.modifiedProgramsIds.remove(i);
				return;
			}
	}

	/**
	 * Rebuilds the table from scratch. For example, pages of 15, 15 and 4 vendors followed by an
	 * empty page request offsets 0, 15, 30 and 34, and 34 update operations go into one batch.
	 */
	private static SyncResult fullSync(
			ContentResolver resolver,
			CustomerApi customerApi,
			Uri uri)
	{
		SyncResult result = new SyncResult();
		// Stays zero unless the first page carries a parsable X-Sync-Time; if it stays zero, a
		// successful run still stores zero and the next run does another full sync.
		result.timestamp = 0;

		resolver.delete(uri, null, null);

		boolean allFetched;
		boolean pageFailed;
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		int offset = 0;
		int pageSize = 15;
		do
		{
			List<Vendor> vendorList = fetchVendorPage(
					customerApi,
					offset,
					pageSize,
					result);

			// Paging stops on an empty page or a page that could not be fetched; the latter fails
			// the sync, though the rows fetched before it are still applied.
			pageFailed = vendorList == null;
			allFetched = pageFailed || vendorList.size() == 0;
			if(allFetched)
				continue;

			for(Vendor vendor : vendorList)
			{
				ContentValues values = VendorsTable.toContentValues(vendor);
				operations.add(ContentProviderOperation
						.newUpdate(uri)
						.withValues(values)
						.withSelection(
								"_id = ?",
								new String[]{vendor.id})
						.build());
			}
			// Advances by the rows received, not by the page size.
			offset += vendorList.size();
		}
		while(!allFetched);

		try
		{
			// One batch for all pages: if it throws, success stays false even when every page
			// arrived.
			resolver.applyBatch("com.welvator.customer.cache",
					operations);
			result.success = !pageFailed;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// Tries up to three times, waiting one second longer after each failure.
	private static List<Vendor> fetchVendorPage(CustomerApi customerApi,
			int offset,
			int pageSize,
			SyncResult result)
	{
		// A null body or an ApiException counts as a failed try, while the other listed API
		// exceptions and an interrupt give up at once. Waits are 1, 2 and 3 seconds, so a page
		// that always fails returns null after about 6 seconds of sleeping.
		int retryCount = 0;
		do
		{
			try
			{
				Response<List<Vendor>> response = customerApi
						.getSyncVendors(offset, pageSize)
						.execute();

				// Only the first page's header is read, so the stored time marks when the paging
				// began.
				if(offset == 0)
				{
					String time = response.headers().get(
							"X-Sync-Time");
					DateTime dateTime = JodaTimeHelper.parse(time);
					if(dateTime != null)
						result.timestamp = dateTime.getMillis();
				}

				List<Vendor> vendorList = response.body();
				if(vendorList != null)
					return vendorList;
			}
			catch(ApiException e)
			{
				e.printStackTrace();
			}
			catch(
					UpdateRequiredException
							| UnathorizedException
							| UserAgreementRequiredException e)
			{
				e.printStackTrace();
				return null;
			}

			retryCount++;
			try
			{
				Thread.sleep(1000 * retryCount);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				return null;
			}

		}
		while(retryCount < 3);

		return null;
	}

	/**
	 * Returns null on any listed API exception or an empty body; the caller treats null as a
	 * failed vendor.
	 */
	private static Vendor fetchVendor(CustomerApi customerApi, String vendorId)
	{
		try
		{
			Response<Vendor> response = customerApi
					.getVendor(vendorId)
					.execute();
			return response.body();
		}
		catch(
				ApiException
						| UpdateRequiredException
						| UnathorizedException
						| UserAgreementRequiredException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same contract as fetchVendor, for one program by its id.
	 */
	private static CustomerProgram fetchCustomerProgram(
			CustomerApi customerApi,
			String cdpId)
	{
		try
		{
			Response<CustomerProgram> response = customerApi
					.getCustomerProgram(cdpId)
					.execute();
			return response.body();
		}
		catch(
				ApiException
						| UpdateRequiredException
						| UnathorizedException
						| UserAgreementRequiredException e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
