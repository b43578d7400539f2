/*
 * Keeps open activities in a list used as a stack and estimates whether the app is in the
 * foreground or background. Activities call insert and remove themselves, and getTopActivity
 * returns the last one inserted. Foreground and background callbacks each bump a counter. A check
 * runs 500 ms later and updates the status from the difference, so quick switches between
 * activities don't flip it.
 */
package com.zalnodex.utilities;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/***
 * Stack manager for activities
 *
 */
public class ActivityStackManager {
	
	public enum ActivityStatus{		
		STATUS_FOREGROUND,
		STATUS_BACKGROUND
	}
	
	static ActivityStackManager instance;
	/**
	 * The list is static but reassigned by the constructor, so constructing another instance
	 * replaces the list seen by everyone.
	 */
	static List<Activity> list;
	
	public static ActivityStackManager getInstance(){
		
		if (instance == null){
			instance = new ActivityStackManager();
		}
		return instance;
	}
	
	public ActivityStackManager(){
		list =  new ArrayList <Activity>();
	}
	
	/**
	 * Stays null until the first delayed check has run.
	 */
	ActivityStatus status;
	
	int activityOnEnterForegroundCount = 0;
	int activityOnEnterBackgroundCount = 0;
	
	public void activityOnEnterBackground(Activity activity){
		activityOnEnterBackgroundCount++;
			
		// new Handler() binds to the calling thread's Looper, so these callbacks must come from a
		// thread that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				// Counters only grow. For example, 3 foreground and 3 background calls give 0,
				// which is below 1, so the status becomes background.
				if (activityOnEnterForegroundCount - activityOnEnterBackgroundCount < 1){
					if(status != ActivityStatus.STATUS_BACKGROUND){
						status = ActivityStatus.STATUS_BACKGROUND;
					}
				}
			}			
		},500);
		
	}

	public void activityOnEnterForeground(Activity activity){	
		activityOnEnterForegroundCount++;

		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				
				// A positive count means more activities entered the foreground than left it.
				int count = activityOnEnterForegroundCount - activityOnEnterBackgroundCount;
				if (count > 0){
					if(status != ActivityStatus.STATUS_FOREGROUND){
						status = ActivityStatus.STATUS_FOREGROUND;
					}
				}
			}			
		},500);
	}
	
	/***
	 * Insert activity to the stack
	 * @param activity
	 */
    public void insert(Activity activity){
        list.add(activity);
       
    }

    /***
     * Remove activity from the stack
     * @param activity
     */
    public void remove(Activity activity) {
        list.remove(activity);
    }

    /***
     * Clear stack
     */
    public void clear() {
        // Finishes every tracked activity, then empties the list.
        for (Activity activity : list) {
        	
            activity.finish();
        }
        list.clear();
    }
    
    /***
     * Check whether only one activity is left in the stack
     * @return
     */
    public boolean isEmpty(){
        // True only when exactly one activity is tracked; an empty list gives false.
        if (list.size() == 1){
            return true;
        }
        return false;
    }

    /***
     * Get top of the stack
     * @return
     */
    public Activity getTopActivity(){
        // The last inserted activity, or null when none is tracked.
        if (list.size() != 0 ){
            return list.get(list.size()-1);
        }else{
            return null;
        }
    }   
    
    public ActivityStatus getActivityStatus(){
    	return status;
    }
}
