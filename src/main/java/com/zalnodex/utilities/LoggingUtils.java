/*
 * Sends app analytics through three paths. Internal page and launch logs become form-encoded POSTs
 * placed on a shared queue, which a low-priority background thread drains, sending each with a
 * 3-second timeout. NGS page and video events are built as JSON and handed to
 * NxTomoModel.fireEvent, and a Gigya login is reported through callEvent. The queue is the only
 * state shared between callers and the worker thread: creating an instance starts the thread, and
 * stopThread interrupts it. The class also remembers the last logged article id to skip repeats,
 * and caches a JSON tag object persisted in SharedPreferences.
 */
package com.zalnodex.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.provider.Settings;
import android.util.Log;

import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.zalnodex.data.AppParams;
import com.zalnodex.db.DbSection;
import com.bellavia.nxtomo.NxTomoModel;
import com.bellavia.nxtomo.loopj.android.http.AsyncHttpResponseHandler;
import com.bellavia.nxtomo.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingUtils {

	private static final String classTag = "LoggingUtils";
	
    /**
     * Event names passed as pageID to logNGS; the menu, list and post views all share the event
     * name "page_view".
     */
    public static final String NGS_APP_START = "app_start";
    public static final String NGS_APP_RESUME = "app_resume";
    public static final String NGS_APP_PAUSE = "app_pause";
    public static final String NGS_APP_END = "app_end";
    public static final String NGS_MENU_PAGE = "page_view";
    public static final String NGS_LIST = "page_view";
    public static final String NGS_POST_VIEW = "page_view";
    public static final String NGS_VIDEO_VIEW = "video_view";

	/**
	 * Milliseconds, applied in writeLog to both the connection timeout and the socket read
	 * timeout.
	 */
	private static final int TimeOut = 3000;
	/**
	 * FIFO of pending POSTs. Its own monitor guards every add and remove and also serves as the
	 * wait/notify signal for LoggerThread.
	 */
	Queue<HttpRequestBase> logQueue;
	
	LoggerThread loggerThread;
	
	static LoggingUtils instance;
	
	/**
	 * Article id last accepted by isNeedLog; it starts at 0, so an id of 0 is first reported as
	 * not needing a log.
	 */
	long lastLogArticleId;
	
	/**
	 * Lazily filled by getNielsenTag and replaced by setNielsenTag.
	 */
	JSONObject nielsenTags;
	
	private final boolean isDbg = false;
	
	/**
	 * Each construction starts its own worker thread, which runs until stopThread is called;
	 * getInstance keeps callers on one instance.
	 */
	public LoggingUtils() {
		logQueue = new LinkedList<HttpRequestBase>();
		
		// Create LoggerThread and start it.
		loggerThread = new LoggerThread();
		loggerThread.setPriority(Thread.MIN_PRIORITY);
		loggerThread.start();
	}
	
	/**
	 * Sends no feature or menu id. pageName must not be null, because the overload calls isEmpty
	 * on it.
	 */
	public void logInternal(Context context, String app_ver, String pageName){
		logInternal(context, app_ver, pageName, null, 0);
	}
	
	/**
	 * The device id always fills the first name/value slot; the rest of the fields depend on the
	 * arguments. The request is only queued here and the network call happens later on
	 * LoggerThread, so the caller never waits on the server.
	 */
	public void logInternal(Context context, String app_ver, String pageView, String featureId, int menuId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String uuid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		params.add(new BasicNameValuePair("name1", "uuid"));
		params.add(new BasicNameValuePair("value1", uuid));

		// An empty page view is logged as an app launch event with a fixed category and action;
		// app_ver is sent only with page views.
		if(pageView.isEmpty()){
			params.add(new BasicNameValuePair("type", "event"));
			params.add(new BasicNameValuePair("category", "Application"));
			params.add(new BasicNameValuePair("action", "Launch app"));
		}else{
			params.add(new BasicNameValuePair("type", "pageview"));
			params.add(new BasicNameValuePair("pageview", pageView));
			params.add(new BasicNameValuePair("issue", app_ver));
		}

		// Optional numbered slots are added independently, so numbering can skip: menuId 5 with no
		// featureId sends name1/value1 and name3/value3 only.
		if (featureId != null && featureId.length() > 0) {
			params.add(new BasicNameValuePair("name2", "feature_id"));
			params.add(new BasicNameValuePair("value2", featureId));
		}
		
		if (menuId > 0) {
			params.add(new BasicNameValuePair("name3", "menu_id"));
			params.add(new BasicNameValuePair("value3", String.valueOf(menuId)));
		}
		
		params.add(new BasicNameValuePair("magid", "next"));
		
		try{
			String url = AppParams.getInstance().getInternalLoggingServerUrl(context);
			
			// Create HttpRequestBase object.
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));

			// Add the object into logQueue and notify the LoggerThread to write into server.
			synchronized (logQueue) {
				logQueue.add(httpPost);
				logQueue.notifyAll();
			}

		}catch(UnsupportedEncodingException e){
            Log.e("SuddenPlus", "LoggingUtils: logInternal @ "+e.toString());
			e.printStackTrace();
		}
	}
	
	public void logNGS(Context context, String pageID){
        // Zero ids mean no menu, category or article fields are added.
        logNGS(context, pageID, 0, 0);
	}

    public void logNGS(Context context, String pageID, int menu_id, int category_id) {
        logNGS(context, pageID, menu_id, category_id, 0, "");
    }

    /**
     * Adds fields only for ids greater than 0 and joins the names into page_name. For example,
     * menu 3 named "News", category 0 and article 12 titled "Hello" give page_name "News/Hello".
     * Both names are looked up even when their ids are 0.
     */
    public void logNGS(Context context, String pageID, int menu_id, int category_id, long article_id, String article_title) {
        //NGS event
        article_title = HtmlTextUtils.parseHtml(article_title);

        try {
            JSONObject data = new JSONObject();

            String menu = DbSection.getName(context, menu_id);
            String category = DbSection.getName(context, category_id);

            String pageValue = "";
            if (menu_id > 0){
                data.put("menu_id", String.valueOf(menu_id));
                data.put("menu", menu);
                pageValue += menu + "/";
            }
            if (category_id > 0) {
                data.put("article_category_id", String.valueOf(category_id));
                data.put("article_category", category);
                pageValue += category + "/";
            }
            if (article_id > 0) {
                data.put("article_id", String.valueOf(article_id));
                data.put("article_title", article_title);
                pageValue += article_title;
            }

            // page_name is omitted when no id is positive.
            if(!pageValue.isEmpty())
                data.put("page_name", pageValue);

            // Epoch milliseconds at the moment the event is built.
            data.put("datetime", new Date().getTime());

            String uuid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            data.put("android_id", uuid);

            RequestParams params = new RequestParams();
            params.put("event", pageID);
            params.put("json", data.toString());

            NxTomoModel nxTomoModel = new NxTomoModel(context);
            // The API URL is set through a static method, so it is reset just before each fire;
            // logGigya points it at a different server.
            NxTomoModel.setAPI_URL(AppParams.getInstance().getNgsLogServerUrl(context));
            nxTomoModel.fireEvent(params, data);
        } catch (org.json.JSONException e) {
            Log.e("SuddenPlus", "LoggingUtils: logNGS @ "+e.toString());
        }
    }

    /**
     * Unlike logNGS, every field is written regardless of the ids. After HTML stripping, an empty
     * video title falls back to the article title.
     */
    public void logNGSv(Context context, int menu_id, int category_id, long article_id, String article_title, String video_id, String video_title, int total_sec, int view_through) {

        String pageId = NGS_VIDEO_VIEW;

        article_title = HtmlTextUtils.parseHtml(article_title);
        video_title = HtmlTextUtils.parseHtml(video_title);

        if(video_title.isEmpty()) video_title = article_title;

        try {
            JSONObject data = new JSONObject();

            String menu = DbSection.getName(context, menu_id);
            // This one menu label is reported under a different name.
            if("星級頻道".equals(menu)) menu = "Sudden+ DV";
            String category = DbSection.getName(context, category_id);

            data.put("datetime", new Date().getTime());
            data.put("menu_id", String.valueOf(menu_id));
            data.put("menu", menu);
            data.put("video_category_id", String.valueOf(category_id));
            data.put("video_category", category);
            data.put("article_id", String.valueOf(article_id));
            data.put("article_title", article_title);
            data.put("video_id", video_id);
            data.put("video_title", video_title);
            data.put("view_through", view_through + "%");
            // Integer arithmetic multiplies before dividing, so precision is lost only at the end:
            // 95 seconds at 50% gives 4750 / 100 = 47.
            data.put("view_through_sec", total_sec * view_through / 100);
            data.put("seconds", total_sec);

            String pageValue = menu + "/" + category + "/" + article_title + "/" + video_title;
            data.put("page_name", pageValue);

            String uuid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            data.put("android_id", uuid);

            RequestParams params = new RequestParams();
            params.put("event", pageId);
            params.put("json", data.toString());

            NxTomoModel nxTomoModel = new NxTomoModel(context);
            NxTomoModel.setAPI_URL(AppParams.getInstance().getNgsLogServerUrl(context));
            nxTomoModel.fireEvent(params, data);
        } catch (org.json.JSONException e) {
            Log.e("SuddenPlus", "LoggingUtils: logNGS @ "+e.toString());
        }
    }

    /**
     * Reports a Gigya login or sign-up to the server API path, with the response passed to
     * httpResponseHandler.
     */
    public void logGigya(Context context, GSObject gigyaSession, AsyncHttpResponseHandler httpResponseHandler){
        try {
            RequestParams params = new RequestParams();

            params.put("api", "/v1/users/notify_gigya_login_or_signup.json");
            params.put("method", "POST");

            // If a key is missing, the later fields are skipped but the request is still sent with
            // whatever was put before the missing key.
            try {
                params.put("uid", gigyaSession.getString("UID"));
                params.put("timestamp", gigyaSession.getString("signatureTimestamp"));
                params.put("uid_signature", gigyaSession.getString("UIDSignature"));
            } catch (GSKeyNotFoundException e) {
                e.printStackTrace();
            }

            NxTomoModel nxTomoModel = new NxTomoModel(context);
            NxTomoModel.setAPI_URL(AppParams.getInstance().getNgsServerUrl(context));
            nxTomoModel.callEvent(params, httpResponseHandler);
        }catch (Exception e){
            Log.e("LoggingUtils", "LoggingUtils: logGigya", e);
        }
    }

    /**
     * Stops the thread and release the thread.
     */
    public void stopThread() {
        // An interrupt during wait raises InterruptedException and ends run. During a send, the
        // loop exits at its Thread.interrupted() check, and any still-queued requests stay unsent.
        loggerThread.interrupt();
    }
	
    /**
     * Write a log into server.
     * @param httpRequest The HttpRequestBase to be done.
     */
    private boolean writeLog(HttpRequestBase httpRequest) {
    	 // Uses a fresh client per request and closes it on both paths. The result is true only
    	 // when execute returns without an IOException, and the response status is not inspected;
    	 // LoggerThread ignores the result, so failed logs are not retried.
    	 boolean result = false;
        // Create AndroidHttpClient instance.
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
        
        // Set HTTP parameters 
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TimeOut);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TimeOut);
    	
        try {
        	
        	// Execute the HttpRequestBase
        	httpClient.execute(httpRequest);
        	
        	// Close the AndroidHttpClient connection.
            httpClient.close();
        	result = true;
        	
        } catch (IOException e) {
            Log.e("SuddenPlus", "LoggingUtils: writeLog", e);
            httpClient.close();
        }
            
        return result;
    }
    

 	/**
     * A background thread to write logs into server.
     */
    class LoggerThread extends Thread {

        @Override
        public void run() {
            try {
                while(true) {
                    synchronized (logQueue) {
                    	// Make this thread sleep if there's no log to be done.
                        if (logQueue.size() == 0) {
                            // Returns on notifyAll from logInternal or throws on interrupt; the
                            // isEmpty check below covers a wake with nothing queued.
                            logQueue.wait();
                        }
                    }
        
                    // After woke up, check there is log in queue.
                    if(!logQueue.isEmpty()) {
                    	
                        // Get and remove the head of the queue.
                        HttpRequestBase httpRequest = null;
                        
                        synchronized (logQueue) {
                            // Removal is done under the lock because producers add concurrently.
                            httpRequest = logQueue.remove();
                        }
                        
                        // Write this log into server.
                        writeLog(httpRequest);
                    }

                    // Exit for the outer loop if thread is interrupted.
                    if (Thread.interrupted())
                        break;
                }

            } catch (InterruptedException e) {
                // Just exit run();
            }
            
        }
        
    }
    
    /**
     * Returns true only when the id differs from the previous accepted one, and then records it;
     * the ids 5, 5, 7 give true, false, true.
     */
    public boolean isNeedLog(long article_id) {
    	boolean needLog = false;
    	
		if (article_id != lastLogArticleId) {
			lastLogArticleId = article_id;
			needLog = true;
		}
		
		return needLog;
	}

	/**
	 * @return the lastLogArticleId
	 */
	public long getLastLogArticleId() {
		return lastLogArticleId;
	}

	/**
	 * @param lastLogArticleId the lastLogArticleId to set
	 */
	public void setLastLogArticleId(int lastLogArticleId) {
		this.lastLogArticleId = lastLogArticleId;
	}

	/**
	 * @return the nielsenTags
	 */
	public JSONObject getNielsenTag(Context context) {
		if (nielsenTags == null) {
			try {
                SharedPreferences nielsenPref = context.getSharedPreferences(AppParams.getPreference_app(), Context.MODE_PRIVATE);
                String nielsenData = nielsenPref.getString("nielsenTag", "");
				nielsenTags = new JSONObject(nielsenData);
			} catch (JSONException e) {
				nielsenTags = new JSONObject();
			}
		}
		return nielsenTags;
	}

	/**
	 * @param nielsenTags the nielsenTags to set
	 */
	public void setNielsenTag(Context context, JSONObject nielsenTags) {
		this.nielsenTags = nielsenTags;
		
		if (nielsenTags != null) {
			SharedPreferences nielsenPref = context.getSharedPreferences(AppParams.getPreference_app(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = nielsenPref.edit();
			editor.putString("nielsenTag", nielsenTags.toString());
			editor.commit();
		}
	}
	
	/**
	 * The first call creates the shared instance and with it the worker thread.
	 */
	public static LoggingUtils getInstance() {
		if (instance == null) {
			instance = new LoggingUtils();
		}
		return instance;
	}

}
