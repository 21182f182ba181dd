/*
 * Holds one shared constant: the WeChat app id string for the app.
 */
package com.solrovo.hexin.api;

public class Constants {
	
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
