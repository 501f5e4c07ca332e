/*
 * Lists downloads saved in FinalDb. All Video rows come first, then all Datas rows, merged into
 * one Object list. DownloadAdapter labels each entry with its type, title and path. A tap on a
 * Video opens MediaPlayerFragment; taps on Datas do nothing. The list is rebuilt every time the
 * view is created.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Datas;
import com.dorlatix.tianrenenglish.entity.Video;
import com.dorlatix.tianrenenglish.frame.BaseFragment;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载：VideoFragment、DataFragment下载完存进FinalDb的视频和资料；点视频用MediaPlayerFragment播放本地文件
 */
public class DownloadFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private List<Object> mDownloadList = new ArrayList<>(); // 先视频后资料

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_download, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.lv_download);
        mListView.setEmptyView(mRootView.findViewById(R.id.tv_download_empty));
        FinalDb finalDb = FinalDb.create(getActivity());
        // The list is a field that outlives the view, so clearing it keeps a recreated view from
        // showing every row twice.
        mDownloadList.clear();
        mDownloadList.addAll(finalDb.findAll(Video.class));
        mDownloadList.addAll(finalDb.findAll(Datas.class));
        mListView.setAdapter(new DownloadAdapter(getActivity(), mDownloadList));
        mListView.setOnItemClickListener(this);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的下载");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so position indexes mDownloadList directly.
        Object item = mDownloadList.get(position);
        if (item instanceof Video) {
            // VideoFragment存的imageUrl就是本地文件路径
            mActivity.switchFragment(MediaPlayerFragment.newInstance((Video) item), true);
        }
    }

    private class DownloadAdapter extends ArrayAdapter<Object> {

        public DownloadAdapter(Context context, List<Object> objects) {
            // Resource id 0 is never inflated because getView is overridden and builds every row
            // itself.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated only when none is recycled; a recycled row brings its ViewHolder
            // in the tag, which skips the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_download_listview, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_download_title);
                viewHolder.pathTV = (TextView) convertView.findViewById(R.id.tv_download_path);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Object item = getItem(position);
            if (item instanceof Video) {
                viewHolder.titleTV.setText("[视频] " + ((Video) item).getTitle());
                viewHolder.pathTV.setText(((Video) item).getImageUrl());
            } else {
                // Anything that is not a Video is treated as Datas, which holds because only those
                // two types are loaded.
                viewHolder.titleTV.setText("[资料] " + ((Datas) item).getTitle());
                viewHolder.pathTV.setText(((Datas) item).getPath());
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleTV, pathTV;
        }
    }
}
