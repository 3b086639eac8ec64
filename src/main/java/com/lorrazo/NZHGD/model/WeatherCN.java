/*
 * Fetches weather data over HTTP for a city id and keeps the parsed results in static JSON fields.
 * startDataLoader() downloads three documents in turn; getJsonString() reads each stream into one
 * string, and initTodayJsonObject() parses it and unwraps its weatherinfo object. The static
 * getters return these objects, which every instance shares and which are null until a load
 * succeeds. Instances hold a context, a city id and a default-city flag, and build icon URLs from
 * the img1 field.
 */
package com.lorrazo.NZHGD.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCN {

	static String PREFERENCE_NAME="weathercn";
	static final String CITY_ID_DEFAULT="101280101";
	
	static final String DATA_FLAG="w_dataflag"; 
	static String DATA_FLAG_FORMAT="yyyy.MM.dd HH:mm"; 
	
	static final String API_GEOCODE="http://maps.google.com/maps/api/geocode/json?language=zh-CN&sensor=true&latlng=%f,%f";
	static final String API_ICON=host("http://m.weather.com.cn/img/");
	static final String API_INFO_NOW=host("http://www.weather.com.cn/data/sk/");
	static final String API_INFO_DAY=host("http://www.weather.com.cn/data/cityinfo/");
	static final String API_INFO_WEEK=host("http://m.weather.com.cn/data/");
	
	/** The system property nzhgd.weather (a base such as http://127.0.0.1:8080/weather/), when set, replaces the host part of these URLs. */
	static String host(String url){
		String base=System.getProperty("nzhgd.weather");
		return base==null?url:url.replaceFirst("^http://[^/]+/", base);
	}
	
	public static  boolean USE_GET_CITYID_BY_IP=false;
	
	private Context mContext;
	private String mCityId=null;
	private boolean mHasWeatherInfo=false;
	private boolean mUseDefaultCity=false;
	private boolean mIsWeek = false;
	private long mUpdateTime=0;
	
	private static JSONObject nowObkect;
	private static JSONObject todayObject;
	private static JSONObject weekObject;
	
	private String mUpdatingTime=null;
	public WeatherCN(Context context)
	{
		mContext=context;
	}
	
	/**
	 * Loads now, day and week in that order. An IOException stops the remaining downloads, so
	 * earlier fields are updated and later ones keep their previous values. A document that fails
	 * to parse sets its field to null.
	 */
	public static void startDataLoader(String city_id ){
		InputStream inputStream;
		try {
			// Each URL is the base, then the city id, then .html.
			inputStream = WeatherDataLoader(API_INFO_NOW+city_id + ".html");
			nowObkect = initTodayJsonObject(getJsonString(inputStream));
			inputStream.close();
			inputStream = WeatherDataLoader(API_INFO_DAY+city_id + ".html");
			todayObject = initTodayJsonObject(getJsonString(inputStream));
			inputStream.close();
			inputStream = WeatherDataLoader(API_INFO_WEEK+city_id+".html");
			weekObject = initTodayJsonObject(getJsonString(inputStream));
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("e=="+e);
		}
	}
	
	public static JSONObject getNowObject(){
		return nowObkect;
	}
	
	public static JSONObject getTodayObject(){
		return todayObject;
	}
	
	public static JSONObject getWeekObject(){
		return weekObject;
	}
	
	public  String imgUrl(JSONObject object){
		String imgName = null;
		if(object!=null) {
			// optString gives an empty string for a missing key, so a missing or empty img1 both
			// lead to null.
			imgName = object.optString("img1");
			if(imgName!=null && imgName.length() > 0){
				// Every d and n in the name becomes a, so d1.gif turns into a1.gif before the icon
				// base is prefixed.
				imgName=imgName.replace('d', 'a').replace('n', 'a');
				imgName=API_ICON+imgName;
			}else{
				imgName = null;
			}
		}
		return imgName;
	}
	
	public  String imgUrlSmall(){
		String imgName = null;
		// Reads the static day object and, unlike imgUrl(), keeps the img1 name unchanged.
		if(todayObject!=null) {
			imgName = todayObject.optString("img1");
			if(imgName!=null && imgName.length() > 0){
				imgName=API_ICON+imgName;
			}else{
				imgName = null;
			}
		}
		return imgName;
	}
	
	public String getCityId()
	{
		return mCityId;
	}
	
	public Date getUpdateTime()
	{
		
		// A value of zero or less means no update time is known, which is reported as null.
		if(mUpdateTime>0)
			return new Date(mUpdateTime);
		return null;
	}
	
	public void setUseDefaultCity(boolean bUse) 
	{
		if(mUseDefaultCity==bUse)
			return;
		
		mUseDefaultCity=bUse;
	}
	
	public boolean isUseDefaultCity()
	{
		return mUseDefaultCity;
	}

	public static void getTodayInfo() {
	}
	
	public static InputStream WeatherDataLoader(String url) throws IOException{
		InputStream is = null;
		// A null url gives a null stream instead of an exception; connecting waits up to 30
		// seconds.
		if(url!=null){
			URL weatherUrl = new URL(url);
			HttpURLConnection huc = (HttpURLConnection)weatherUrl.openConnection();
			huc.setConnectTimeout(30000);
			is = huc.getInputStream();
		}
		return is;
	}
	
	public static void getInputStreams(String imgUrl){
		if(imgUrl!=null){
			URL url;
			try {
				url = new URL(imgUrl);
				((HttpURLConnection)url.openConnection()).setConnectTimeout(30*1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getJsonString(InputStream is){
		StringBuffer string = new StringBuffer();  
        String line = ""; 
        try { 
        	BufferedReader br=new BufferedReader(new InputStreamReader(is, "UTF-8"));
        	// readLine drops line breaks, so the lines are joined with nothing between them.
        	while((line=br.readLine())!=null){
        		string.append(line);
        	}
        } catch (Exception e) {
        	System.out.println("getJsonString-e==="+e);
        }
		
		return string.toString();
	}
	
	public static JSONObject initTodayJsonObject(String jsonString){
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonString.toString());
			if (jsonObj != null) {
				// If weatherinfo is present, the inner object replaces the outer one; otherwise
				// the whole document is returned.
				if(jsonObj.has("weatherinfo")){
					 jsonObj = jsonObj.optJSONObject("weatherinfo");
				}
			}
		} catch ( JSONException e) {
			e.printStackTrace();
			System.out.println("JSONObject-e==="+e);
		}
		return jsonObj;
	}

}
