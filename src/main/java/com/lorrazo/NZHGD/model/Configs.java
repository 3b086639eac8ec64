package com.lorrazo.NZHGD.model;

/**
 * App-wide constants plus mutable static flags shared between screens; the mutable values return
 * to these defaults whenever the process restarts.
 */
public class Configs {
    public static final String APP_URL = "";
    public static final String APP_ID = "YOUR_APP_ID";
    
    public static final String LOGIN_STATUS_CHANGED = "LOGIN_STATUS_CHANGED";
    
    public static final String ServerUrl = System.getProperty("nzhgd.server", "http://server.example/nzhgd2/mobile/");
    
    /**
     * The speech service of the voice search. The system property nzhgd.zd.host, read by
     * ZDActivity, names other hosts; nzhgd.zd.port, read once when Configs loads, another port.
     */
    public static final String mZDHost = "s2s11.simutalk.com";
    public static final int mZDPort = Integer.getInteger("nzhgd.zd.port", 80).intValue();
    
    /**
     * Static ints, so both are 0 until assigned.
     */
    public static int screen_width;
    public static int screen_height;
    
    
    public static final int TimeOut = 30;               //服务限制时间
    
    public static boolean isAddServices = false;        //是否更改服务
    public static boolean isMsg = false;
    public static boolean isLoginTemp = false;              //记录用户是否登录
    public static boolean isGpsTaken = false;               //定位城市只在首次加载时取一次
    /**
     * DataLoader.setUserInfo copies this value into the user info under the key "update".
     */
    public static String mLastTime="";                  //我的服务最后更新时间
    
    public static final int commentPageCount = 20;
    
    public static final int requestCode_search = 11000;
    
    public static final String mTTSPEED = "1.0";
    
    public static boolean isGD = true;
}
