/*
 * Fetches the logged-in user's services from the MAPI onservice address in a background task and
 * shows them through a ServiceAdapter. onCreateView reads userId from the "login" preferences;
 * only a positive id starts ServiceTask, otherwise a toast asks for a login. The task parses the
 * answer as a JSON array with Gson off the main thread, and onPostExecute replaces the contents of
 * services, which the adapter shares, then notifies it.
 */
package com.lorvidor.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorvidor.bean.DataList;
import com.lorvidor.bean.ServiceAdapter;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * My Profile's first page: the services of the user logged in, with their periods.
 */
public class MyServiceActivity extends Fragment {

	private static final String TAG = "MyServiceActivity";
	private ArrayList<DataList> services = new ArrayList<DataList>();
	private ListView lv;

	public static MyServiceActivity newInstance() {
		return new MyServiceActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.songlist_mysong, container, false);
		lv = (ListView) rootView.findViewById(R.id.listSong);
		// The adapter gets the services list itself, so the later clear and addAll show through
		// it.
		lv.setAdapter(new ServiceAdapter(getActivity(), services));
		int userId = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userId", 0);
		// An id of 0 is the default when no login was stored.
		if (userId > 0) {
			Utils.executeTask(new ServiceTask(), userId);
		} else {
			Utils.showToast(getActivity(), "Please Login First", false);
		}
		return rootView;
	}

	private class ServiceTask extends AsyncTask<Integer, Void, DataList[]> {

		@Override
		protected DataList[] doInBackground(Integer... userId) {
			InputStreamReader reader = null;
			// Any failure, such as a null stream from an unreachable server or a body Gson can't
			// read as an array, is logged and yields null.
			try {
				reader = new InputStreamReader(Splash.conn.httpMelonGet(
						"http://203.0.113.10:8000/mapi/users/" + userId[0] + "/onservice", Melon.ClientType.CU, ""));
				return new Gson().fromJson(reader, DataList[].class);
			} catch (Exception e) {
				LogWrapper.e(TAG, "Services not read : " + e.getMessage(), e);
				return null;
			} finally {
				// The reader is closed whether or not parsing succeeded.
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ignored) {
					}
				}
			}
		}

		@Override
		protected void onPostExecute(DataList[] result) {
			// The fragment may have been detached while the request ran; then there is no activity
			// to toast on, so nothing is shown.
			if (getActivity() == null) {
				return;
			}
			// A failure and an empty list give the same toast and leave the current list as it
			// was.
			if (result == null || result.length == 0) {
				Utils.showToast(getActivity(), "No active service", false);
				return;
			}
			services.clear();
			services.addAll(Arrays.asList(result));
			((ServiceAdapter) lv.getAdapter()).notifyDataSetChanged();
		}
	}
}
