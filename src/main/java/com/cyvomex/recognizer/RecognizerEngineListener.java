/*
 * Receives callbacks from the current recognition engine on behalf of a Recognizer, updating its
 * fields and forwarding to the user's listener. A result of type -3 makes it replace the engine
 * with a new one aimed at the next host in HttpGetQtEv.hostList, restarted on the same sendBuffer.
 * Any other result moves the host that answered to the front of that list and resets retryIndex.
 * The list is a static field, so the reordering is shared rather than per Recognizer.
 */
package com.cyvomex.recognizer;

import com.cyvomex.recognizer.net.HttpGetQtEv;
import com.cyvomex.recognizer.net.NetEngineFactory;

import java.util.List;

final class RecognizerEngineListener implements OnEngineListener {
  final Recognizer recognizer;

  RecognizerEngineListener(Recognizer recognizer) {
    this.recognizer = recognizer;
  }

  public final void onEngineEnd() {
    this.recognizer.currentEngine = this.recognizer.recognizerEngine;
    // The user callback runs before processing is cleared, so isProcessing() still returns true
    // inside it.
    this.recognizer.engineListener.onEngineEnd();
    this.recognizer.processing = false;
  }

  public final void onEngineResult(List list, int type, String text) {
    this.recognizer.currentEngine = this.recognizer.recognizerEngine;
    // retryIndex rises on every result before the type is checked, so it ends one past the host
    // that produced the result, with the first attempt counted as index 0. Example with hosts [A,
    // B, C]: A fails with -3, retryIndex becomes 1 and B is tried. B answers, retryIndex becomes
    // 2, and B is removed at index 1 and reinserted at 0, giving [B, A, C].
    this.recognizer.retryIndex++;
    
    //错误码为-3时，切换到下一个地址重试
    if (type == -3){
    	 // 如果剩下有可重试的地址，切换到下一个
	     if (this.recognizer.retryIndex < HttpGetQtEv.hostList.size()) {
			   String host = (String) HttpGetQtEv.hostList.get(this.recognizer.retryIndex);
			       
			   this.recognizer.recognizerEngine.stop();
			   this.recognizer.recognizerEngine.release();
			   this.recognizer.recognizerEngine = null;
			   // The new engine reuses the same sendBuffer, which is not reset here, along with
			   // the stored servlet path, port, session id, app key, params, user info and listener.
			   this.recognizer.recognizerEngine = NetEngineFactory.create(this.recognizer.context);
			   this.recognizer.recognizerEngine.setHost(host);
			   this.recognizer.recognizerEngine.setServletPath(this.recognizer.servletPath);
			   this.recognizer.recognizerEngine.setPort(this.recognizer.port.intValue());
			   this.recognizer.recognizerEngine.setSessionId(this.recognizer.sessionId);
			   this.recognizer.recognizerEngine.setAppKey(this.recognizer.appKey);
			   this.recognizer.recognizerEngine.setParams(this.recognizer.serviceType, this.recognizer.inputLang,
						this.recognizer.ioType, this.recognizer.continuousParam, this.recognizer.scParam);
				   this.recognizer.recognizerEngine.setUserParam(this.recognizer.userInfo);
			   this.recognizer.recognizerEngine.setListener(this.recognizer.internalListener);
					   
			   // start gets true here, where open() passes false. If it fails, processing,
			   // startPending and active keep their earlier values.
			   if (this.recognizer.recognizerEngine.start(this.recognizer.sendBuffer, true)) {
					   	this.recognizer.processing = true;
					  	this.recognizer.startPending = true;
					  	this.recognizer.active = true;
					    }
	    	}else{
	      		// No hosts remain, so the -3 result reaches the user listener. retryIndex is left
	      		// as it is until open() resets it.
	      		this.recognizer.engineListener.onEngineResult(list, type, text);
	    	}
    }else{
    	 // 把本次使用的地址移到最前
	     if ((this.recognizer.retryIndex <= HttpGetQtEv.hostList.size()) && (this.recognizer.retryIndex != 0)) {
	       String last = (String) HttpGetQtEv.hostList.remove(this.recognizer.retryIndex - 1);
	       HttpGetQtEv.hostList.add(0, last);
	      }
	    	
	    this.recognizer.retryIndex = 0;
	    this.recognizer.engineListener.onEngineResult(list, type, text);
    }
  }

  public final void onEngineStart() {
    this.recognizer.currentEngine = this.recognizer.recognizerEngine;
    this.recognizer.engineListener.onEngineStart();
    this.recognizer.processing = true;
  }

}
