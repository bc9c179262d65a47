/*
 * Serializes statistics as JSON text for upload. buildClientInfoJson describes the device and app
 * version. Each cursor formatter walks its rows and emits one JSON object per row followed by a
 * newline. Every object carries a dateRange of two 14-digit timestamps joined by a colon, plus an
 * m field naming the record kind. All timestamps go through one shared formatter that is created
 * on first use.
 */
package com.mx.garralia.statistics;

import android.database.Cursor;

import com.mx.garralia.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsJsonFormatter {
	
	/**
	 * Created on first use by formatTimestamp and then reused by every method here.
	 */
	private static SimpleDateFormat timestampFormat;
	
	static String buildClientInfoJson() {
		String time = formatTimestamp(System.currentTimeMillis());
		String version = null;		
		JSONObject json = new JSONObject();
		try {
			// The start and end of the range are the same instant, the moment of the call.
			json.put("dateRange", time+":"+time);
			json.put("m", "user");
			json.put("n", AppConfig.deviceModel);
			json.put("o", AppConfig.androidVersion);
			json.put("p", AppConfig.language);
			json.put("q", AppConfig.versionName);			
			// Stays null if any put fails, so callers receive null rather than partial JSON.
			version = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	static String formatUiEvents(Cursor cursor) {		
		// A null or empty cursor yields null, not an empty string; the same holds for each cursor
		// formatter here.
		if (cursor == null || cursor.getCount() == 0)
			return null;
		StringBuffer buffer = new StringBuffer("");
		JSONObject json;
		// Every row shares one end timestamp taken now, while its start comes from the row, so
		// each range runs from when the row was stored up to this call.
		long time = System.currentTimeMillis();
		String end = formatTimestamp(time);
		try {
			// moveToNext reads from the cursor's current position, so the cursor must still be
			// before its first row. The cursor is left open for the caller.
			while (cursor.moveToNext()) {
				time = cursor.getLong(cursor.getColumnIndex("timestamp"));
				String start = formatTimestamp(time);
				// The button type goes to key n and the button name to key o, with tapcount as
				// num.
				int o = cursor.getInt(cursor.getColumnIndex("buttontype"));
				int n = cursor.getInt(cursor.getColumnIndex("buttonname"));
				int c = cursor.getInt(cursor.getColumnIndex("tapcount"));
				json = new JSONObject();
				json.put("dateRange", start+":"+end);
				json.put("m", "ui");
				json.put("n", o);
				json.put("o", n);
				json.put("num", c);
				buffer.append(json.toString()+"\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return buffer.toString();
	}
	
	static String formatUeEvents(Cursor cursor) {		
		if (cursor == null || cursor.getCount() == 0)
			return null;
		StringBuffer buffer = new StringBuffer("");
		JSONObject json;
		long time = System.currentTimeMillis();
		String end = formatTimestamp(time);
		try {
			while (cursor.moveToNext()) {
				time = cursor.getLong(cursor.getColumnIndex("timestamp"));
				String start = formatTimestamp(time);
				// Same shape as the UI formatter, with the event type as n and its content as v.
				int n = cursor.getInt(cursor.getColumnIndex("eventtype"));
				String hostname = cursor.getString(cursor.getColumnIndex("eventcontent"));
				json = new JSONObject();
				json.put("dateRange", start+":"+end);
				json.put("m", "ue");
				json.put("n", n);
				json.put("v", hostname);
				
				buffer.append(json.toString()+"\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return buffer.toString();
	}
	
	static String formatWebCountEvents(Cursor cursor) {		
		if (cursor == null || cursor.getCount() == 0)
			return null;
		StringBuffer buffer = new StringBuffer("");
		JSONObject json;
		long time = System.currentTimeMillis();
		String end = formatTimestamp(time);
		try {
			while (cursor.moveToNext()) {
				time = cursor.getLong(cursor.getColumnIndex("timestamp"));
				String start = formatTimestamp(time);
				int n = cursor.getInt(cursor.getColumnIndex("eventtype"));
				String v = cursor.getString(cursor.getColumnIndex("eventcontent"));
				// webcount rows add the stored eventcount as num.
				int c = cursor.getInt(cursor.getColumnIndex("eventcount"));
				json = new JSONObject();
				json.put("dateRange", start+":"+end);
				json.put("m", "webcount");
				json.put("n", n);
				json.put("v", v);
				json.put("num", c);				
				buffer.append(json.toString()+"\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return buffer.toString();
	}

	
	static String formatWebSortEvents(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0)
			return null;
		StringBuffer buffer = new StringBuffer("");
		JSONObject json;
		long time = System.currentTimeMillis();
		String end = formatTimestamp(time);
		try {
			while (cursor.moveToNext()) {
				time = cursor.getLong(cursor.getColumnIndex("timestamp"));
				String start = formatTimestamp(time);
				int n = cursor.getInt(cursor.getColumnIndex("eventtype"));
				// websort rows also carry eventsort as o, alongside the content and count.
				String o = cursor.getString(cursor.getColumnIndex("eventsort"));
				String v = cursor.getString(cursor.getColumnIndex("eventcontent"));
				int c = cursor.getInt(cursor.getColumnIndex("eventcount"));
				json = new JSONObject();
				json.put("dateRange", start+":"+end);
				json.put("m", "websort");
				json.put("n", n);
				json.put("o", o);
				json.put("v", v);
				json.put("num", c);				
				buffer.append(json.toString()+"\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return buffer.toString();
	}
	
	static String formatUrlRecords(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0)
			return null;
		StringBuffer entry = new StringBuffer();
		JSONObject json;
		try {
			while(cursor.moveToNext()) {
				json = new JSONObject();
				// URL records store their own range, so both ends come from the row instead of the
				// current time.
				long start = cursor.getLong(cursor.getColumnIndex("start_timestamp"));
				long end = cursor.getLong(cursor.getColumnIndex("end_timestamp"));
				json.put("dateRange",formatTimestamp(start)+":"+formatTimestamp(end));
				// m comes from the row's biz_type rather than a fixed kind, and num comes from the
				// _count column.
				json.put("m",cursor.getString(cursor.getColumnIndex("biz_type")));
				json.put("u",cursor.getString(cursor.getColumnIndex("url_content")));
				json.put("idx",cursor.getString(cursor.getColumnIndex("mx_position")));
				json.put("num",cursor.getInt(cursor.getColumnIndex("_count")));
				json.put("t",cursor.getString(cursor.getColumnIndex("display_content")));
				entry.append(json.toString()+"\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return entry.toString();
	}

	
	private static String formatTimestamp(long timestamp) {
		// Built on the first call. The pattern gives fourteen digits, year through seconds, in the
		// default locale and time zone.
		if (timestampFormat == null)
			timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return timestampFormat.format(new Date(timestamp));
	}
	
}
