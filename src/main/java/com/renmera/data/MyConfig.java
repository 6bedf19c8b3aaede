/*
 * Holds constant strings for the app: the ad publisher id passed to the banner view, plus two
 * store page addresses.
 */
package com.renmera.data;

//配置类

public class MyConfig {
	public static final String AdmobId = "YOUR_ADMOB_PUBLISHER_ID";           //admob id
	public static final String MoreApp = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";  //more app
	public static final String Pinlun = "https://play.google.com/store/apps/developer?id=";        //pinlun
}
