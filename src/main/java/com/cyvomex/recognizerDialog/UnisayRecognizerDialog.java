/*
 * Wraps a Recognizer and a VadRecorder behind one dialog-style API, and most setters pass straight
 * through to one of them. Three inner listeners for engine, VAD and view events each hold a back
 * reference to this object and use its package-private recorder, recognizer, engineListener and
 * isWaiting fields. show() starts recording and reports onEngineStart, stop() tells the view to
 * wait and then stops recording, and close() ends the wait, stops the recorder and cancels
 * recognition. Each constructor assigns the static NetCheck.connectivity, so the most recently
 * built dialog sets that shared value.
 */
package com.cyvomex.recognizerDialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import com.cyvomex.log.RecordGuard;
import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.Recognizer;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.interf.RecognizerDialogInterface;
import com.cyvomex.recognizer.net.NetCheck;
import com.cyvomex.recognizer.speak.interf.OnRecognizerViewListener;
import com.cyvomex.recognizer.vad.VadListener;
import com.cyvomex.recognizer.vad.VadRecorder;

public class UnisayRecognizerDialog implements RecognizerDialogInterface {
	VadRecorder recorder = null;
	OnEngineListener engineListener = null;
	DialogHandler handler = null;
	Recognizer recognizer = null;
	
	/**
	 * Set to true when recording starts, both in show() and in DialogViewListener, and cleared in
	 * close().
	 */
	boolean isWaiting = false;
	private boolean isAutoClose = false;
	private String mtype = "";
	/**
	 * When true, show() skips starting the recorder but still reports onEngineStart.
	 */
	boolean isListViewShow = false;
	
	/**
	 * These field initializers run before any constructor body, so the listeners already exist
	 * when they are handed to Recognizer and VadRecorder.
	 */
	private OnEngineListener innerEngineListener = new DialogEngineListener(this);
	private VadListener vadListener = new DialogVadListener(this);
	private OnRecognizerViewListener viewListener = new DialogViewListener(this);
	 NewRecognizerViewListenerInterface view;
	 
	 public UnisayRecognizerDialog(Context context, String appName, OnEngineListener listener, NewRecognizerViewListenerInterface view) {
			mtype = appName;
			engineListener = listener;
			this.view = view;
			
			NetCheck.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The handler is bound to the main looper, so messages sent through it, such as the
			// one from postCancelMessage, are handled on the main thread.
			handler = new DialogHandler(this, context.getMainLooper());
			recognizer = new Recognizer(context, this.innerEngineListener, "lw");
			recorder = new VadRecorder();
			// The VAD listener is attached as soon as the recorder is created, before show() can
			// start it.
			recorder.setListener(this.vadListener);
		}
	 
	 public UnisayRecognizerDialog(Context context, String appName, OnEngineListenerPlus listener, NewRecognizerViewListenerInterface view,String app) {
		 // Delegates to the full constructor with an empty dataDir.
		 this( context,  appName,  listener,  view, app,"");
	 }
	
	 public UnisayRecognizerDialog(Context context, String appName, OnEngineListenerPlus listener, NewRecognizerViewListenerInterface view,String app,String dataDir) {
		 mtype = appName;
		 engineListener = listener;
		 this.view = view;
		 
		 NetCheck.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 handler = new DialogHandler(this, context.getMainLooper());
		 // Unlike the first constructor, this one passes the caller's app and dataDir to the
		 // Recognizer.
		 recognizer = new Recognizer(context, this.innerEngineListener, app,dataDir);
		 recorder = new VadRecorder();
		 recorder.setListener(this.vadListener);
	 }
	 
	 /**
	 * 向主线程发送取消结果的消息
	 */
	static void postCancelMessage(UnisayRecognizerDialog dialog) {
		// obtainMessage ties the message to the dialog's handler, which sendToTarget then delivers
		// it to. TYPE -2 with null CONTENT is the same code that onRecognizerViewCancel reports to
		// the engine listener.
		Message message = dialog.handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", -2);
		bundle.putString("CONTENT", null);
		message.setData(bundle);
		message.sendToTarget();
	}
	 
	 /**
	 * 关闭识别框
	 */
	public void close(){
		 // The view's wait state ends first, then the waiting flag is cleared, recording stops and
		 // the recognizer is cancelled.
		 view.onWaitEnd();
		 	isWaiting = false;
		    recorder.stop();
		    recognizer.cancel();
	 }
	 /**
	 * 获取引擎
	 */
	public Object getObject(){
	 	return recognizer.getSpx();
	 }
	 
	 public void onRecognizerViewCancel()
	 {
	    // The view listener already calls onEngineEnd and close(), so the engine listener receives
	    // onEngineEnd before the -2 result that follows.
	    this.viewListener.onRecognizerViewCancel();
	    if (this.engineListener != null) {
	      this.engineListener.onEngineResult(null, -2, null);
	    }
	  }
	 
