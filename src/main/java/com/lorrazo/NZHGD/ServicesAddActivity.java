/*
 * Shows three tabs of services (list, ranking, classes) on one XListView and swaps adapters as
 * mCurrentType changes. Each pull-to-refresh picks a DataLoader task from mCurrentType.
 * taskFinished stores the returned JSONArray in the matching field and notifies that tab's
 * adapter. Cells report add taps through mOnAddListener, which starts a favorites add; when that
 * add finishes, Configs.isAddServices is set and the selected tab's list is requested again.
 * Tapping a row opens the service's web page, or ServicesClassChildActivity for a row on the class
 * tab.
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
import com.lorrazo.NZHGD.layout.ServicesAddThirdCell;
import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesAddActivity extends BaseActivity implements TaskListener {
    private XListView mXListView;
    /**
     * Selected tab, 1 to 3. It decides which task a refresh starts, which adapter is shown and how
     * a row click is read. It starts at 1, so the first refresh loads the ServicesList task.
     */
    private int mCurrentType = 1;
    private FisrtAdapter mFisrtAdapter;
    private SecondAdapter mSecondAdapter;
    /**
     * Data for tabs 1, 2 and 3. Each finished load replaces the array whole. Each stays null until
     * its first load, and the adapters count null as zero rows.
     */
    private JSONArray firstJSArr;
    private JSONArray secondJSArr;
    private JSONArray thirdJSArr;
    /**
     * Built in initOnAddListener and passed to every cell bound by the first two adapters.
     */
    private OnAddListener mOnAddListener;
    private ThirdAdapter mThirdAdapter;

    /**
     * Styles the title bar, builds the add listener and the list, and then starts the list refresh
     * that loads tab 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_add_layout);
        // 设置背影
        mainLayout.setBackgroundResource(R.drawable.page_bg);
        mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
        mTextViewBack.setTextColor(Color.argb(0xff, 0xfe, 0xff, 0xfb));
        mTextViewTitle.setTextColor(Color.argb(0xff, 0xfe, 0xff, 0xfb));
        mTextViewTitle.setText(getResources().getString(R.string.services_add_title));

        // The listener is built before the list, so every cell the adapters bind receives a
        // non-null mOnAddListener.
        initOnAddListener();
        initListView();
        mXListView.startRefresh();
    }

    private void initListView() {
        // 实例化
        mXListView = (XListView) findViewById(R.id.service_add_xlistview);
        mXListView.setBackgroundColor(Color.TRANSPARENT);
        mXListView.setVerticalScrollBarEnabled(false);
        mXListView.setCacheColorHint(Color.TRANSPARENT);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // Tab 1 sends ServicesList with an empty classid and recom set to y. Tabs 2 and 3
                // send their tasks with no parameters. Any other mCurrentType value starts no
                // task, so nothing would reach taskFinished to stop the refresh.
                if (mCurrentType == 1) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("classid", "");
                    params.put("recom", "y");
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesList, params,
                            ServicesAddActivity.this);

                } else if (mCurrentType == 2) {
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesRanking, null,
                            ServicesAddActivity.this);
                } else if (mCurrentType == 3) {
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesClass, null,
                            ServicesAddActivity.this);
                }

            }

            @Override
            public void onLoadMore() {

            }

        });

        // Only tab 1's adapter is attached here, because it is the tab shown at start. The other
        // two adapters are created on their tab's first click.
        if (mFisrtAdapter == null) {
            mFisrtAdapter = new FisrtAdapter();
            mXListView.setAdapter(mFisrtAdapter);
        } else {
            mFisrtAdapter.notifyDataSetChanged();
        }
        // Load-more is turned off, which matches the empty onLoadMore.
        mXListView.setPullLoadEnable(false);

        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Row positions run one ahead of the array indexes, so position 1 reads
                        // element 0 of the selected tab's array. On tab 3 the id and classname
                        // extras become the child screen's classid and title.
                        if (mCurrentType == 3) {

                            JSONObject obj = thirdJSArr.optJSONObject(position - 1);
                            Intent intent = new Intent(ServicesAddActivity.this, ServicesClassChildActivity.class);
                            intent.putExtra("id", obj.optString("id"));
                            intent.putExtra("classname", obj.optString("classname"));
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent(ServicesAddActivity.this, WebViewServicesActivity.class);
                            if (mCurrentType == 1) {
                                JSONObject obj = firstJSArr.optJSONObject(position - 1);
                                intent.putExtra("title", obj.optString("servicename"));
                                intent.putExtra("url", obj.optString("weburl"));
                            } else {
                                // Ranking items nest the service inside a service object, so the
                                // title and url are read from obj.service rather than from obj.
                                JSONObject obj = secondJSArr.optJSONObject(position - 1);
                                intent.putExtra("title", obj.optJSONObject("service").optString("servicename"));
                                intent.putExtra("url", obj.optJSONObject("service").optString("weburl"));
                            }
                            startActivity(intent);
                        }
                    }
                }

        );
    }

    /**
     * Highlights the tapped view and clears the other two tab backgrounds. It then shows the first
     * list as already cached, without reloading it.
     */
    public void fisrtOnClick(View v) {
        mCurrentType = 1;
        v.setBackgroundResource(R.drawable.itemcheck_left_bg);
        findViewById(R.id.servicesadd_second_textview).setBackgroundResource(0);
        findViewById(R.id.servicesadd_third_textview).setBackgroundResource(0);
        mXListView.setAdapter(mFisrtAdapter);
    }

    public void secondOnClick(View v) {
        mCurrentType = 2;
        v.setBackgroundResource(R.drawable.itemcheck_center_bg);
        findViewById(R.id.servicesadd_first_textview).setBackgroundResource(0);
        findViewById(R.id.servicesadd_third_textview).setBackgroundResource(0);
        // Only the first visit to this tab creates its adapter and refreshes; later visits show
        // whatever secondJSArr already holds. mCurrentType is set to 2 before startRefresh, so
        // onRefresh picks the ranking task.
        if (mSecondAdapter == null) {
            mSecondAdapter = new SecondAdapter();
            mXListView.setAdapter(mSecondAdapter);
            mXListView.startRefresh();
        } else {
            mXListView.setAdapter(mSecondAdapter);
        }
    }

    public void thirdOnClick(View v) {// class根据类别
        mCurrentType = 3;
        v.setBackgroundResource(R.drawable.itemcheck_right_bg);
        findViewById(R.id.servicesadd_first_textview).setBackgroundResource(0);
        findViewById(R.id.servicesadd_second_textview).setBackgroundResource(0);
        // Same lazy pattern as tab 2: the first visit creates the adapter and loads ServicesClass,
        // and later visits reuse thirdJSArr.
        if (mThirdAdapter == null) {
            mThirdAdapter = new ThirdAdapter();
            mXListView.setAdapter(mThirdAdapter);
            mXListView.startRefresh();
        } else {
            mXListView.setAdapter(mThirdAdapter);
        }
    }

    public void initOnAddListener() {
        mOnAddListener = new OnAddListener() {

            @Override
            public void onAdd(String dataType, String dataId) {
                // With no connection the add is dropped after a toast: no dialog is shown and no
                // request is sent.
                if (!Utils.isInternetAvaiable(ServicesAddActivity.this)) {
                    Toast.makeText(ServicesAddActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
                    return;
                }
                // DIALOG_NORMAL stays up until a list reload triggered by this add is handled in
                // taskFinished.
                showDialog(DIALOG_NORMAL);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("datatype", dataType);
                params.put("dataid", dataId);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params,
                        ServicesAddActivity.this);
            }
        };
    }

    @Override
    public void taskStarted(TaskType type) {

    }

    @Override
    public void taskFinished(TaskType type, Object result) {

        // Every finished task ends the list's refresh state first, including favorites adds.
        mXListView.stopRefresh();

        if (result != null) {
            // An Error closes the add's dialog and returns here, so a failed favorites add neither
            // sets Configs.isAddServices nor reloads.
            if (result instanceof Error) {
                removeDialog(DIALOG_NORMAL);
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            // A result that is not a JSONObject leaves obj null, so no list is replaced. A
            // FavoritesAdd result that is a JSONObject matches none of the branches below and only
            // reaches the reload step.
            JSONObject obj = null;
            if (result instanceof JSONObject) {
                obj = (JSONObject) result;
            }
            if (obj != null) {
                if (type == TaskType.TaskOrMethod_ServicesList) {

                    removeDialog(DIALOG_NORMAL);
                    // If the key is missing, optJSONArray returns null, which the adapter counts
                    // as zero rows.
                    firstJSArr = obj.optJSONArray("services");
                    mFisrtAdapter.notifyDataSetChanged();

                } else if (type == TaskType.TaskOrMethod_ServicesRanking) {
                    removeDialog(DIALOG_NORMAL);
                    secondJSArr = obj.optJSONArray("rankings");
                    mSecondAdapter.notifyDataSetChanged();
                } else if (type == TaskType.TaskOrMethod_ServicesClass) {
                    thirdJSArr = obj.optJSONArray("sclass");

                    mThirdAdapter.notifyDataSetChanged();
                }

            }

        }
        // Runs for any favorites add that did not return an Error, including a null result.
        // Example: with tab 2 selected, the add's completion starts ServicesRanking, and that
        // result removes the dialog and replaces secondJSArr.
        if (type == TaskType.TaskOrMethod_FavoritesAdd) {
            Configs.isAddServices = true;
            if (mCurrentType == 1) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("classid", "");
                params.put("recom", "y");
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesList, params, this);

            } else if (mCurrentType == 2) {
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesRanking, null, this);
            } else if (mCurrentType == 3) {
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesClass, null, this);
            }

        }

    }

    @Override
    public void taskIsCanceled(TaskType type) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onReceive(String brodecast) {
        super.onReceive(brodecast);

        // A login status change reloads the selected tab. Setting stack-from-bottom to true and
        // then to false leaves the list stacked from the top while making the second call a real
        // change of the value.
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

    class FisrtAdapter extends ContentAdapter {

        @Override
        public int getCount() {
            // Returns zero for a null or empty array, otherwise its length; the list only asks
            // getView for positions below this count.
            return (null == firstJSArr || firstJSArr.length() == 0 ? 0 : firstJSArr.length());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // convertView is a view this list recycled, so it is cast back to the cell type this
            // adapter creates. The first and second adapters both use ServicesAddFirstCell.
            JSONObject obj = firstJSArr.optJSONObject(position);
            ServicesAddFirstCell mServicesAddFirstCell = null;
            if (null == convertView) {
                mServicesAddFirstCell = new ServicesAddFirstCell(ServicesAddActivity.this);
            } else {
                mServicesAddFirstCell = (ServicesAddFirstCell) convertView;
            }
            // Passes mOnAddListener in the second slot and null in the third. The last argument is
            // 1 here and 2 in SecondAdapter.
            mServicesAddFirstCell.setData(obj, mOnAddListener, null, 1);
            return mServicesAddFirstCell;
        }

    }

    /**
     * A cell calls onAdd with a type and an id; both go unchanged into the FavoritesAdd request as
     * datatype and dataid.
     */
    public interface OnAddListener {
        void onAdd(String dataType, String dataId);
    }

    class SecondAdapter extends ContentAdapter {

        @Override
        public int getCount() {
            // Same null-or-empty rule as the first adapter, applied to secondJSArr.
            return (null == secondJSArr || secondJSArr.length() == 0 ? 0 : secondJSArr.length());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            JSONObject obj = secondJSArr.optJSONObject(position);
            ServicesAddFirstCell mServicesAddFirstCell = null;
            if (null == convertView) {
                mServicesAddFirstCell = new ServicesAddFirstCell(ServicesAddActivity.this);
            } else {
                mServicesAddFirstCell = (ServicesAddFirstCell) convertView;
            }
            mServicesAddFirstCell.setData(obj, mOnAddListener, null, 2);
            return mServicesAddFirstCell;
        }

    }

    class ThirdAdapter extends ContentAdapter {

        @Override
        public int getCount() {
            return (null == thirdJSArr || thirdJSArr.length() == 0 ? 0 : thirdJSArr.length());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            JSONObject obj = thirdJSArr.optJSONObject(position);
            ServicesAddThirdCell mServicesAddThirdCell = null;
            if (null == convertView) {
                mServicesAddThirdCell = new ServicesAddThirdCell(ServicesAddActivity.this);
            } else {
                mServicesAddThirdCell = (ServicesAddThirdCell) convertView;
            }
            // Class cells get only their JSON item and no add listener, so class rows can only be
            // opened.
            mServicesAddThirdCell.setData(obj);
            return mServicesAddThirdCell;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // XPStat is told of each pause of this screen, matching the resume reported in onResume.
        XPStat.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XPStat.onResume(this);
    }
}
