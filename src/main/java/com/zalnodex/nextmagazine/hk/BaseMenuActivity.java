/*
 * Provides a base for activities that wrap their content in a sliding side menu. onCreate builds a
 * SlidingView holding a MenuView built from MenuParams, and every setContentView overload puts the
 * given layout inside that container. Back presses, header and footer buttons and menu rows open
 * the menu, show the quit dialog or start other activities; most of these actions also send Google
 * Analytics events. Gigya login state is pushed to NxTomoModel, the tracker and the pixel tracker
 * on each resume. Helpers start the news-detail and video screens with the extras they expect.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gigya.socialize.GSObject;
import com.google.android.gms.analytics.HitBuilders;
import com.calsario.gigya.gigyalogin.GigyaHelper;
import com.zalnodex.api.API;
import com.zalnodex.config.Enumeration.MenuId;
import com.zalnodex.config.Settings;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.data.MenuParams;
import com.zalnodex.data.NewsUtils;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.ActivityStackManager;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.FooterView;
import com.zalnodex.view.HeaderView;
import com.zalnodex.view.MenuView;
import com.zalnodex.view.SlidingView;
import com.bellavia.nxtomo.NxTomoModel;
import com.bellavia.nxtomo.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hk.com.zalnodex.magazine.suddenplus.R;

public class BaseMenuActivity extends BaseActivity implements MenuView.OnMenuSelectListener, SlidingView.OnMenuActionListener {

	private static final String classTag = "BaseMenuActivity";
	
	/**
	 * These three fields hold the sliding container, the side menu and the caller's content view;
	 * resetSlidingView rebuilds the first around the other two.
	 */
	private SlidingView mSlidingView;
	private MenuView mViewMenu;
	private View mViewContent;
	
	/**
	 * This is a message code for the updateUI handler that slides the menu back to the content
	 * view.
	 */
	final int CONTENT_SHOW = 1001;
	
	protected HeaderView header;
	protected FooterView footer;
	String headerTitle;
	
	/**
	 * This is the menu row that was last selected when this activity was created. It decides
	 * whether the footer is shown and whether the options menu is inflated.
	 */
	MenuRow pageInfo;
	int currentIssue;

	/**
	 * This is a message code for the updateUI handler that shows the quit-confirmation dialog.
	 */
	final int QUIT_CONFIRM = 9001;
	
	GigyaHelper gigyaHelper;
	
	@Override
	public void onCreate(Bundle data) {
		super.onCreate(data);
		
		if(data!=null){
			// Menu state saved in onSaveInstanceState is restored before the
			// MenuParams.getInstance reads below, so a recreated activity sees the same menu list
			// and last selection.
			MenuParams.restoreFromBytes(data.getByteArray("menu"));
		}
		
		gigyaHelper = GigyaHelper.getInstance(this);
		
		currentIssue = AppParams.getInstance().getCurrentIssue(this);
		
		headerTitle = getIntent().getStringExtra("header");
		pageInfo = MenuParams.getInstance().getLastSelected();
		mSlidingView = new SlidingView(this);
		mSlidingView.setShadowWidthRes(R.dimen.menu_shadow_width);
		mSlidingView.setShadowDrawable(R.drawable.menu_shadow);
		mSlidingView.setMenuWidthOffsetRes(R.dimen.actionbar_menu_width, R.dimen.actionbar_home_width);
		mViewMenu = new MenuView(this, MenuParams.getInstance().getMenuList());
		mViewMenu.setUserView(gigyaHelper.getView());
		mViewMenu.setOnMenuSelectListener(this);
		mViewMenu.scrollToYoffset();
		mSlidingView.setMenu(mViewMenu);
		mSlidingView.setOnMenuActionListener(this);
		
		// When the intent asks for animation, the content is shown only after the delay, 200 ms by
		// default; otherwise it is shown at once.
		if(getIntent().getBooleanExtra("animation", false)){
			updateUI.sendEmptyMessageDelayed(CONTENT_SHOW, getIntent().getIntExtra("animation_delay", 200));
		} else {
			showContent();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Metrics are filled in BaseActivity.onCreate. They are pushed to the API again here and
		// in onResume, because another activity may have set its own metrics in between.
		API.setDisplayMetrics(metrics);
		
		// These lookups go through the overridden findViewById, so views inside the sliding
		// container are found too. Either one may be null in layouts that lack it.
		header = (HeaderView) findViewById(R.id.header);
		footer = (FooterView) findViewById(R.id.footer);
		
		if(header!=null){
			header.setTitle(headerTitle);
			header.setBackgroundColor(getResources().getColor(R.color.black00));
		}
		
		if(footer!=null){
			// The footer is filled from MenuParams only for pages flagged as bottom-menu pages; on
			// other pages it is hidden.
			if(pageInfo.isBottomMenu()){
				footer.initialize(MenuParams.getInstance());
			} else {
				footer.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onStop() {
		// This collapses the menu before stopping, so the activity does not come back with the
		// menu open.
		showContent();
		super.onStop();
	}
	
	Handler updateUI = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==CONTENT_SHOW){
				showContent();
			}
			if(msg.what==QUIT_CONFIRM){
				AlertDialog.Builder diBuilder = new AlertDialog.Builder(BaseMenuActivity.this);
				// The title text is the exit_app string with its _appname_ placeholder replaced by
				// the app name.
				diBuilder.setTitle(getString(R.string.exit_app).replace("_appname_", getString(R.string.app_name)));

				diBuilder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoggingUtils.getInstance().logNGS(BaseMenuActivity.this, "app_end");
						BaseMenuActivity.this.finish();
						// The activity finishes and the task is then moved to the background.
						BaseMenuActivity.this.moveTaskToBack(true);
					}
				});
				// Cancel has no listener, so it only dismisses the dialog.
				diBuilder.setNegativeButton(R.string.button_cancel, null);
				diBuilder.create().show();
			}
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		API.setDisplayMetrics(metrics);
		
		// The Gigya user ids are copied into NxTomoModel on every resume, so a login or logout
		// made on another screen is picked up.
		NxTomoModel.setGIGYA_ID(gigyaHelper.getUserDataId());
		NxTomoModel.setUSER_ID(gigyaHelper.getNGSUserDataId());
		
		// Custom dimension 1 marks the session as logged in with "1" or logged out with "0".
		if(gigyaHelper.hasAccount()){
			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
			.send(new HitBuilders.EventBuilder().setCustomDimension(1, "1").build());
		}else{
			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
			.send(new HitBuilders.EventBuilder().setCustomDimension(1, "0").build());
		}
		
		// The callbacks are set again on each resume, so the foreground activity is the one that
		// handles login and logout results.
		gigyaHelper.setGigyaLoginCallBack(new GigyaHelper.GigyaLoginCallBack() {
			
			@Override
			public void onLoginSuccess(GSObject accountData) {
				PixelTrackerHelper.setGigyaUserAccount(accountData);
				LoggingUtils.getInstance().logGigya(BaseMenuActivity.this, accountData, new AsyncHttpResponseHandler(){
					
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The check guards the asynchronous HTTP reply, which arrives after the
						// login callback has returned.
						if (gigyaHelper != null) {
							gigyaHelper.saveNGSUser(content);
						}
					}
				});
			}
		});
		
		gigyaHelper.setGigyaLogoutCallBack(new GigyaHelper.GigyaLogoutCallBack() {
			
			@Override
			public void onLogoutSuccess() {
				PixelTrackerHelper.setGigyaUserAccount(null);
				// On logout, the saved NGS user and the pixel tracker's account are both cleared.
				gigyaHelper.saveNGSUser(null);
			}
		});
		
		gigyaHelper.onResume(mViewMenu);
	}
	
	@Override
	public void onSaveInstanceState(Bundle data) {
		// The whole MenuParams state is serialised here so that onCreate can restore it after the
		// process is recreated.
		data.putByteArray("menu", MenuParams.getInstance().toBytes());
		super.onSaveInstanceState(data);
	}
	
	@Override
	public View findViewById(int id) {
		// After setContentView, the window holds the sliding container. Ids that the normal lookup
		// misses are searched in mSlidingView as well; if they are still missing, null is
		// returned.
		View v = super.findViewById(id);
		if (v == null) {
			if (mSlidingView != null) {
				v = mSlidingView.findViewById(id);
				if (v != null) {
					return v;
				}
			}
		}
		return v;
	}

	
	/* Content views are always wrapped in the sliding menu container */

	@Override
	public void setContentView(int id) {
		// The layout is inflated with no parent, and a null params value reaches the
		// three-argument overload. That overload always attaches the container at MATCH_PARENT, so
		// the root's own layout parameters are not applied.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, null);
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		mViewContent = v;
		// The caller's view becomes the content pane, and the sliding container is what the window
		// actually displays.
		mSlidingView.setContent(mViewContent);
		super.setContentView(mSlidingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public SlidingView getSlidingView() {
		return mSlidingView;
	}

	/**
	 * This rebuilds the sliding container from scratch and reattaches the existing menu and
	 * content views. setContentView must have been called first, and both views must currently
	 * have parents, or the casts and removeAllViews calls will fail.
	 */
	public void resetSlidingView(){
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		ViewGroup menuParent = (ViewGroup) mViewMenu.getParent();
		ViewGroup contentParent = (ViewGroup) mViewContent.getParent();
		
		decorView.removeView(mSlidingView);
		
		// Android will not add a view that already has a parent, so both views are detached from
		// their old containers before they are handed to the new SlidingView.
		menuParent.removeAllViews();
		contentParent.removeAllViews();
		
		mSlidingView = new SlidingView(this);
		mSlidingView.setShadowWidthRes(R.dimen.menu_shadow_width);
		mSlidingView.setShadowDrawable(R.drawable.menu_shadow);
		mSlidingView.setMenuWidthOffsetRes(R.dimen.actionbar_menu_width, R.dimen.actionbar_home_width);
		
		mSlidingView.setOnMenuActionListener(this);
		mSlidingView.setMenu(mViewMenu);
		mSlidingView.setContent(mViewContent);
		super.setContentView(mSlidingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The new container always opens on the content side.
		showContent();
	}
	
	public void toggle() {
		if(mSlidingView.isMenuShowing()){
			showContent();
		} else {
			showMenu();
		}
	}

	public void showContent() {
		mSlidingView.showContent();
	}

	
	/**
	 * This sends an unlabelled Menu Open event. showMenuHeader and showMenuFooter call it and then
	 * send their own labelled event, so those paths send two events.
	 */
	public void showMenu() {
		mSlidingView.showMenu();
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
		  .send(new HitBuilders.EventBuilder()
		  .setCategory("Operation")
		  .setAction("Menu Open")
		  .setLabel("")
		  .setValue(0l)
		  .build());
	}
	
	@Override
	public void onMenuOpen() {
		// The menu is made visible when it starts opening and hidden in onMenuClosed, so it is
		// rendered only while it is showing or moving.
		mViewMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMenuClose() {
	}
	
	@Override
	public void onMenuOpened() {
		// User info is refreshed only after the menu is fully open.
		gigyaHelper.refreshUserInfo();
	}
	
	@Override
	public void onMenuClosed() {
		mViewMenu.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// This branch applies only when ActivityStackManager reports itself empty. A back press
		// after more than backToQuitInterval since the last toggle toggles the menu and stamps the
		// time, while a quicker second press asks to quit. For example, with an interval of 2000,
		// presses at t and t+1500 show the dialog, but a press at t+2500 toggles again.
		if(ActivityStackManager.getInstance().isEmpty()){
			if((new Date().getTime()-requestQuit)>Settings.backToQuitInterval){
				// The Back-labelled event is logged only when this press is about to open the
				// menu, not when it closes it.
				if(!mSlidingView.isMenuShowing()){
					trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
					  .send(new HitBuilders.EventBuilder()
					  .setCategory("Operation")
					  .setAction("Menu Open")
					  .setLabel("Back")
					  .setValue(0l)
					  .build());
				}
				toggle();
				requestQuit = new Date().getTime();
			}else{
				updateUI.sendEmptyMessage(QUIT_CONFIRM);
			}
		}else{
			// When the manager is not empty, back first closes an open menu and otherwise falls
			// through to the normal back behaviour.
			if(mSlidingView.isMenuShowing()){
				showContent();
			}else{
				super.onBackPressed();
			}
		}
	}

	public void showMenuHeader(View v) {
		showMenu();
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
		  .send(new HitBuilders.EventBuilder()
		  .setCategory("Operation")
		  .setAction("Menu Open")
		  .setLabel("Header")
		  .setValue(0l)
		  .build());
	}
	
	public void showMenuFooter(View v) {
		showMenu();
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
		  .send(new HitBuilders.EventBuilder()
		  .setCategory("Operation")
		  .setAction("Menu Open")
		  .setLabel("Bottom")
		  .setValue(0l)
		  .build());
	}
	
	/**
	 * All four public overloads funnel into the private method. The header title is the default
	 * category name, 0 is the default category id, related defaults to false and no extras are
	 * passed.
	 */
	public void onNewsDetails(ArrayList<News> newsList, int position){
		onNewsDetails(newsList, position, headerTitle, 0, false, null);
	}
	
	public void onNewsDetails(ArrayList<News> newsList, int position, boolean related){
		onNewsDetails(newsList, position, headerTitle, 0, related, null);
	}
	
	public void onNewsDetails(ArrayList<News> newsList, int position, String cateName, int cateId) {
		onNewsDetails(newsList, position, cateName, cateId, false, null);
	}
	
	public void onNewsDetails(ArrayList<News> newsList, int position, String cateName, int cateId, Intent intent) {
		onNewsDetails(newsList, position, cateName, cateId, false, intent);
	}
	
	private void onNewsDetails(ArrayList<News> newsList, int position, String cateName, int cateId, boolean related, Intent intent) {
		// A negative position is silently ignored and nothing is started.
		if(position>=0) {
			Intent detailsIntent = new Intent(this, NewsDetails.class);
			if(intent != null){
				// The caller's extras are copied first, so the explicit extras below override any
				// keys with the same name.
				detailsIntent.putExtras(intent);
			}
			detailsIntent.putExtra("animation", false);
			detailsIntent.putExtra("position", position);
			detailsIntent.putExtra("header", cateName);
			detailsIntent.putExtra("cate_id", cateId);
			detailsIntent.putExtra("related", related);
			detailsIntent.putExtra("news", newsList);
			
			startActivity(detailsIntent);
		}
	}
	
	public void onNewsVideo(String videoPath){
		Intent  intent= new Intent(this, VideoPage.class);
		intent.putExtra("videoPath", videoPath);
		startActivity(intent);
	}
	
	public void onNewsVideo(List<News> videoList, int position){
		// The list goes through the NewsUtils singleton rather than the intent; only the start
		// position travels as an extra.
		NewsUtils.getInstance().setVideoList(videoList);
		Intent  intent = new Intent(this, VideoPage.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * This is an empty hook for subclasses, invoked when the refresh options item is chosen.
	 */
	public void onRefresh(){
	}
	
	@Override
	public void onSearch(String keyword){
		Toast.makeText(getApplicationContext(), "Search: "+keyword, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSelect(MenuRow menuRow) {
		
		Log.e("SuddenPlus", classTag+": OnMenuSelect @ "+menuRow.getName());
		
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
		  .send(new HitBuilders.EventBuilder()
		  .setCategory("Operation")
		  .setAction("Menu Click - Side")
		  .setLabel(menuRow.getName())
		  .setValue(0l)
		  .build());
		
		// If the row cannot produce an intent, a toast shows error_pending with _value_ replaced
		// by the row name, and the current screen stays.
		Intent intent = menuRow.toIntent(this);
		if(intent!=null){
			startActivity(intent);
			overridePendingTransition(R.anim.none, R.anim.none);
			// The stack manager is cleared after the new activity is started, and both transition
			// animations are replaced with R.anim.none.
			ActivityStackManager.getInstance().clear();
		}else{
			Toast.makeText(this, getString(R.string.error_pending).replace("_value_", menuRow.getName()), Toast.LENGTH_SHORT).show();
		}
	}

	public void onFooterClicked(View v){
		// Footer buttons must carry their MenuRow as the view tag.
		MenuRow menuRow = (MenuRow) v.getTag();
		Log.e("SuddenPlus", classTag+": onFooterClicked @ "+menuRow.getName());
		
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
		  .send(new HitBuilders.EventBuilder()
		  .setCategory("Operation")
		  .setAction("Menu Click - Bottom")
		  .setLabel(menuRow.getName())
		  .setValue(0l)
		  .build());
		
		AdUtils.getInstance().sectionReset();
		
		LoggingUtils.getInstance().setLastLogArticleId(-1);
		
		// The row is stored as the last selection before the intent is built, so the new activity
		// reads it as its pageInfo in onCreate. Ad section state and the last logged article id
		// are reset first.
		MenuParams.getInstance().setLastSelected(menuRow);
		
		Intent intent = menuRow.toIntent(this, false);
		if(intent!=null){
			startActivity(intent);
			overridePendingTransition(R.anim.none, R.anim.none);
			ActivityStackManager.getInstance().clear();
		}else{
			Toast.makeText(this, getString(R.string.error_pending).replace("_value_", menuRow.getName()), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The Report, Settings and Favorite pages (50046 to 50048) get no options menu. True is still returned.
		if(pageInfo.getId()>=MenuId.Report.toInt()&&pageInfo.getId()<=MenuId.Favorite.toInt()){
			// these pages have no options menu
		}else{
			getMenuInflater().inflate(R.menu.menu, menu);
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// After the refresh event is sent and onRefresh runs, the item still falls through to
		// super, whose result is returned.
		if(item.getItemId() == R.id.menu_refresh) {

			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
			  .send(new HitBuilders.EventBuilder()
			  .setCategory("Operation")
			  .setAction("Refresh")
			  .setLabel("Menu")
			  .setValue(0l)
			  .build());
			
			onRefresh();
		}

		return super.onOptionsItemSelected(item);
	}
}
