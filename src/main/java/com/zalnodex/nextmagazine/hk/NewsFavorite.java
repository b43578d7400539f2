/*
 * Shows the user's saved favorite news, read from the local database, as a list that is reloaded
 * on create, on every resume and on refresh. loadNewsList refills the one list object the adapter
 * was built on, shows an empty-state view when nothing is saved, and asks the adapter to redraw. A
 * tap hands a copy of the list and the tapped position to onNewsDetails.
 */
package com.zalnodex.nextmagazine.hk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalnodex.db.DbNewsFavorite;
import com.zalnodex.nextmagazine.hk.adapter.NewsFavoriteAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.List;

public class NewsFavorite extends BaseMenuActivity implements AdapterView.OnItemClickListener {
	private static final String classTag = "NewsFavorite";
	LinearLayout layoutNone;

	ListView newsListView;
	NewsFavoriteAdapter newsAdapter;
	/**
	 * The adapter is built on this exact list object, so it must be refilled in place and never
	 * reassigned, or the list view would stop seeing changes.
	 */
	List<News> newsList = new ArrayList<News>();

	final int NEWS_UPDATE_SUCCESS = 1001;
	final int NEWS_UPDATE_FAIL = 1002;

	Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) return;

			switch(msg.what) {
				case NEWS_UPDATE_SUCCESS: {
					// An empty list shows the "none" layout on top of the list view.
					if (newsList.isEmpty()) {
						layoutNone.setVisibility(View.VISIBLE);
					}
					newsAdapter.notifyDataSetChanged();
					break;
				}
				case NEWS_UPDATE_FAIL:
					Toast.makeText(NewsFavorite.this, R.string.error_network, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newsfavorite);
		layoutNone = (LinearLayout) findViewById(R.id.favorite_none);

		newsListView = (ListView) findViewById(R.id.favorite_newslist);
		newsListView.setOnItemClickListener(this);
		newsListView.setItemsCanFocus(false);
		newsListView.setAdapter(newsAdapter = new NewsFavoriteAdapter(this, newsList));

		loadNewsList();
		LoggingUtils.getInstance().logNGS(this, "page_view", pageInfo.getId(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadNewsList();
		PixelTrackerHelper.logMenu(pageInfo, 0);
	}

	@Override public void onRefresh() {
		loadNewsList();
	}

	public void loadNewsList(){
		// Clearing and then adding keeps the adapter's list object, so duplicates from an earlier
		// load never pile up.
		newsList.clear();
		newsList.addAll(DbNewsFavorite.getList(this));
		// Both branches are set, because a reload after an empty result must hide the layout again
		// once favorites exist.
		if (newsList.isEmpty()) {
			layoutNone.setVisibility(View.VISIBLE);
		} else {
			layoutNone.setVisibility(View.GONE);
		}
		newsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A new list is built so that a later clear in loadNewsList does not empty the list handed
        // to the details screen.
        ArrayList<News> dataList = new ArrayList<News>();
        for (News news : newsList) {
            dataList.add(news);
        }
        onNewsDetails(dataList, position);
	}
}
