/*
 * Lists downloadable teaching files for the user's grade and downloads a chosen file to external
 * storage. init creates the FinalDb and FinalHttp objects, starts the /teaching/fileList request
 * and installs an empty adapter. A non-empty response fills that adapter; an empty list or an
 * error replaces the layout's content with a centered placeholder image. Each row's button calls
 * download, whose callback writes progress into the button, posts a notification, and on success
 * records the file path in a preference keyed by the file URL and in the database. getView reads
 * that preference to show rows that are already downloaded as disabled.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Datas;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DataFragment extends BaseFragment implements View.OnTouchListener {
    private View mRootView;
    private FinalHttp finalHttp;
    private ArrayList<Datas> mDataSList;
    private FinalDb finalDb;
    /**
     * Next notification id; showNotify posts with it and then increments it, so each notice is
     * kept alongside earlier ones instead of replacing them.
     */
    private int notificationId = 1;
    private ListView mListView;
    /**
     * Handle of the most recent download; every download call overwrites it.
     */
    private HttpHandler handler;
    private ListViewAdapter mListViewAdapter;
    private RelativeLayout mRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view avoids a second init, which would otherwise repeat the request
        // and reset the adapter.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_teaching_data, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("教学资料");
        // The title bar's right image becomes the entry point to DownloadFragment while this
        // screen is shown.
        mActivity.getRightImage().setImageDrawable(getResources().getDrawable(R.mipmap.icon_vedio_download));
        mActivity.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.switchFragment(new DownloadFragment(), true);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bound to every row's download button by getView: ACTION_DOWN pulses the scale 1 → 0.92 →
        // 1 over 200 ms. Returning false leaves the click listener working.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
        }
        return false;
    }

    public void init() {
        finalDb = FinalDb.create(getActivity());
        finalHttp = new FinalHttp();
        mRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_teaching_data);
        mListView = (ListView) mRootView.findViewById(R.id.fragment_teaching_data_listview);
        // onSuccess fills mListViewAdapter, which setAdapter creates on the next line, so the
        // response must arrive after setAdapter has run.
        downloadoData();
        setAdapter();
    }


    public void setAdapter() {
        // Both lists start empty; a non-empty response later replaces mDataSList and refills the
        // adapter in place.
        mDataSList = new ArrayList<Datas>();
        mListViewAdapter = new ListViewAdapter(getActivity(), new ArrayList<Datas>());
        mListView.setAdapter(mListViewAdapter);
    }


    public void downloadoData() {
        showLDialog();
        // The request sends the logged-in user's gradeId as a parameter, and showErrByToast is
        // applied before get() sends it.
        new ApiRequest<ArrayList<Datas>>("/teaching/fileList") {
            @Override
            protected void onSuccess(ArrayList<Datas> dataSList) {
                // An empty list removes every child of mRelativeLayout, the ListView included, and
                // puts a 150×150 pixel placeholder image centered in its place; onError builds the
                // same view.
                if (!dataSList.isEmpty()) {
                    mDataSList = dataSList;
                    mListViewAdapter.clear();
                    // Clearing before addAll keeps a repeated response from appending duplicate
                    // rows.
                    mListViewAdapter.addAll(dataSList);
                    mListViewAdapter.notifyDataSetChanged();
                } else {
                    mRelativeLayout.removeAllViews();
                    showToast("暂无资料");
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.image_empty));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(params);
                    mRelativeLayout.addView(imageView);
                }
            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                super.onError(volleyError, errorType, errMsg);
                mRelativeLayout.removeAllViews();
                showToast("加载失败");
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageDrawable(getResources().getDrawable(R.mipmap.image_empty));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(params);
                mRelativeLayout.addView(imageView);
            }

            @Override
            protected void onFinish() {
                hideLDialog();
            }
        }.showErrByToast(getActivity())
                .addParam("gradeId", MainApplication.getApp().getUserInfo().getGradeId()).get();
    }


    /**
     * Posts a notification with the default sound that is dismissed when tapped; each call uses a
     * fresh id from notificationId.
     */
    public void showNotify(String tip, String title, String content) {
        NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(getActivity())
                .setSmallIcon(R.mipmap.icon_notification)
                .setTicker(tip)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .getNotification();
        mNotificationManager.notify(notificationId, notification);
        notificationId++;
    }

    public void download(final Datas dataS, boolean isResume, final TextView downloadTV) {
        // The local file name is the last '/'-separated segment of the URL, stored directly under
        // the external storage root. For ".../docs/a.pdf" the path is "<root>/a.pdf", so two URLs
        // that end in the same segment share one path.
        String[] files = dataS.getFileUrl().split("/");
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + files[files.length - 1];
        // isResume is handed to FinalHttp unchanged; the row button always passes true.
        handler = finalHttp.download(dataS.getFileUrl(), path, isResume, new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                // Progress is current / count × 100, formatted with two decimals. For example, 512
                // of 2048 bytes gives 25.00, and the button shows "25.00%".
                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal con = BigDecimal.valueOf(count);
                BigDecimal cur = BigDecimal.valueOf(current);
                double per = (cur.doubleValue()) / (con.doubleValue()) * 100;
                String progress = df.format(per);
                mLog.e("【下载进度：" + progress + "% 】");
                downloadTV.setText(progress + "%");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the button gets back its original label and stays enabled, so the row
                // can be downloaded again.
                showNotify("下载失败！", "下载失败", dataS.getTitle());
                downloadTV.setText("下载");
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                downloadTV.setText("下载中");
                mLog.e("[下载的文件地址---- " + dataS.getFileUrl() + " ]");
                super.onStart();
            }


            @Override
            public void onSuccess(File t) {
                // Success greys out and disables the button, matching how getView shows downloaded
                // rows. It then stores the absolute path both in the preference that getView
                // checks and on the Datas row saved to FinalDb.
                downloadTV.setTextColor(getResources().getColor(R.color.gray_80));
                downloadTV.setText("已下载");
                downloadTV.setEnabled(false);
                showNotify("下载完成！", "下载完成", dataS.getTitle());
                mLog.e("" + t.getAbsoluteFile().toString());
                FileUtils.savePref(dataS.getFileUrl(), t.getAbsoluteFile().toString());
                dataS.setPath(t.getAbsoluteFile().toString());
                finalDb.save(dataS);
            }
        });
    }

    /**
     * Adapter over Datas rows. The resource id 0 given to super is never inflated, because getView
     * builds every row from item_teaching_data_listview.
     */
    private class ListViewAdapter extends ArrayAdapter<Datas> {


        public ListViewAdapter(Context context, ArrayList<Datas> dataSList) {
            super(context, 0, dataSList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridViewHolder viewHolder;
            // New rows keep their two TextViews in a GridViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout
                        .item_teaching_data_listview, null);
                viewHolder = new GridViewHolder();
                viewHolder.titleTV = (TextView) convertView.findViewById(R
                        .id.tv_teaching_data_listview_title);
                viewHolder.downloadTV = (TextView) convertView.findViewById(R.id
                        .tv_teaching_data_listview_download);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            final Datas dataS = getItem(position);
            // A non-empty pref for the file URL marks the row as downloaded and disables its
            // button; any other row, a reused one included, shows the download action.
            if (!FileUtils.getPref(dataS.getFileUrl()).isEmpty()) {
                viewHolder.downloadTV.setTextColor(getResources().getColor(R.color.gray_80));
                viewHolder.downloadTV.setText("已下载");
                viewHolder.downloadTV.setEnabled(false);
            } else {
                viewHolder.downloadTV.setTextColor(getResources().getColor(R.color.theme_color));
                viewHolder.downloadTV.setText("下载");
                viewHolder.downloadTV.setEnabled(true);
            }
            viewHolder.titleTV.setText(dataS.getTitle() + "");
            // Listeners are set again on every bind, so a recycled row's button acts on the Datas
            // at this position rather than the one it showed before.
            viewHolder.downloadTV.setOnTouchListener(DataFragment.this);
            viewHolder.downloadTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click passes this row's own button, so onStart, onLoading and the final
                    // callbacks write their text into that TextView.
                    download(dataS, true, viewHolder.downloadTV);
                }
            });
            return convertView;
        }

        class GridViewHolder {
            TextView titleTV, downloadTV;
        }
    }


}