	 public void onRecognizerViewRecord()
	 {
	   this.viewListener.onRecognizerViewRecord();
	 }
	 /**
	 * 初始化识别的AppID
	 * @param appid
	 */
	public void setAppID(String appid){
		recognizer.setSessionId(appid);
	}
	/**
	 * 设置是否检测WAV头
	 * @param check
	 */
	public void setCheckHeadSwitch(boolean check){
		recognizer.setBufferingEnabled(check);
	}
	 /**
	 * 定制参数
	 * @param customParam
	 */
	public void setCustomParam(String customParam){
	 	recognizer.setAppKey(customParam);
	}
	
	public void setDebug(Boolean debug){
		Recognizer.setDebug(debug);
	}
	/**
	 * 
	 * @param port 服务器的端口
	 */
	public void setHttpPort(Integer port){
		recognizer.setPort(port);
	}
	 /**
	 * 是否显示识别结果列表
	 * @param show
	 */
	public void setListViewShow(boolean show){
		// Showing the list sets the "char" user parameter and also switches to the English engine.
		// Hiding it only clears the parameter and leaves the engine preset unchanged.
		if(show){
			this.setMtype("char");
			setToEnglishEngine();
		}else{
			this.setMtype("");
		}
	}
	
	/**
	 * 语音停顿的值 如果为较大的值在语音中间停顿时 引擎不会截断语音   如果为较小或设置为0，则会在语音停顿时强行截断语音
	 * @param time
	 */
	public void setMaxStallTime(int time) {
		if(recognizer!=null){
			// Converts milliseconds to 20 ms steps with integer division: 700 gives 35, and
			// anything under 20 gives 0. Nothing happens when recognizer is null.
			int ntime=time/20;
			recognizer.setVadThreshold(ntime);
		}
	}
	 /**
	 * 每次发送数据的最小大小
	 * @param minPostSize
	 */
	public void setMinPostSize(Integer minPostSize){
		recognizer.setMinPostSize(minPostSize);
	}
	 /**
	 * 设置mtype参数
	 * @param mtype
	 */
	public void setMtype(String mtype) {
		recognizer.setUserParam(mtype);
	}
	/**
	 * 识别引擎的访问路径
	 * @param newpath
	 */
	public void setPath(String newpath)
	{   
		recognizer.setServletPath(newpath);
	}
	/**
	 * 设置HTTP超时时间
	 * @param readTimeout
	 */
	public void setReadTimeout(Integer readTimeout){
		recognizer.setReadTimeout(readTimeout);
	}
	/**
	 * 是否自动停止录音 传入“false”则不会自动停止录音，用户自行调用stop 在调用stop后进行语音识别
	 * @param autoStop
	 */
	public void setRecordAutoStop(boolean autoStop){
		this.recorder.setAutoStop(autoStop);
	}
	/**
	 * 设置服务器的地址
	 * @param server
	 */
	public void setServer(Object server){
		recognizer.setHost(server);
	}
	@Override
	public void setServer(String server) {
	}
	 /**
	 * 将引擎设置为中译英
	 */
	public void setToCH2ENEngine(){
		recognizer.setParams("t=s2t","i=ch","io=chen");
	}
	 /**
	 * 将识别语种引擎设置为中文
	 */
	public void setToChineseEngine(){
		recognizer.setParams("t=sr","i=ch","io=chen");
	}
	/**
	 * 设置连续语音模式，传入0为关闭
	 * @param mode
	 */
	public void setToContinuous(int mode){
		// The raw mode goes to the recognizer unchanged. For the recorder, 0 turns continuous mode
		// off and any other value, negatives included, turns it on.
		recognizer.setToContinuous(mode);
		if(mode == 0){
			recorder.setContinuous(false);
		}else{
			recorder.setContinuous(true);
		}
	}
	 /**
	 * 将引擎设置为英译中
	 */
	public void setToEN2CHEngine(){
		recognizer.setParams("t=s2t","i=en","io=ench");
	}
	 /**
	 * 将识别语种引擎设置为英文
	 */
	public void setToEnglishEngine(){
		recognizer.setParams("t=sr","i=en","io=ench");
	}
	public void setToS2N(){
		recognizer.setParams("t=s2n","i=ch","io=chen");
	}
	 /**
	 * 设置当前用户信息
	 * @param userName
	 * @param type
	 * @param recongnizeId
	 */
	public void setUserInfo(String userName,int type,int recongnizeId){
		recognizer.setUserInfo(userName);
	}
	/**
	 * 语音检测参数
	 * @param index
	 * @param value
	 */
	public void setVADParam(int index, int value) {
		recorder.setParam(index, value);
	}
	  /**
	 * 显示识别框
	 */
	public void show(){
			// Recording starts only when the list view is hidden and RecordGuard is not blocking.
			// onEngineStart is reported in every case, even when nothing records.
			if (!isListViewShow)
			{
				if (!RecordGuard.isBlocked()) {
					isWaiting = true;
					this.recorder.start();
				} 
			}
			if (this.engineListener != null) {
				this.engineListener.onEngineStart();
			}
	}

	  /**
	 * 停止录音并进行识别
	 */
	public void stop(){
		// The view enters its waiting state before the recorder stops, so it is already waiting
		// when recording ends.
		view.onWaitBegin();
	    this.recorder.stop();
	}
}
