/*
 * Lazily built singleton that maps the search-result type keys service, app, activity and content
 * to their labels from string resources.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;

import com.lorrazo.NZHGD.R;

import java.util.HashMap;

/**
 * 获取相关的数据类型
 */
public class DataMap {
	static Context context;
	static DataMap dataMap;
	/**
	 * This initializer runs after super() but before the constructor body assigns DataMap.context,
	 * and it reads that static field. DataMap.context must therefore already be non-null before
	 * any instance is built.
	 */
	public HashMap<String, String> dataHashMap = new HashMap<String, String>(){
		private static final long serialVersionUID = 1L;
		{
        	put("service", context.getResources().getString(R.string.search_result_service));
        	put("app", context.getResources().getString(R.string.search_result_app));
        	put("activity", context.getResources().getString(R.string.search_result_activity));
        	put("content", context.getResources().getString(R.string.search_result_content));
        }
    };
    
	public DataMap(Context context) {
		super();
		DataMap.context = context;
	}
    
	/**
	 * The first call fixes the labels using its context; later calls return that same instance and
	 * ignore their argument.
	 */
	public static DataMap getInstance(Context context)
    {
        if ( dataMap == null )
        {
        	// field initializers run before the constructor body, so the context must be set first
        	DataMap.context = context;
        	dataMap = new DataMap( context );
        }
        return dataMap ;
    }
}
