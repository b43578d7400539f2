/*
 * Shows a single timeline list fetched by slug, with ads inserted and a subheader row placed
 * before each run of items from a new issue. A delayed message to updateUI starts the first load,
 * and pull-to-refresh or a shake reloads it. Each load runs on a background thread, swaps the
 * shared newsList contents on the main thread, then posts a success or failure message that ends
 * the refresh state and redraws the adapter.
 */
package com.zalnodex.nextmagazine.hk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.zalnodex.api.API;
import com.zalnodex.api.APIResult;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.nextmagazine.hk.adapter.TimelineAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.ShakeListener;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.RefreshableListView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTimeline	extends BaseMenuActivity
					implements AdapterView.OnItemClickListener, ShakeListener.OnShakeListener,
							 RefreshableListView.OnListRefreshListener
{
	private static final String classTag = NewsTimeline.class.getSimpleName();
	
	RefreshableListView listView;
	TimelineAdapter timelineAdapter;
	ShakeListener mShakeListener;
	ProgressBar loadingIndicator;
	String slug;
	int menuId;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place and never
	 * replaced.
	 */
	List<News> newsList = new ArrayList<News>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		slug = getIntent().getStringExtra("slug");
		menuId = getIntent().getIntExtra("menu", Enumeration.MenuId.Timeline.toInt());
		
		setContentView(R.layout.activity_newstimeline);
		
		loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);
		listView = (RefreshableListView) findViewById(R.id.timeline_newslist);
		
		listView.setAdapter(timelineAdapter = new TimelineAdapter(this, newsList));
		listView.setOnItemClickListener(this);
		listView.setOnListRefreshListener(this);
		
		// The first load goes through the handler after 200 ms; its NEWS_UPDATE case calls
		// loadNewsList.
		updateUI.sendEmptyMessageDelayed(NEWS_UPDATE, 200);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		mShakeListener.stop();
	}
	
	@Override
	public void onRefresh() 
	{
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
        	.setCategory("Operation")
        	.setAction("Refresh")
        	.setLabel("All")
        	.setValue(0)
        	.build());
		loadNewsList();
	}
	
	public void loadNewsList()
	{
		new Thread()
		{
			public void run()
			{
				APIResult result = new APIResult();
				List<News> tempList = new ArrayList<News>();
				Enumeration.Status status = API.getTimeline(NewsTimeline.this, slug, result, tempList);
				
				switch (status)
				{
					case Success:
						AdUtils.getInstance().insertAdtoList(NewsTimeline.this, pageInfo.getIdString(), pageInfo.getName(), pageInfo.getId(), tempList);
						int issueNo = 0;
						// A header is added wherever a news item's issue differs from the last one
						// seen; e.g. issues 5, 5, 4 become [h5, n5, n5, h4, n4]. Items with issue
						// 0 get no header, since issueNo starts at 0.
						for (int i = 0; i < tempList.size(); i += 1)
						{
							if (tempList.get(i).isNews())
							{
								if (tempList.get(i).getIssueNo() != issueNo)
								{
									// add issue subheader
									issueNo = tempList.get(i).getIssueNo();
									News subHead = new News();
									subHead.setIssueNo(issueNo);
									subHead.setPublishDate(tempList.get(i).getPublishDate());
									// After the insert, index i holds the header and the next pass
									// sees the same item, whose issue now matches, so no second
									// header is added.
									tempList.add(i, subHead);
								}
							}
						}
						// The list shown changes on the main thread only.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								newsList.clear();
								newsList.addAll(tempList);
							}
						});
						// Queued after the runnable on the main thread, so the adapter is notified
						// only after the list has been swapped.
						updateUI.sendEmptyMessage(NEWS_UPDATE_SUCCESS);
						break;
						
					default:
						updateUI.sendEmptyMessage(NEWS_UPDATE_FAIL);
						break;
				}
			}
		}.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The list row position is one ahead of the data index; rows that are not news, such as
		// headers, open nothing.
		int i = position - 1;
		
		if (newsList.get(i).isNews())
		{
			// pos counts news items before row i, making it the clicked item's index in dataList;
			// e.g. [header, news, news] with i = 2 gives pos 1.
			int pos = 0;
			ArrayList<News> dataList = new ArrayList<News>();
			for (int j = 0; j < newsList.size(); j++) {
				if (newsList.get(j).isNews()) {
					dataList.add(newsList.get(j));
					if (j < i)
						pos++;
				}
			}
			onNewsDetails(dataList, pos);
		}
	}
	
	@Override
	public void onShake() 
	{
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
        	.setCategory("Operation")
        	.setAction("Refresh")
        	.setLabel("Shake")
        	.setValue(0)
        	.build());
		onRefresh();
	}
	
	final int NEWS_UPDATE = 1000;
	final int NEWS_UPDATE_SUCCESS = 1001;
	final int NEWS_UPDATE_FAIL = 1002;
	
	Handler updateUI = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Messages are ignored once the activity is finishing.
			if (!isFinishing()) 
			{
				switch (msg.what) 
				{
					case NEWS_UPDATE:
						loadNewsList();
						break;
					
					case NEWS_UPDATE_SUCCESS:
						listView.onRefreshComplete();
						loadingIndicator.setVisibility(View.GONE);
						timelineAdapter.notifyDataSetChanged();
						LoggingUtils.getInstance().logNGS(NewsTimeline.this, "page_view", pageInfo.getId(), 0);
						break;
						
					// Both outcomes end the refresh, hide the spinner and log a page view; only
					// failure shows the network toast.
					case NEWS_UPDATE_FAIL:
						listView.onRefreshComplete();
						loadingIndicator.setVisibility(View.GONE);
						Toast.makeText(NewsTimeline.this, R.string.error_network, Toast.LENGTH_SHORT).show();
						LoggingUtils.getInstance().logNGS(NewsTimeline.this, "page_view", pageInfo.getId(), 0);
						break;
						
					default:
						break;
				}
			}
		}
	};
}
