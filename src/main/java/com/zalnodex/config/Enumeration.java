/*
 * Groups the enums used for loading progress, result status, menu types, list layouts and menu
 * ids. Most of them carry an explicit int id and a get lookup that returns a fallback when no id
 * matches; LoadingState instead maps by declaration position.
 */
package com.zalnodex.config;

public interface Enumeration {
	public enum LoadingState{
		loading_start, // 0
		Startup_params_get, // 1
		Startup_params_retry, // 2
		Startup_params_done, // 3
		check_account_migrate_done,
		Gcm_register,
		Gcm_done,
		Menu_List_get,
		Menu_List_retry,
		Menu_List_done,
		Interstital_ad_get,
		Interstital_ad_timeout,
		Interstital_ad_done,
		Version_checked,
		Error_serious,
		Timeout;
		
		public static LoadingState get(int position) {
			// Indexes by ordinal, so inserting a constant shifts every later number, and a
			// position outside 0..15 throws ArrayIndexOutOfBoundsException.
			return values()[position];
		}
		public static String getTitle(int position) {
			// Returns the constant's name, for example 1 gives "Startup_params_get".
			return get(position).name();
		}
	};
	public enum Status{
		Success, 
		General_Error,
		XML_Error,
		IO_Error,
		Connection_Error,
		
	}
	
	public enum MenuType{
		Unknown(-1),				// error
		/**
		 * Ids skip 4, so get(4) returns Unknown.
		 */
		Defined(1),					// 6 defined sections: fb, timeline, report, settings, favorite, tomo
		Channel(2),					// sections, list all news
		WebPage(3),					// webpage
		External(5),				// external link
		ExternalApp(6);				// external app

		public final int id;
		MenuType(int id){
			this.id = id;
		}
		public int toInt() {
			return id;
		}
		public static MenuType get(int typeId) {
			// A linear scan that returns the first constant with the id, or Unknown.
			for (MenuType t : values()) {
				if (t.id == typeId)
					return t;
			}
			return Unknown;
		}
	};
	
	public enum ListLayout{
		Block(1),
		List(2),
		Gallery(3),
		Text(4),
		Highlight1(6),
		Highlight2(7),
		Ad(10),
		More(11),
		Max(12);
		
		public final int id;
		ListLayout(int id){
			this.id = id;
		}
		public int toInt() {
			return id;
		}
		public static ListLayout get(int typeId) {
			for (ListLayout l : values()) {
				if (l.id == typeId)
					return l;
			}
			// An unknown id falls back to List, not to an error value, so get(5) gives List with
			// id 2.
			return List;
		}
	};

	public enum MenuId {
		Unknown(-1),
		Daily(50001),
		RealTime(50059),
		Theme(50041),
		Entertainment(50004),
		Tomo(50058),
		Timeline(50049),
		Report(50046),
		Settings(50047),
		Favorite(50048),
		Fb(50054),
		Notification(50063),
		Taiwan_YouTube(50064),
		;
		
		public final int id;
		MenuId(int id){
			this.id = id;
		}
		public int toInt() {
			return id;
		}
		/**
		 * Returns the numeric id, so string concatenation prints "50001" rather than "Daily".
		 */
		public String toString() {
			return String.valueOf(id);
		}
		public static MenuId get(int menuId) {
			for (MenuId i : values()) {
				if (i.id == menuId)
					return i;
			}
			// Returned for any id not listed, for example 0.
			return Unknown;
		}
	};
}
