/*
 * Describes the cached vendor table and converts between Vendor objects and its rows. Each row
 * keeps the vendor as JSON without its programs, the program list as separate JSON, and plain
 * name, country and category columns that buildSelection filters on. toContentValues builds rows,
 * while fromCursor and cdpFromCursor read them back, either by column name or through precomputed
 * ColumnIndexes.
 */
package com.welvator.customer.cache.vendors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.cache.CacheTable;
import com.welvator.common.model.api.CustomerProgram;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.model.filter.Filter;
import com.welvator.common.utils.QuerySelection;

import java.lang.reflect.Type;
import java.util.List;

public class VendorsTable extends CacheTable
{
	public static final Uri CONTENT_URI = buildUri("com.welvator.customer.cache", "my_vendors");

	@Override
	public String getTableName() {
		return "my_vendors";
	}

	@Override
	public void init(Context context)
	{
		// Resetting the stored sync time to zero makes the next sync job rebuild the table with a
		// full sync.
		if (context != null) {
			AppComponent.getInstance().getSharedPreferences().edit().putLong("last_sync_time", 0).apply();
		}
	}

	@Override
	public String getCreateTableSql()
	{
		// _id is the text primary key that each "_id = ?" selection in the sync job matches.
		return "CREATE TABLE IF NOT EXISTS " + getTableName()
		+ " (_id TEXT NOT NULL PRIMARY KEY, vendor TEXT, cdp TEXT, country TEXT, category TEXT, name TEXT);";
	}

	public static ContentValues toContentValues(Vendor vendor)
	{
		ContentValues values = new ContentValues();
		values.put("_id", vendor.id);
		values.put("name", vendor.name);
		values.put("country", vendor.countryCode);
		values.put("category", vendor.category);
		List<CustomerProgram> cdps = vendor.customerPrograms;
		// Programs are stored in their own column, not inside the vendor JSON.
		vendor.customerPrograms = null;
		values.put("vendor", ApiServiceFactory.gson.toJson(vendor));
		// Restored before the list is serialized, so the caller's vendor ends up with the same
		// program list it was passed with.
		vendor.customerPrograms = cdps;
		values.put("cdp", ApiServiceFactory.gson.toJson(cdps));

		return values;
	}

	static ContentValues cdpToContentValues(List<CustomerProgram> cdps)
	{
		ContentValues values = new ContentValues();
		values.put("cdp", ApiServiceFactory.gson.toJson(cdps));

		return values;
	}

	/**
	 * Rebuilds a vendor from the vendor JSON and re-attaches the list read from cdp; gives null
	 * for a null cursor or malformed JSON. Passing indexes avoids a lookup by column name on every
	 * row.
	 */
	public static Vendor fromCursor(Cursor cursor, ColumnIndexes indexes)
	{
		if (cursor == null)
			return null;

		int columnIndex = indexes != null? indexes.vendorIndex : cursor.getColumnIndex("vendor");
		try
		{
			Vendor vendor = ApiServiceFactory.gson.fromJson(cursor.getString(columnIndex), Vendor.class);
			if(vendor != null)
				vendor.customerPrograms = cdpFromCursor(cursor, indexes);
			return vendor;
		}
		catch(JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Without indexes the cdp column is found by name on each call; malformed JSON gives null.
	 */
	static List<CustomerProgram> cdpFromCursor(Cursor cursor, ColumnIndexes indexes)
	{
		if (cursor == null)
			return null;

		int columnIndex = indexes != null? indexes.cdpIndex : cursor.getColumnIndex("cdp");
		try
		{
			Type type = new TypeToken<List<CustomerProgram>>(){}.getType();
			return ApiServiceFactory.gson.fromJson(cursor.getString(columnIndex), type);
		}
		catch(JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clauses are joined with AND and the arguments follow their order: country X with categories
	 * a and b gives "country = ? AND category IN (?,?)" with arguments X, a, b. A null filter, or
	 * one with no country and no categories, returns the new QuerySelection unchanged.
	 */
	public static QuerySelection buildSelection(Filter filter)
	{
		QuerySelection filterOptions = new QuerySelection();
		if (filter == null) return filterOptions;
		if (filter.countryCode != null)
		{
			filterOptions.selection = "country = ?";
			filterOptions.selectionArgs = new String[]{ filter.countryCode };
		}
		if (filter.categories != null && filter.categories.size() > 0)
		{
			int count = filter.categories.size();
			String[] categories = new String[count];
			StringBuilder builder = new StringBuilder();
			builder.append("category")
					.append(" IN (");
			for (int i = 0; i < count; i++)
			{
				builder.append('?');
				if (i < count - 1) builder.append(',');
				categories[i] = filter.categories.get(i);
			}
			builder.append(')');

			if (filterOptions.selection != null) filterOptions.selection += " AND " + builder.toString();
			else filterOptions.selection = builder.toString();

			// The country argument comes first so the arguments line up with the placeholders in
			// the joined selection.
			if (filterOptions.selectionArgs != null)
			{
				String[] temp = new String[filterOptions.selectionArgs.length + categories.length];
				System.arraycopy(filterOptions.selectionArgs,0,temp,0,filterOptions.selectionArgs.length);
				System.arraycopy(categories,0,temp,filterOptions.selectionArgs.length,categories.length);

				filterOptions.selectionArgs = temp;
			}
			else filterOptions.selectionArgs = categories;
		}

		return filterOptions;
	}

	/**
	 * Column positions read once from a cursor's projection so rows can be decoded without name
	 * lookups; a column missing from the projection is stored as -1.
	 */
	public static class ColumnIndexes extends IdColumn
	{
		int vendorIndex;
		int cdpIndex;
		int countryIndex;
		int categoryIndex;
		int nameIndex;

		public ColumnIndexes(Cursor cursor)
		{
			super(cursor);

			vendorIndex = cursor.getColumnIndex("vendor");
			cdpIndex = cursor.getColumnIndex("cdp");
			countryIndex = cursor.getColumnIndex("country");
			categoryIndex = cursor.getColumnIndex("category");
			nameIndex = cursor.getColumnIndex("name");
		}
	}
}
