package test.testapi;

import android.widget.CompoundButton;

import com.lorrazo.NZHGD.GD.R;

/**
 * One listener serves both checkboxes and dispatches on view id. The continuous box maps to mode 1
 * or 0, and the translate box chooses translation or recognition.
 */
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final ApiTestActivity activity;

	CheckChangeListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton buttonview,
			boolean ischeck) {
		if (buttonview.getId() == R.id.launch_product_query) {
			if (ischeck) {
				this.activity.dialog.setToContinuous(1);
			} else {
				this.activity.dialog.setToContinuous(0);
			}
		} else if (buttonview.getId() == com.lorrazo.NZHGD.R.id.gridview) {
			this.activity.translateChecked = ischeck;
			activity.updateEngine(this.activity.translateChecked);
		}
	}
}
