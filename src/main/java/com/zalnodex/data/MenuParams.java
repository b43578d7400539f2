/*
 * Keeps the app's menu rows and the list position state in one shared instance. The rows are
 * persisted as Gson JSON under "menu_list" in the "NEXT_MAG" preferences, and getMenuList reloads
 * them from there on every call. getFirstPage, getSectionList and getSectionNameById read only the
 * in-memory field. The lastSelected index ties selection lookups to positions in that list.
 * toBytes and restoreFromBytes save and replace the whole instance with Java serialization.
 */
package com.zalnodex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnodex.config.Enumeration;
import com.zalnodex.nextmagazine.hk.App;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.unit.Section;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuParams implements Serializable
{
	/**
	 * Must stay unchanged for restoreFromBytes to read bytes written earlier by toBytes. A
	 * mismatch makes deserialization fail, which is logged, and the current instance is kept.
	 */
	private static final long serialVersionUID = 8219503814623747541L;

	private static final String classTag = "MenuParams";
	
	int firstVisiblePosition =0;
	int firstViewTop =0;
	/**
	 * -1 means nothing is selected, and getLastSelected turns any out-of-range index into an empty
	 * MenuRow.
	 */
	int lastSelected = -1;
	
	List<MenuRow> menuList = new ArrayList<MenuRow>();
	
	private static MenuParams instance;
	
	public static MenuParams getInstance(){
		if(instance == null)
			instance = new MenuParams();
		return instance;
	}
	
	public static void reset(){
		instance = new MenuParams();
	}
		
	public MenuParams()
	{
	}

	/**
	 * Returns the first row flagged as default and records its index as selected. With no such row
	 * it returns a new empty MenuRow and leaves the selection unchanged.
	 */
	public MenuRow getFirstPage()
	{
		MenuRow menuRow;
		if( menuList.size()>0 )
		{
			for(int i = 0 ; i < menuList.size(); i++)
			{
				menuRow = menuList.get(i) ;
				if( menuRow.isDefaultRow() )
				{
					setLastSelected( i );
					return menuRow;
				}
			}
		}
		return new MenuRow();
	}
	
	/**
	 * Only rows of type Defined match. With no match the result is an empty list rather than null.
	 */
	public List<Section> getSectionList(int id){
		List<Section> result = new ArrayList<Section>();
		for(MenuRow menu: menuList){
			if(menu.getType() == Enumeration.MenuType.Defined && menu.getId() == id){
				result = menu.getSectionList();
				break;
			}
		}			
		return result;
	}

	/**
	 * Searches the sections of every Defined row in order and returns the first name whose id
	 * matches, or an empty string.
	 */
	public String getSectionNameById(int id){
		for(MenuRow menu: menuList){
			if(menu.getType() == Enumeration.MenuType.Defined){
				for(Section section: menu.getSectionList()){
					if(section.getId() == id){
						return section.getName();
					}
				}
			}
		}			
		return "";
	}

	/**
	 * If writing fails, the error is logged and only the bytes written so far are returned.
	 */
	public byte[] toBytes(){
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try{
        	ObjectOutputStream out = new ObjectOutputStream(buf);
        	out.writeObject(this);
        	out.close();
        }catch(IOException ioe){
            Log.e("SuddenPlus","MenuParams: toBytes @ " + ioe.getMessage());
        }
        return buf.toByteArray();

	}

	/**
	 * Null input is ignored. On any read or cast failure the error is logged and the existing
	 * instance is kept.
	 */
	public static void restoreFromBytes(byte[] b){
		if(b != null){
			ByteArrayInputStream buf = new ByteArrayInputStream(b);
			try{
				ObjectInputStream in = new ObjectInputStream(buf);
				instance = (MenuParams)in.readObject();
			}catch(Exception e){
				Log.e("SuddenPlus","MenuParams: restoreFromBytes @ " + e.getMessage());
			}
		}
	}
	
	public int getFirstVisiblePosition() {
		return firstVisiblePosition;
	}

	public void setFirstVisiblePosition(int firstVisiblePosition) {
		this.firstVisiblePosition = firstVisiblePosition;
	}

	public int getFirstViewTop() {
		return firstViewTop;
	}

	public void setFirstViewTop(int firstViewTop) {
		this.firstViewTop = firstViewTop;
	}


	public boolean isLastSelected(int position)
	{
		return lastSelected == position;
	}

	public int getLastSelectedPosition() {
		return lastSelected;
	}


	public MenuRow getLastSelected()
	{
		if(lastSelected >= 0 && lastSelected < getMenuList().size() )
			return getMenuList().get(lastSelected );
		else
			return new MenuRow();
	}

	public void setLastSelected(int lastSelected)
	{
		this.lastSelected = lastSelected;
	}

	/**
	 * Matches on both id and menu name. There is no break, so the last matching index wins, and
	 * with no match the previous selection stays.
	 */
	public void setLastSelected(MenuRow menuRow)
	{
		for(int i = 0 ; i <  getMenuList().size() ; i++ )
		{
			if( getMenuList().get(i).getId() == menuRow.getId() )
			{
				if( getMenuList().get(i).getMenuName().compareTo(menuRow.getMenuName()  ) == 0 )
				{
					lastSelected = i;
				}
			}
		}
	}
	
	/**
	 * Selects the first row with the given id. When none matches it falls back to getFirstPage,
	 * which may select the default row instead.
	 */
	public MenuRow setLastSelectedId(int menuId)
	{
		for(int i = 0 ; i <  getMenuList().size() ; i++ )
		{
			if( getMenuList().get(i).getId()  == menuId )
			{
				this.lastSelected = i;
				return getMenuList().get(i);
			}

		}
		return getFirstPage();
	}

	/**
	 * Each call reparses the saved JSON and replaces the field with the result, so a list returned
	 * earlier is not the one held afterwards. If nothing is saved or parsing fails, the in-memory
	 * list is returned.
	 */
	public List<MenuRow> getMenuList() {
			 
		if( menuList == null|| menuList.size() == 0 )
		{
			menuList = new ArrayList<MenuRow>();
			 
		}
		String result = null;
		try{	        	
			SharedPreferences sp = App.getInstance().getSharedPreferences("NEXT_MAG", 0);
			result = sp.getString("menu_list", null);	     
						
			if(result != null) 
			{
				Gson gson = new Gson();					  
				menuList = gson.fromJson(result,	            		new TypeToken<ArrayList<MenuRow>>(){}.getType());			
			 	
			}
		}catch(Exception ex)
		{
			Log.d("MenuParams", "Error to parse menu row");
		}

		return menuList;
	}

	/**
	 * Copies the given rows into the in-memory list and saves them as JSON with commit, so the
	 * next getMenuList reads the same rows back.
	 */
	public synchronized void setMenuList(Context context, List<MenuRow> menuList) {
		this.menuList.clear();
		this.menuList.addAll(menuList);		
		SharedPreferences sp = context.getSharedPreferences("NEXT_MAG", 0);	
		Editor ed = sp.edit();					 
		Gson  gson = new Gson();
		
		ed.putString("menu_list", gson.toJson( this.menuList ));
		ed.commit();		
		
	}	
}
