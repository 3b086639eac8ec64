/*
 * Base for splash screens. onCreate shows the startup layout, finds the background image and
 * loading indicator, fills Config.dataTypeMap with six localized labels, and creates an
 * AsyncDataLoader without starting it. When a subclass executes the loader, the indicator is shown
 * on the UI thread and doLoading then runs on a background thread. The loader never calls
 * finishLoading, so subclasses hide the indicator themselves.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrazo.NZHGD.layout.Config;

public class StartupBaseActivity extends Activity implements StartupInterface {

	protected ImageView bgView;
	protected RelativeLayout progressBar = null;

	/**
	 * Created in onCreate, so subclasses must call super.onCreate before executing it.
	 */
	protected AsyncDataLoader dataLoader = null;
	protected boolean isLeadPic = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_up_layout);

		bgView = (ImageView) findViewById(R.id.start_up_bg_view);
		progressBar = (RelativeLayout) findViewById(R.id.start_up_loading);
		bgView.setBackgroundResource(R.drawable.start_up_bg);
		// The keys are fixed type names, so each launch overwrites the same six entries with the
		// current resource strings.
		Config.dataTypeMap.put("service", this.getResources().getString(R.string.data_type_service));
		Config.dataTypeMap.put("app", this.getResources().getString(R.string.data_type_app));
		Config.dataTypeMap.put("activity", this.getResources().getString(R.string.data_type_activity));
		Config.dataTypeMap.put("content", this.getResources().getString(R.string.data_type_content));
		Config.dataTypeMap.put("groups", this.getResources().getString(R.string.data_type_groups));
		Config.dataTypeMap.put("unit", this.getResources().getString(R.string.data_type_unit));
		
		dataLoader = new AsyncDataLoader();
	}

	@Override
	public void beginLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void doLoading() {
	}

	@Override
	public void finishLoading() {
		progressBar.setVisibility(View.GONE);
	}


	protected class AsyncDataLoader extends AsyncTask<Void, Integer, Long> {
		@Override
		protected Long doInBackground(Void... params) {
			// Runs off the UI thread, so overrides must not touch views directly.
			doLoading();
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, showing the loading indicator.
			beginLoading();
			super.onPreExecute();
		}

	}

}
