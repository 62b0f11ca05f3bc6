/*
 * Runs content-resolver queries, updates and deletes off the calling thread through
 * AsyncQueryHandler. Each completion, with its token and cookie, is forwarded to the one listener
 * given at construction. The listener may be null, in which case results are dropped.
 */
package com.lorvidor.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * An AsyncQueryHandler that hands its results to a listener.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

	private AsyncQueryListener listener;

	public interface AsyncQueryListener {
		void onQueryComplete(int token, Object cookie, Cursor cursor);

		void onUpdateComplete(int token, Object cookie, int result);

		void onDeleteComplete(int token, Object cookie, int result);
	}

	public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
		super(resolver);
		this.listener = listener;
	}

	/** Queries the whole uri with no selection, in the provider's order. */
	public void startQuery(int token, Uri uri, String[] projection) {
		// The cookie is null here too, so the listener receives null as cookie for queries started
		// this way.
		startQuery(token, null, uri, projection, null, null, null);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (listener != null) {
			listener.onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		if (listener != null) {
			listener.onUpdateComplete(token, cookie, result);
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		if (listener != null) {
			listener.onDeleteComplete(token, cookie, result);
		}
	}
}
