/*
 * Persists string values for the web layer in one SQLite table, local_records, where each row is
 * addressed by a store name from a fixed set plus a record key. Every method first validates its
 * inputs through validStore and validKey. These reject the call themselves, so the methods simply
 * return when validation fails. load must have run before any method, because it creates the
 * helper they all use. put stamps each row with the current time in milliseconds, and list uses
 * that stamp to return a store's values oldest first.
 */
package com.briratra.kwaiter3.plugins;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import database.DatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

@CapacitorPlugin(name = "KemetDatabase")
public class KemetDatabasePlugin extends Plugin {

	/**
	 * Only these store names are accepted. A missing store reads as null, which the set does not
	 * contain, so it is rejected as well.
	 */
	private static final Set<String> ALLOWED_STORES = new HashSet<>(Arrays.asList(
			"keyvalue",
			"drafts",
			"syncQueue",
			"cache",
			"receipts",
			"printJobs"
	));

	private DatabaseHelper helper;

	@Override
	public void load() {
		// All methods share this helper for the database file k_waiter_3.db at version 1.
		helper = new DatabaseHelper(getContext(), "k_waiter_3.db", null, 1);
	}

	@PluginMethod
	public void put(PluginCall call) {
		String store = validStore(call);
		String key = call.getString("key", null);
		String value = call.getString("value", null);
		// Store is checked before key, and both before value, so a call missing all three is
		// rejected with "invalid store".
		if (store == null || !validKey(call, key)) return;
		if (value == null) {
			call.reject("value is required");
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("store_name", store);
			values.put("record_key", key);
			values.put("value", value);
			values.put("updated_at", System.currentTimeMillis());
			// CONFLICT_REPLACE deletes any existing row that would break a uniqueness constraint
			// and inserts this one, so a repeated put can overwrite instead of failing; updated_at
			// is refreshed each time.
			helper.getWritableDatabase().insertWithOnConflict("local_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			call.resolve();
		} catch (Exception exception) {
			call.reject("Local database write failed", exception);
		}
	}

	@PluginMethod
	public void get(PluginCall call) {
		String store = validStore(call);
		String key = call.getString("key", null);
		if (store == null || !validKey(call, key)) return;
		try (Cursor cursor = helper.getReadableDatabase().query(
				"local_records",
				new String[]{"value"},
				"store_name = ? AND record_key = ?",
				new String[]{store, key},
				null,
				null,
				null,
				"1"
		)) {
			JSObject response = new JSObject();
			// At most one row is read; a missing record resolves with value null rather than
			// rejecting.
			response.put("value", cursor.moveToFirst() ? cursor.getString(0) : null);
			call.resolve(response);
		} catch (Exception exception) {
			call.reject("Local database read failed", exception);
		}
	}

	@PluginMethod
	public void delete(PluginCall call) {
		String store = validStore(call);
		String key = call.getString("key", null);
		if (store == null || !validKey(call, key)) return;
		// Deleting an absent key still resolves, since zero affected rows is not treated as an
		// error.
		helper.getWritableDatabase().delete("local_records", "store_name = ? AND record_key = ?", new String[]{store, key});
		call.resolve();
	}

	@PluginMethod
	public void list(PluginCall call) {
		String store = validStore(call);
		if (store == null) return;
		JSONArray values = new JSArray();
		try (Cursor cursor = helper.getReadableDatabase().query(
				"local_records",
				new String[]{"value"},
				"store_name = ?",
				new String[]{store},
				null,
				null,
				"updated_at ASC"
		)) {
			while (cursor.moveToNext()) {
				values.put(cursor.getString(0));
			}
			JSObject response = new JSObject();
			response.put("values", values);
			call.resolve(response);
		} catch (Exception exception) {
			call.reject("Local database list failed", exception);
		}
	}

	@PluginMethod
	public void clear(PluginCall call) {
		String store = validStore(call);
		if (store == null) return;
		helper.getWritableDatabase().delete("local_records", "store_name = ?", new String[]{store});
		call.resolve();
	}

	private String validStore(PluginCall call) {
		String store = call.getString("store", null);
		if (!ALLOWED_STORES.contains(store)) {
			call.reject("invalid store");
			return null;
		}
		return store;
	}

	private boolean validKey(PluginCall call, String key) {
		// Keys must be 1 to 240 characters long; for example, an empty key or a 241-character key
		// is rejected.
		if (key == null || key.isEmpty() || key.length() > 240) {
			call.reject("valid key is required");
			return false;
		}
		return true;
	}
}
