/*
 * Lists the services of one class, using the id and classname extras from the Intent that started
 * the screen. Each refresh sends ServicesList with that classid, and the result fills mChildJSArr
 * for ChildAdapter. An add from a cell starts FavoritesAdd; its completion sets
 * Configs.isAddServices and reloads the same list. A row tap opens the service's web page.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.ContentAdapter;
import com.lorrazo.NZHGD.layout.ListView.XListView;
import com.lorrazo.NZHGD.layout.ServicesAddFirstCell;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesClassChildActivity extends BaseActivity implements TaskListener {
    private XListView mXListView;
    private ChildAdapter mChildAdapter;
    /**
     * Stays null until the first load; ChildAdapter counts null as zero rows.
     */
    private JSONArray mChildJSArr;
    private OnAddListenerChild mOnAddListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.services_classchild_layout);
        // 设置背影
        mainLayout.setBackgroundResource(R.drawable.page_bg);

        mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
        mTextViewBack.setTextColor(Color.argb(0xff, 0xfe, 0xff, 0xfb));
        mTextViewTitle.setTextColor(Color.argb(0xff, 0xfe, 0xff, 0xfb));
        // The classname extra becomes the title; if the extra is absent, getStringExtra returns
        // null.
        mTextViewTitle.setText(getIntent().getStringExtra("classname"));
        initOnAddListener();
        initListView();
        mXListView.startRefresh();
    }

    private void initListView() {
        // 实例化
        mXListView = (XListView) findViewById(R.id.service_classchild_xlistview);
        mXListView.setBackgroundColor(Color.TRANSPARENT);
        mXListView.setVerticalScrollBarEnabled(false);
        mXListView.setCacheColorHint(Color.TRANSPARENT);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The id extra is read again on every refresh and after every add, so both
                // requests use the class the screen was opened with.
                params.put("classid", getIntent().getStringExtra("id"));
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesList, params,
                        ServicesClassChildActivity.this);
            }

            @Override
            public void onLoadMore() {

            }

        });

        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of mChildJSArr indexes, so position 1 opens element 0.
                JSONObject obj = mChildJSArr.optJSONObject(position - 1);
                Intent intent = new Intent(ServicesClassChildActivity.this, WebViewServicesActivity.class);
                intent.putExtra("title", obj.optString("servicename"));
                intent.putExtra("url", obj.optString("weburl"));
                startActivity(intent);
            }
        });
        mXListView.setPullLoadEnable(false);

        // The adapter is created and attached once; a later call would only notify it.
        if (mChildAdapter == null) {
            mChildAdapter = new ChildAdapter();
            mXListView.setAdapter(mChildAdapter);
        } else {
            mChildAdapter.notifyDataSetChanged();
        }
    }

    public void initOnAddListener() {
        mOnAddListener = new OnAddListenerChild() {

            @Override
            public void onAdd(String dataType, String dataId) {
                // With no connection only a toast is shown: no dialog and no request.
                if (!Utils.isInternetAvaiable(ServicesClassChildActivity.this)) {
                    Toast.makeText(ServicesClassChildActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
                } else {
                    // DIALOG_NORMAL is removed when the list reload that follows the add arrives.
                    showDialog(DIALOG_NORMAL);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("datatype", dataType);
                    params.put("dataid", dataId);
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params,
                            ServicesClassChildActivity.this);
                }

            }
        };
    }

    @Override
    public void taskStarted(TaskType type) {

    }

    @Override
    public void taskFinished(TaskType type, Object result) {


        // Every finished task ends the list's refresh state first.
        mXListView.stopRefresh();

        // Only the list result removes DIALOG_NORMAL, whether it carries an Error, a JSONObject or
        // nothing. An Error only shows a toast and leaves the current rows in place.
        if (type == TaskType.TaskOrMethod_ServicesList) {
            removeDialog(DIALOG_NORMAL);
            if (result != null) {
                if (result instanceof Error) {
                    Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    if (obj != null) {
                        // A missing services key yields null, which ChildAdapter counts as zero
                        // rows.
                        mChildJSArr = obj.optJSONArray("services");
                        mChildAdapter.notifyDataSetChanged();
                    }

                }


            }
        } else if (type == TaskType.TaskOrMethod_FavoritesAdd) {
            // Any finished favorites add, Error results included, sets the flag and reloads
            // without a toast. The reload's result then removes the dialog.
            Configs.isAddServices = true;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("classid", getIntent().getStringExtra("id"));
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesList, params, this);
        }

    }

    @Override
    public void taskIsCanceled(TaskType type) {

    }

    @Override
    protected void onReceive(String brodecast) {
        super.onReceive(brodecast);
        // A login change reloads the list. The true-then-false toggle leaves it stacked from the
        // top while making the second call a real change.
        if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {

            if (null != mXListView) {
                if (!mXListView.isStackFromBottom()) {
                    mXListView.setStackFromBottom(true);
                }
                mXListView.setStackFromBottom(false);
                mXListView.startRefresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XPStat.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XPStat.onResume(this);
    }

    class ChildAdapter extends ContentAdapter {

        @Override
        public int getCount() {
            // Returns zero for a null or empty array, otherwise its length.
            return (null == mChildJSArr || mChildJSArr.length() == 0 ? 0 : mChildJSArr.length());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            JSONObject obj = mChildJSArr.optJSONObject(position);
            ServicesAddFirstCell mServicesAddFirstCell = null;
            if (null == convertView) {
                mServicesAddFirstCell = new ServicesAddFirstCell(ServicesClassChildActivity.this);
            } else {
                mServicesAddFirstCell = (ServicesAddFirstCell) convertView;
            }
            // Here the listener goes in the third slot as an OnAddListenerChild, with null in the
            // second; the last argument is 1.
            mServicesAddFirstCell.setData(obj, null, mOnAddListener, 1);
            return mServicesAddFirstCell;
        }

    }

    /**
     * Same shape as ServicesAddActivity.OnAddListener; a cell receives it through setData's third
     * argument.
     */
    public interface OnAddListenerChild {
        void onAdd(String dataType, String dataId);
    }
}
