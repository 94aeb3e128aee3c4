/*
 * Holds the server address that AsyncSDKAPI posts each API request to.
 */
package com.ixvator.sdk.api;

public class Config {
	// Server URL
	public static String baseurl = "http://api.adsdk.example/adWall";
}
