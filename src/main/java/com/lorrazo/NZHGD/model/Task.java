/*
 * Runs one request to the app's server off the main thread and hands the outcome to a
 * TaskListener. getMethodUrl turns the TaskType and parameters into a URL. initConnection opens
 * the shared HttpURLConnection with the stored user token, and for UserSave only it posts the
 * parameters as a form body. doInBackground reads the reply, turns an "error" member into an
 * Error, and updates DataLoader and Configs after login, logout, city list and config replies. The
 * outcome travels only through mTaskResult: doInBackground always returns null, and onPostExecute
 * passes mTaskResult to taskFinished.
 */
package com.lorrazo.NZHGD.model;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Task extends AsyncTask<String, Void, String>{
	
	public TaskType taskType = null;
	/**
	 * Holds either the reply JSONObject or an Error. It is written in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards on the main thread.
	 */
	private Object mTaskResult = null;
	private TaskListener mTaskListener = null;
	private HashMap<String, Object> mTaskParams = null;
	/**
	 * Optional list of running tasks, set by the caller. The task removes itself in onCancelled
	 * and onPostExecute but never adds itself.
	 */
	public ArrayList<Task> taskContainer;
	/**
	 * Pattern for the timestamp stored in Configs.mLastTime after a login or after a config reply
	 * that carries a token.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd  HH:mm");

	public Task(TaskType taskType, TaskListener taskListener, HashMap<String, Object>taskParams) {
		this.taskType = taskType;
		this.mTaskListener = taskListener;
		this.mTaskParams = taskParams;
	}
	
	/**
	 * Builds the full URL from ServerUrl, the type's path, ".do", and then, after a '?', every
	 * parameter as key=value&. The order follows HashMap iteration and a trailing '&' is left.
	 * Example: GroupsInfo with {id=5} gives ServerUrl + "groups/info.do?id=5&".
	 */
	private static String getMethodUrl(TaskType taskType, HashMap<String, Object>taskParams){
		
		String taskOrMethod = null;
		switch (taskType) {
			case TaskOrMethod_ClientConfig:{
				taskOrMethod = "client/config";
			} break;
				
			case TaskOrMethod_ClientDicts:{
				taskOrMethod = "client/dicts";
			} break;
			case TaskOrMethod_ClientFeedback:{
				taskOrMethod = "client/feedback";
			} break;
			case TaskOrMethod_ClientSharelog:{
				taskOrMethod = "client/sharelog";
			} break;
				
			case TaskOrMethod_UserLogin:{
				taskOrMethod = "user/login";
			} break;
				
			case TaskOrMethod_UserLogout:{
				taskOrMethod = "user/logout";
			} break;

			case TaskOrMethod_UserInfo:{
				taskOrMethod = "user/info";
			} break;
			
			case TaskOrMethod_UserSave:{
				taskOrMethod = "user/save";
			} break;
			
			case TaskOrMethod_FavoritesList:{
				taskOrMethod = "favorites/list";
			} break;
			
			case TaskOrMethod_FavoritesAdd:{
				taskOrMethod = "favorites/add";
			} break;
			case TaskOrMethod_FavoritesRemove:{
				taskOrMethod = "favorites/remove";
			} break;
			
			case TaskOrMethod_SearchHot:{
				taskOrMethod = "search/hot";
			} break;
			case TaskOrMethod_SearchSearch:{
				taskOrMethod = "search/search";
			} break;
			case TaskOrMethod_CityPublic:{
				taskOrMethod = "city/public";
			} break;
			case TaskOrMethod_CityReminds:{
				taskOrMethod = "city/reminds";
			} break;
			case TaskOrMethod_CityList:{
				taskOrMethod = "city/list";
			} break;
			case TaskOrMethod_AppsServices:{
				taskOrMethod = "apps/services";
			} break;
			case TaskOrMethod_AppsClass:{
				taskOrMethod = "apps/class";
			} break;
			case TaskOrMethod_AppsList:{
				taskOrMethod = "apps/list";
			} break;
			case TaskOrMethod_AppsInfo:{
				taskOrMethod = "apps/info";
			} break;
			case TaskOrMethod_GroupsList:{
				taskOrMethod = "groups/list";
			} break;
			case TaskOrMethod_GroupsInfo:{
				taskOrMethod = "groups/info";
			} break;
			case TaskOrMethod_GroupsAdd:{
				taskOrMethod = "groups/add";
			} break;
			case TaskOrMethod_GroupsRemove:{
				taskOrMethod = "groups/remove";
			} break;
			case TaskOrMethod_GroupsEnterprise:{
				taskOrMethod = "groups/enterprise";
			} break;
			case TaskOrMethod_GroupsMyActivitys:{
				taskOrMethod = "groups/myactivitys";
			} break;
			
			case TaskOrMethod_GroupsMyGroups:{
				taskOrMethod = "groups/mygroups";
			} break;
			case TaskOrMethod_GroupsAddFriendship:{
				taskOrMethod = "groups/addfriendship";
			} break;
			case TaskOrMethod_GroupsRemoveFriendship:{
				taskOrMethod = "groups/removefriendship";
			} break;
			case TaskOrMethod_GroupsActivity:{
				taskOrMethod = "groups/activity";
			} break;
			case TaskOrMethod_GroupsSignup:{
				taskOrMethod = "groups/signup";
			} break;
			case TaskOrMethod_GroupsComment:{
				taskOrMethod = "groups/comment";
			} break;
			case TaskOrMethod_GroupsComments:{
				taskOrMethod = "groups/comments";
			} break;
			case TaskOrMethod_CityContent:{
				taskOrMethod = "city/content";
			} break;
			case TaskOrMethod_CityTop:{
				taskOrMethod = "city/topics";
			} break;
			case TaskOrMethod_ServicesIndex:{
				taskOrMethod = "services/index";
			} break;
			case TaskOrMethod_ServicesClass:{
				taskOrMethod = "services/class";
			} break;
			case TaskOrMethod_ServicesList:{
				taskOrMethod = "services/list";
			} break;
			case TaskOrMethod_ServicesRanking:{
				taskOrMethod = "services/ranking";
			} break;
			case TaskOrMethod_GroupsMysignupactivity:{
				taskOrMethod = "groups/mysignupactivity";
			} break;
			case TaskOrMethod_UserWobi:{
				taskOrMethod = "user/wobi";
			} break;
			case TaskOrMethod_UserAboutwobi:{
				taskOrMethod = "user/aboutwobi";
			} break;
			case TaskOrMethod_ClientOrderservice:{
				taskOrMethod = "client/orderservice";
			} break;
				
			default:
				break;
		}
		if (taskOrMethod.length() > 0) {
			// ServerUrl is joined straight to the path with no separator added between them.
			taskOrMethod = String.format("%s%s.do", Configs.ServerUrl, taskOrMethod);
			if (taskParams != null && taskParams.size() > 0) {
				String paramString = "";
				for (String key : taskParams.keySet()) {
					Object obj = taskParams.get(key);
					// Only String values are URL-encoded as UTF-8, so "a b" becomes "a+b". Other
					// values are written through their toString, so an Integer 5 stays 5.
					if (obj instanceof String) {
						String string = (String) obj;
						try {
							string = URLEncoder.encode(string, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						paramString += String.format("%s=%s&", key, string);
					}else {
						paramString += String.format("%s=%s&", key, taskParams.get(key));
					}
				}
				
				taskOrMethod = String.format("%s?%s", taskOrMethod, paramString);
			}
			// The account and password stay out of the log.
			System.out.println("TaskOrMethod:" + taskOrMethod.replaceAll("([?&](account|password))=[^&]*", "$1=***"));
		}
		return taskOrMethod;
	}
	
	
	/**
	 * Shared by initConnection and doInBackground. Each retry replaces it, and the finally in
	 * doInBackground disconnects whichever connection is current.
	 */
	HttpURLConnection con = null;
	/**
	 * Opens a fresh connection, first disconnecting any previous one so a retry does not leave it
	 * open. For every type except UserSave nothing is sent until getInputStream. UserSave writes
	 * its body here, so each retry posts the body again.
	 */
	private void initConnection(String taskOrMethodString) throws Exception {
		try {
			URL url = new URL(taskOrMethodString);
			if (con != null) {
				con.disconnect();
			}
			con = null;
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);//单位为毫秒  
			// Connecting may take 30 seconds but each read only 2. A slow reply raises
			// SocketTimeoutException, which doInBackground retries.
			con.setReadTimeout(2000);  
			con.setRequestProperty("User-Agent","HTC ONE/1.0 (Android;4.3;1080x1920;s;46000;wifi)");  
			
			// The header is sent only when DataLoader holds a non-empty token. Login and config
			// replies are what store it.
			if (DataLoader.getInstance().getUsertoken() != null 
					&& (DataLoader.getInstance().getUsertoken().length() > 0)) {
				con.setRequestProperty("XPS-Usertoken", DataLoader.getInstance().getUsertoken());
			}
			// UserSave alone is a POST. doInBackground passes null parameters to getMethodUrl for
			// it, so the values go only in this body and not also in the query.
			if (taskType == TaskType.TaskOrMethod_UserSave) {
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestMethod("POST");
				con.setUseCaches(false);
				con.setInstanceFollowRedirects(true);
				con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				DataOutputStream out = new DataOutputStream(con
		                        .getOutputStream());
				if (mTaskParams != null && mTaskParams.size() > 0) {
					String paramString = "";
					for (String key : mTaskParams.keySet()) {
						Object obj = mTaskParams.get(key);
						if (obj instanceof String) {
							String string = (String) obj;
							try {
								string = URLEncoder.encode(string, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							paramString += String.format("%s=%s&", key, string);
						}else {
							paramString += String.format("%s=%s&", key, mTaskParams.get(key));
						}
					}
					// writeBytes writes one byte per char. The encoded String values are plain
					// ASCII.
					out.writeBytes(paramString);
					out.flush();
					out.close();
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * jsonObject 解析
	 * @param is 输入流
	 * @return jsonobject
	 */
	public static JSONObject parseJSONObject(InputStream is){
		// Returns null on any read or parse failure, including a null stream or a reply that is
		// not a JSON object. doInBackground relies on that null to report a connection error.
		JSONObject obj = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader bufferReader;
		try {
			bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String bf = null;
			// readLine drops the line breaks, so the lines are joined with nothing between them,
			// which JSON parsing does not need.
			while ((bf = bufferReader.readLine()) != null) {
				sb.append(bf);
			}
			System.out.println("sbstring===" + sb.toString());
			obj = new JSONObject(sb.toString());
		} catch (Exception e) {
			System.out.println("parseJSONObject-e===" + e.getMessage() + "==" + e);
		}
		return obj;
	}
	
	/**
	 * JSON 解析
	 * @param is 输入流
	 * @return jsonarray 或 jsonobject
	 */
	public static Object parseJSON(InputStream is){
		Object object = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader bufferReader;
		try {
			bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String bf = null;
			while ((bf = bufferReader.readLine()) != null) {
				sb.append(bf);
			}
			String sbstring = sb.toString();
			if (sbstring != null) {
				// Only the first character chooses the type. Text starting with anything else,
				// even whitespace, leaves the result null.
				if (sbstring.startsWith("[")) {
					JSONArray jsonArray = new JSONArray(sbstring);
					object = jsonArray;
				}else if (sbstring.startsWith("{")) {
					JSONObject jsonObject = new JSONObject(sbstring);
					object = jsonObject;
				}
			}
			System.out.println("sbstring===" + sb.toString());
		} catch (Exception e) {
			System.out.println("parseJSONObject-e===" + e.getMessage() + "==" + e);
		}
		return object;
	}

	
	/**
	 * Reports the cancel, then clears the listener so this task never calls it again, and drops
	 * the task from taskContainer.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mTaskListener != null) {
			mTaskListener.taskIsCanceled(taskType);
		}
		mTaskListener = null;
		if (taskContainer != null) {
			taskContainer.remove(this);
		}
	}
	/**
	 * The result argument is always null. The real outcome is mTaskResult, either a JSONObject or
	 * an Error.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mTaskListener != null) {
			mTaskListener.taskFinished(taskType, mTaskResult);
		}
		if (taskContainer != null) {
			taskContainer.remove(this);
		}
	}
	/**
	 * taskStarted fires on the main thread before any network work starts.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mTaskListener != null) {
			mTaskListener.taskStarted(taskType);
		}
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	/**
	 * Performs the request and the parsing on a background thread and never throws. Every
	 * exception becomes an Error carrying its message, stored in mTaskResult.
	 */
	@Override
	protected String doInBackground(String... params) {
		boolean isBlocking = false;
		String taskOrMethodString = getMethodUrl(taskType, taskType == TaskType.TaskOrMethod_UserSave ? null : mTaskParams);
		try {
			initConnection(taskOrMethodString);
			InputStream inputStream = null;
			// Each SocketTimeoutException reopens the connection and tries again, up to five
			// attempts in all. Any other exception goes straight to the outer catch.
			try {
				inputStream = con.getInputStream();
			} catch (SocketTimeoutException e1) {
				System.out.println("==11=1==" + e1 + "==" + e1.getMessage());
				initConnection(taskOrMethodString);
				try {
					inputStream = con.getInputStream();
				} catch (SocketTimeoutException e2) {
					System.out.println("==11=2==" + e2 + "==" + e2.getMessage());
					initConnection(taskOrMethodString);
					try {
						inputStream = con.getInputStream();
					} catch (SocketTimeoutException e3) {
						System.out.println("==11=3==" + e3 + "==" + e3.getMessage());
						initConnection(taskOrMethodString);
						try {
							inputStream = con.getInputStream();
						} catch (SocketTimeoutException e4) {
							System.out.println("==11=4==" + e4 + "==" + e4.getMessage());
							initConnection(taskOrMethodString);
							try {
								inputStream = con.getInputStream();
							} catch (SocketTimeoutException e5) {
								System.out.println("==11=5==" + e5 + "==" + e5.getMessage());
								// After the fifth timeout, inputStream stays null. parseJSONObject
								// then returns null, the exception below is thrown, and isBlocking
								// makes the catch use the fixed connection-error text.
								isBlocking = true;

							}
						}
					}
				}
			}
			JSONObject jsonObject = parseJSONObject(inputStream);
			if (jsonObject == null) {
				throw new Exception("服务器链接异常, 请重试");
			}
			// The reply stays the result unless it has an "error" object with a "message"; then an
			// Error with that message replaces it. The empty catch keeps replies without that
			// member unchanged.
			mTaskResult = jsonObject;
			try {
				JSONObject jsonError = (JSONObject) jsonObject.get("error");
				String errormessage = jsonError.getString("message");
				Error error = new Error(errormessage);
				mTaskResult = error;
			} catch (Exception e) {
			}
			// The follow-up work is chosen by matching text anywhere in the full URL, including
			// its query string.
			if (taskOrMethodString.contains("login.do")) {
				// The header value is stored as it comes, even when the body held an error.
				String usertoken = con.getHeaderField("XPS-Usertoken");
				DataLoader.getInstance().setUsertoken(usertoken);
				if (mTaskResult instanceof JSONObject) {
					// An empty logoimg is replaced with DataLoader's other-user head URL before
					// the user info is stored. A missing logoimg stays missing.
					if (jsonObject.has("logoimg") && (jsonObject.optString("logoimg") == null 
							|| jsonObject.optString("logoimg").equalsIgnoreCase(""))) {
						jsonObject.put("logoimg", DataLoader.getInstance().getOtherUserHeadUrl());
					}
					Configs.mLastTime = format.format(new Date());
					DataLoader.getInstance().setUserInfo(jsonObject);
				}
			}else if (taskOrMethodString.contains("logout.do")) {
				Configs.mLastTime = "";
				DataLoader.getInstance().setUsertoken(null);
				DataLoader.getInstance().setUserInfo(null);
			}else if (taskOrMethodString.contains("city/list.do")) {
				if (mTaskResult instanceof JSONObject) {
					DataLoader.getInstance().setCityListJSONObject(jsonObject);
				}
			}else if (taskOrMethodString.contains("config.do")) {
				
				// A config reply triggers a second POST to the same URL only to read its headers.
				// The first non-empty XPS-Usertoken header becomes the stored token and sets
				// mLastTime.
				HttpPost req = null;
				req = new HttpPost(taskOrMethodString);
				// 创建HttpClient对象
				DefaultHttpClient client = new DefaultHttpClient();

				HttpResponse re = client.execute(req);
				Header[] headerall = re.getAllHeaders();

				for (int i = 0; i < headerall.length; i++) {
					Header h = headerall[i];
					if (h.getName().equalsIgnoreCase("XPS-Usertoken")
							&& ((h.getValue() != null) && !h.getValue()
									.equalsIgnoreCase(""))) {
						Configs.mLastTime = format.format(new Date());
						DataLoader.getInstance().setUsertoken(h.getValue());
						break;
					}
				}
				client.getConnectionManager().shutdown();
				if (mTaskResult instanceof JSONObject) {
					DataLoader.getInstance().setConfigurate(jsonObject);
				}
			}
			inputStream.close();
		} catch (Exception e) {
			String errorMessage = e.getMessage();
			if (isBlocking) {
				errorMessage = "服务器链接异常, 请重试";
			}
			Error error = new Error(errorMessage);
			mTaskResult = error;
		}finally{
			// Disconnects the last connection opened, on success or failure alike.
			con.disconnect();
		}
		return null;
	}

}
