/*
 * Shows news in a list that loads in pages. onCreateView starts a GetNewsTask for the first page.
 * A scroll listener starts another task whenever the last row is on screen, moving the shared
 * offset forward by limit. Each task checks the connection, fetches and parses JSON in the
 * background, then on the UI thread appends rows to newsList and creates or refreshes the adapter.
 * isLoadMore gates paging: it is cleared when a page is requested and set again from the server's
 * size and totalSize, or restored after a failed later page. onDestroy cancels the latest task and
 * closes its dialog.
 */
package com.lorvidor.http;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.adapter.NewsAdapter;
import com.lorvidor.task.InternetChecking;
import com.lorvidor.util.LogWrapper;
import com.lorvidor.util.Utils;
import com.ixnelin.melon.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment is used to show News
 * 
 */
public class NewsFragment extends BaseFragment {

	private ListView listView;

	private TextView textEmpty;

	private ProgressBar loadingSpinner;

	private NewsAdapter adapter;

	/**
	 * Shared by the task, which appends rows, the adapter, which wraps this same list, and the
	 * click handler, which reads by position. Each row map holds the keys id, image, title,
	 * preview and date.
	 */
	ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String, String>>();

	private InternetChecking checkInternet;

	/**
	 * Starts true; the scroll listener clears it and onPostExecute sets it from the server's
	 * counts, so only one page request is open at a time.
	 */
	boolean isLoadMore = true;
	
	/**
	 * Always the most recently started task; the scroll listener checks its status and onDestroy
	 * cancels it.
	 */
	GetNewsTask task;

	/**
	 * Start index of the page last requested; with limit 20 it runs 0, 20, 40 and so on.
	 */
	int offset = 0;
	int limit = 20;

	public NewsFragment() {
	}

	public static NewsFragment newInstance() {
		NewsFragment fragment = new NewsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.news, container, false);
		checkInternet = new InternetChecking(getActivity());

		listView = (ListView) rootView.findViewById(R.id.list);
		textEmpty = (TextView) rootView.findViewById(R.id.empty);
		loadingSpinner = (ProgressBar) rootView
				.findViewById(R.id.loading_spinner);
		textEmpty.setVisibility(View.GONE);
		loadingSpinner.setVisibility(View.GONE);
		
		task = new GetNewsTask(offset, limit);
		Utils.executeTask(task, new String[0]);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			RelativeLayout rowLayout;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position indexes newsList directly, which matches the list rows because
					// the adapter wraps this same list.
					HashMap<String, String> map = newsList.get(position);

					Intent intent = new Intent(getActivity(),
							NewsDetailActivity.class);

