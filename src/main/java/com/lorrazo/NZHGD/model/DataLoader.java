/*
 * Process-wide singleton that holds session state (user token, user info, configuration, city
 * list, another user's head URL) and tracks background Task objects. It also routes a JSON item to
 * an activity by its reletype, picks a city code from Config, and concatenates JSON arrays. Tasks
 * started through startTaskForResult go into one shared list and can be cancelled by type or all
 * together. Login status comes only from whether the token is non-empty.
 */
package com.lorrazo.NZHGD.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.lorrazo.NZHGD.AppDetailsActivity;
import com.lorrazo.NZHGD.GroupMsgActivity;
import com.lorrazo.NZHGD.InformationContentActivity;
import com.lorrazo.NZHGD.MyNotificationActivity;
import com.lorrazo.NZHGD.MyWoActivity;
import com.lorrazo.NZHGD.WebViewServicesActivity;
import com.lorrazo.NZHGD.layout.Config;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.NZHGD.vitamio.VideoViewDemo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
	
    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static DataLoader getInstance() {
        if (dataLoader == null) {
            dataLoader = new DataLoader();
        }
        return dataLoader;
    }
    
	/**
	 * Registers the task in the shared list before starting it. On SDK 11 and later,
	 * executeOnExecutor with THREAD_POOL_EXECUTOR lets several tasks run at once, which plain
	 * execute() does not do there.
	 */
	public void startTaskForResult(TaskType type, HashMap<String, Object> hashMap, TaskListener listener){
		Task task = new Task(type, listener, hashMap);
		task.taskContainer = taskArray;										//任务对象加入任务数组
		taskArray.add(task);
		
		@SuppressLint("NewApi")
        int version = Utils.getAndroidSDKVersion();
		if(version >= Build.VERSION_CODES.HONEYCOMB)														//Android SDK版本不低于11
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			//异步任务（多线程）
		else
			task.execute();													//异步任务（多线程）
	}
	
	/**
	 * cancel(true) may interrupt a task that is already running. Matching tasks stay in taskArray.
	 */
	public void closeTaskWithType(TaskType type){
		Iterator iter = taskArray.iterator();						//获取数组列表中所有元素的遍历器
		
		while(iter.hasNext()){
			Task task = (Task)iter.next();
			if(task.taskType == type){
				task.cancel(true);
			}
		}		
	}
	
	public void closeAllTasks(){
		for (Iterator iterator = taskArray.iterator(); iterator.hasNext();) {
			Task task = (Task) iterator.next();
			task.cancel(true);
		}
		
	}
	
	public void setUsertoken(String usertoken){
		this.usertoken = usertoken;
	}
	
	public String getUsertoken() {
		return usertoken;
	}
	
	/**
	 * A null or empty token means the user is logged out.
	 */
	public boolean isLogin() {
        return usertoken!=null && usertoken.length()>0;
    }
	
    public void setConfigurate(JSONObject configurate) {
        mConfigurateJSONObj = configurate;
    }
    
    public JSONObject getConfigurate() {
        return mConfigurateJSONObj;
    }
    
    /**
     * Writes "update" with Configs.mLastTime into the caller's own object, so that object changes
     * too. A null object is stored without a stamp.
     */
    public void setUserInfo(JSONObject userInfoObject) {
    	userInfo = userInfoObject;
    	
    	try {
            if(userInfo != null)
                userInfo.put("update", Configs.mLastTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public JSONObject getUserInfo() {
        return userInfo;
    }
    
    public void setCityListJSONObject(JSONObject cityListJSONObject) {
        mCityListJSONObj = cityListJSONObject;
    }
    public JSONObject getCityListJSONObject() {
        return mCityListJSONObj;
    }
    
    public void setOtherUserHeadUrl(String userHeadUrl) {
        otherUserHeadUrl = userHeadUrl;
    }
    public String getOtherUserHeadUrl() {
        return otherUserHeadUrl;
    }
    
    /**
     * Does nothing when the object is null or has no reletype. Types 1 and 5 open a URL, 2 to 4
     * pass id fields, 6 and 7 open screens with no extras, and other values start nothing.
     */
    public void cityReletype(Context context, JSONObject object) {
        if(object != null && object.has("reletype")) {
            // A non-numeric value such as "abc" throws NumberFormatException, which is not caught
            // here.
            int reletype = Integer.parseInt(object.optString("reletype"));
            Intent intent = null;
            
            switch (reletype) {
            case 1:
            case 5:
                String url;
                if(reletype==1)
                    url = object.optString("sweburl");
                else
                    url = object.optString("linkurl");
                if(url!=null && !url.equalsIgnoreCase("")) {
                    if(url.toLowerCase().endsWith(".m3u8") || url.toLowerCase().endsWith(".mp4"))
                        intent = new Intent(context, VideoViewDemo.class);
                    else {
                        intent = new Intent(context, WebViewServicesActivity.class);
                        intent.putExtra("title", object.optString("title"));
                    }
                } else {
                    // An empty URL still opens the web view with that empty url extra.
                    intent = new Intent(context, WebViewServicesActivity.class);
                    intent.putExtra("title", object.optString("title"));
                }
                intent.putExtra("url", url);
                
                break;
            case 2:
                intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("appid", object.optString("releid"));
                intent.putExtra("appName", object.optString("title"));
                break;
            case 3:
                intent = new Intent(context, GroupMsgActivity.class);
                intent.putExtra("id", object.optString("releid"));
                break;
            case 4:
                intent = new Intent(context, InformationContentActivity.class);
                intent.putExtra("id", object.optString("id"));
                intent.putExtra("content", object.optString("content"));
                intent.putExtra("title", object.optString("title"));
                break;
            case 6:
                intent = new Intent(context, MyNotificationActivity.class); 
                break;
            case 7:
                intent = new Intent(context, MyWoActivity.class);
                break;
            default:
                break;
            }
            
            if(intent != null)
                context.startActivity(intent);
        }
    }
    
    /**
     * Falls back to defaultCityCode when the map is null or empty, when cityName is absent from
     * it, or when cityName maps to null.
     */
    public String getCityCode() {
        String cityCode;
        if(Config.cityCodeMap==null || Config.cityCodeMap.size()==0)
            cityCode = Config.defaultCityCode;
        else if(Config.cityCodeMap.containsKey(Config.cityName) && Config.cityCodeMap.get(Config.cityName)!=null)
            cityCode = Config.cityCodeMap.get(Config.cityName);
        else
            cityCode = Config.defaultCityCode;
        
        return cityCode;
    }
    
    /**
     * If either input is null, returns the other one itself without copying it. Otherwise each
     * element is cast to JSONObject, so a non-object element throws, and that exception is caught
     * and gives null.
     */
    public JSONArray joinJSONArray(JSONArray mOld, JSONArray mNew) {
        if(mOld==null && mNew==null)
            return null;
        else if(mOld==null)
            return mNew;
        else if(mNew==null)
            return mOld;
        
        try {
            StringBuffer buffer = new StringBuffer();
            JSONObject object;
            int len = mOld.length();
            // The comma is left off after the last element. For example, old [{a},{b}] and new
            // [{c}] build {a},{b},{c}.
            for (int i=0; i<len; i++) {
                object = (JSONObject) mOld.get(i);
                if(i==len-1)
                    buffer.append(object.toString());
                else
                    buffer.append(object.toString()).append(",");
            }
            
            len = mNew.length();
            // The separating comma is written only between two non-empty parts.
            if(len>0 && mOld.length()>0)
                buffer.append(",");
            for (int i=0; i<len; i++) {
                object = (JSONObject) mNew.get(i);
                if(i==len-1)
                    buffer.append(object.toString());
                else
                    buffer.append(object.toString()).append(",");
            }
            // The brackets are added only after both loops finish.
            buffer.insert(0, "[").append("]");
            
            // Reparsing builds a new array, so neither input array is changed.
            mNew = new JSONArray(buffer.toString());
        } catch (Exception e) {
            mNew = null;
        }catch(OutOfMemoryError e){
            mNew = null;
        }
        
        return mNew;
    }
    
    //data
    private JSONObject mCityListJSONObj;                //城市列表
    
    private String otherUserHeadUrl;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd  HH:mm");	
	
	private String usertoken;						//用户的唯一标识码
    private JSONObject userInfo;
    private JSONObject mConfigurateJSONObj;         //系统配置文件
	
	//task
	private ArrayList<Task> taskArray = new ArrayList<Task>();
	
	/**
	 * Set by getInstance.
	 */
	private static DataLoader dataLoader;
}
