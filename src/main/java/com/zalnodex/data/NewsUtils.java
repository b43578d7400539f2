/*
 * Holds the latest news and video lists in one shared instance that reset replaces.
 */
package com.zalnodex.data;

import com.zalnodex.unit.News;

import java.util.ArrayList;
import java.util.List;

public class NewsUtils {

	static NewsUtils instance;
	
	List<News> newsList;
	List<News> videoList;
		
	public static NewsUtils getInstance(){
		if(instance == null)
			instance = new NewsUtils();
		return instance;
	}
	
	public static void reset(){
		instance = new NewsUtils();
	}
		
	public NewsUtils()
	{
	}
	
	/**
	 * Returns a new list holding the stored items, empty when none is set, so changing it leaves
	 * the stored list alone.
	 */
	public List<News> getNewsList(){
		List<News> dataList = new ArrayList<News>(); 
	
		if(newsList != null){
			dataList.addAll(newsList);
		}
		return dataList;
	}

	public void setNewsList(List<News> newsList){
		this.newsList = newsList;
	}
	
	/**
	 * Returns the stored reference itself, which is null until setVideoList is called.
	 */
	public List<News> getVideoList(){
		return videoList;
	}

	public void setVideoList(List<News> videoList){
		this.videoList = videoList;
	}

}