					// Pass news id, image, title and preview------------------------
					Bundle bundle = new Bundle();
					bundle.putString("id", map.get("id"));
					bundle.putString("image", map.get("image"));
					bundle.putString("title", map.get("title"));
					bundle.putString("preview", map.get("preview"));
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 15 and visibleItemCount 5 give 20, which equals a
				// totalItemCount of 20, so the page at offset 20 is requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && task != null && isLoadMore
						&& task.getStatus() != AsyncTask.Status.RUNNING) {
					// onScroll keeps firing while the last row stays visible, so clearing the flag
					// first stops a second request for the next page.
					isLoadMore = false;
					offset += limit;
					
					task = new GetNewsTask(offset, limit);
					Utils.executeTask(task, new String[0]);
				}
			}
		});

		return rootView;
	}

	private class GetNewsTask extends AsyncTask<String, Void, Hashtable<String, String>> {

		private final String TAG = NewsFragment.class.getName();
		private ProgressDialog dialog;
		JSONObject jsonObj;
		JSONArray jsonArr;
		/**
		 * Copies taken when the task is created, so the task keeps its own page even after the
		 * fragment's offset moves on.
		 */
		int offset;
		int limit;

		public GetNewsTask(int offset, int limit) {
			this.offset = offset;
			this.limit = limit;
		}

		@Override
		protected void onPreExecute() {
			if (!checkInternet.isInternetOn()) {
				LogWrapper.w(TAG, "Internet Connection not Available!");
				// Because the task is cancelled, AsyncTask does not call onPostExecute, so no
				// dialog is created on this path.
				this.cancel(true);
				Toast.makeText(getActivity(), "Internet not available", Toast.LENGTH_SHORT).show();
			} else {
				dialog = new ProgressDialog(getActivity());
				// The dialog cannot be dismissed by the user, which blocks the screen until
				// onPostExecute dismisses it.
				dialog.setCancelable(false);
				dialog.setMessage("Retrieving data...");
				dialog.show();
			}

		}

		@Override
		protected Hashtable<String, String> doInBackground(String... params) {
			try {
				final String url = "http://203.0.113.10:8000/mapi/news";

				// For offset 20 and limit 20 this gives "&offset=20&limit=20".
				String requestParam = "&offset=" + offset + "&limit=" + limit;
				InputStream str = new ByteArrayInputStream("test".getBytes());
				LogWrapper.d(TAG, "MelonTask ins = " + str.toString());
				str = Splash.conn.httpMelonGet(url, Melon.ClientType.C, requestParam);

				// A null stream, or any exception below, leaves jsonObj null, and onPostExecute
				// treats that as a failed page.
				if (str != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(str));
					String line;
					String res = "";
					try {
						// Lines are joined with no separator, which is enough for parsing JSON.
						while ((line = reader.readLine()) != null) {
							res += line;
						}
					} catch (IOException e) {
						LogWrapper.e(TAG, "IOException Occurred : "+ e.getMessage(), e);
					} finally {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
					LogWrapper.d(TAG, "Response = " + res);
					jsonObj = new JSONObject(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is always null; the parsed response reaches onPostExecute through the
			// jsonObj field.
			return null;
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (jsonObj != null) {
				try {
					int totalSize = jsonObj.getInt("totalSize");
					int size = jsonObj.getInt("size");
					// Example: totalSize 45, offset 20 and limit 20 give 40, which is not above
					// 45, so paging goes on; at offset 40 the sum is 60, which is above 45, so
					// paging stops.
					if (size == 0 || totalSize == 0
							|| offset + limit > totalSize) {
						isLoadMore = false;
					} else {
						isLoadMore = true;
					}
					jsonArr = jsonObj.getJSONArray("dataList");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject item = jsonArr.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", item.getString("newsId"));
						map.put("image", item.getString("imageUrl"));
						map.put("title", item.getString("title"));
						map.put("preview", item.getString("articePreview"));
						String date = "";
						try {
							// pubDate is read as epoch milliseconds and shown in the device's date
							// format; if parsing fails, the row is kept with a blank date.
							date = DateFormat.getDateFormat(getActivity()).format(new Date(Long.parseLong(item.getString("pubDate"))));
						} catch (Exception e) {}
						map.put("date", date);
						
						newsList.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The first page creates the adapter over newsList. Later pages only notify it,
				// because it holds the same list. The empty text is updated on each page.
				if (adapter == null) {
					adapter = new NewsAdapter(getActivity(), newsList);
					listView.setAdapter(adapter);
					textEmpty.setVisibility(newsList.size() < 1 ? View.VISIBLE : View.GONE);
				} else {
					if (offset == 0 && newsList.size() < 1) {
						textEmpty.setVisibility(View.VISIBLE);
					} else {
						textEmpty.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			} else if (offset > 0) {
				// The fragment's offset goes back one page and paging is re-enabled, so the next
				// scroll asks for the same page again. Example: a failed page at 40 returns the
				// offset to 20, and the next scroll asks for 40 again. A failed first page changes
				// nothing.
				NewsFragment.this.offset = offset - limit;
				isLoadMore = true;
				Toast.makeText(getActivity(), "Unable to load more news", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
			// The dialog exists only if onPreExecute found a connection, so it is checked for null
			// before it is dismissed.
			if (task.dialog != null && task.dialog.isShowing()) {
				task.dialog.dismiss();
			}
		}
	}
}
