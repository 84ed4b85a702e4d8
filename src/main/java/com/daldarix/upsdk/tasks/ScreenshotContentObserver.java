/*
 * Watches the external image store for new screenshots on a dedicated HandlerThread. startObserve
 * replaces any earlier observer, and each change notice triggers a query of images, newest first.
 * An image is reported once by its content uri if it was added within MAX_AGE_MS of now, no
 * earlier than one second before the start time, and its path or name contains a keyword. Static
 * fields hold the single active observer and its thread, so only one watch runs at a time.
 */
package com.daldarix.upsdk.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 监听系统截屏：媒体库中新增截图时回调其content uri
 */
public class ScreenshotContentObserver extends ContentObserver {

	/**
	 * Matched against the lowercased path and name, so "Screenshot_1.png" matches; lowercasing
	 * leaves the Chinese keyword unchanged.
	 */
	private static final String[] KEYWORDS = { "screenshot", "截屏" };
	private static final String[] PROJECTION = { MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME,
			MediaStore.Images.ImageColumns.DATE_ADDED };
	/**
	 * Only images added at most this long before the change is seen count as new.
	 */
	private static final long MAX_AGE_MS = 10 * 1000;

	private static ScreenshotContentObserver mObserver;
	private static HandlerThread mObserverThread;

	private ContentResolver mContentResolver;
	private ScreenshotCallback mCallback;
	private long mStartTime;
	/**
	 * Ids already passed to the callback. A second change notice for the same image does not
	 * report it again. The set only grows while the observer lives.
	 */
	private Set<Long> mReportedIds = new HashSet<Long>();

	private ScreenshotContentObserver(Handler handler, ContentResolver resolver,
			ScreenshotCallback callback) {
		super(handler);
		mContentResolver = resolver;
		mCallback = callback;
		// Set at construction, so images that were already present before the watch began are not
		// reported.
		mStartTime = System.currentTimeMillis();
	}

	/**
	 * The callback runs on the observer's own thread, never on the main thread.
	 */
	public static synchronized void startObserve(Context context, ScreenshotCallback callback) {
		// Any earlier watch is stopped first, so repeated starts never leave two observers
		// registered.
		stopObserve();
		mObserverThread = new HandlerThread("ups_screenshot_observer");
		mObserverThread.start();
		ContentResolver resolver = context.getContentResolver();
		mObserver = new ScreenshotContentObserver(new Handler(mObserverThread.getLooper()),
				resolver, callback);
		// true also matches descendant uris, so changes to single image rows reach onChange.
		resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				mObserver);
	}

	/**
	 * Safe to call before any start and more than once.
	 */
	public static synchronized void stopObserve() {
		if (mObserver != null) {
			mObserver.mContentResolver.unregisterContentObserver(mObserver);
			mObserver = null;
		}
		if (mObserverThread != null) {
			mObserverThread.quit();
			mObserverThread = null;
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		// Old-style notices go through the same query; the uri is not used there.
		onChange(selfChange, null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		List<String> newShots = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PROJECTION, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
			long now = System.currentTimeMillis();
			// Newest first: stop at the first image older than the watch or than MAX_AGE_MS.
			while (cursor != null && cursor.moveToNext()) {
				// DATE_ADDED is in seconds, so it is scaled to milliseconds to compare with
				// currentTimeMillis.
				long dateAdded = cursor.getLong(cursor.getColumnIndex(
						MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
				// Example, with the watch started at 100000 ms and now at 115000 ms: an image at
				// 98000 ms breaks on the first test, and one at 104000 ms breaks on the second
				// (11000 > 10000). One at 106000 ms passes. The one second of slack keeps an image
				// from the start second, whose value in seconds is rounded down, from being cut.
				if (dateAdded < mStartTime - 1000 || now - dateAdded > MAX_AGE_MS) {
					break;
				}
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				String path = cursor.getString(cursor.getColumnIndex(
						MediaStore.Images.ImageColumns.DATA));
				String name = cursor.getString(cursor.getColumnIndex(
						MediaStore.Images.ImageColumns.DISPLAY_NAME));
				// add returns false for an id seen before, so duplicates are skipped. An id is
				// recorded only for an image that matches a keyword.
				if ((isScreenshot(path) || isScreenshot(name)) && mReportedIds.add(id)) {
					newShots.add(ContentUris.withAppendedId(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Callbacks run after the cursor is closed, so a slow or throwing callback cannot leave it
		// open.
		for (String shot : newShots) {
			mCallback.callback(shot);
		}
	}

	private static boolean isScreenshot(String text) {
		if (text == null) {
			return false;
		}
		String lower = text.toLowerCase(Locale.US);
		for (String keyword : KEYWORDS) {
			if (lower.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	public interface ScreenshotCallback {
		/**
		 * Receives the content uri string built from the image id, not a file path.
		 */
		void callback(String filePath);
	}
}
