/*
 * Shows the teaching videos for the user's grade in a two-column grid and lets each one be
 * downloaded to external storage. init builds the views and FinalHttp client, then setAdapter
 * starts the "/teaching/voiceList" request and fills the adapter from its success callback, or
 * replaces the layout with an empty-state image. Each cell sizes its thumbnail from the stored
 * screen width, opens a popup with the video's content and time on tap, and starts a download from
 * its button. A finished download records the local path in preferences under the video URL, which
 * the grid reads to mark the video as downloaded, saves the video to FinalDb and posts a
 * notification.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Video;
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

public class VideoFragment extends BaseFragment implements View.OnTouchListener{
	
	private View mRootView;
	/**
	 * Replaced by the list from each non-empty load; the cell tap handlers index into it by
	 * adapter position, so it must hold the same items as the adapter.
	 */
	private ArrayList<Video> mVideoList;
	private GridViewAdapter mGridViewAdapter;
	private GridView mGridView;
	private RelativeLayout mRelativeLayout;
	private FinalDb finalDb;
	private PopupWindow popupWindow;
	/**
	 * Display width in pixels, read once in init; it sizes the grid thumbnails and the popup
	 * width.
	 */
	private int windowsWidth = 0;
	
	private FinalHttp finalHttp;
	/**
	 * Handle of the latest download only; each call to download overwrites it.
	 */
	private HttpHandler handler;

	/**
	 * Raised after every notify, so each notification gets a new id and does not replace an
	 * earlier one.
	 */
	private int notificationId = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached root means init and the list request run only once per fragment
		// instance, even when the view is requested again.
		if (mRootView != null) {
			return mRootView;
		} else {
			mRootView = inflater.inflate(R.layout.fragment_teaching_video, container, false);
			init();
			return mRootView;
		}
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity.setTitle("教学视频");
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
		// Only a press animates: the view shrinks to 92% and returns to full size within 200 ms.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
            ObjectAnimator.ofPropertyValuesHolder(v,pvhX,pvhY).setDuration(200).start();
			break;
		}
		}
		// Returning false leaves the event unconsumed, so the click listeners on the same
		// thumbnail and download views still fire.
		return false;
	}
	
	
	public void init(){
	    finalDb = FinalDb.create(getActivity());
	    mRelativeLayout =(RelativeLayout) mRootView.findViewById(R.id.rl_teaching_video);
		windowsWidth = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		mGridView = (GridView) mRootView.findViewById(R.id.fragment_teaching_gridview);
		mGridView.setOnItemClickListener(new MyOnItemClickListener());
		finalHttp = new FinalHttp();
		setAdapter();
	}
	
	public void setAdapter(){
		mVideoList = new ArrayList<>();
		loadVideoData();
		// The adapter starts empty; the request's success callback clears and refills it, and it
		// relies on this field being assigned here.
		mGridViewAdapter = new GridViewAdapter(getActivity(), new ArrayList<Video>());
		mGridView.setAdapter(mGridViewAdapter);
	}
	
	public void loadVideoData(){
		showLDialog();

		new ApiRequest<ArrayList<Video>>("/teaching/voiceList"){

			@Override
			protected void onSuccess(ArrayList<Video> videoLists) {
				// A non-empty result becomes both mVideoList and the adapter contents, keeping the
				// two lists aligned by position.
				if(!videoLists.isEmpty()){
					mVideoList = videoLists;
					mGridViewAdapter.clear();
					mGridViewAdapter.addAll(videoLists);
					mGridViewAdapter.notifyDataSetChanged();
				}else{
					// Removing all children also removes the grid, so the area shows only a 150 by
					// 150 pixel placeholder centered in the layout.
					mRelativeLayout.removeAllViews();
					showToast("暂无视频");
					ImageView imageView = new ImageView(getActivity());
			        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.image_empty));
			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
				    params.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(params);
					mRelativeLayout.addView(imageView);
				}
			}

			@Override
			protected void onError(VolleyError volleyError, ApiRequest.ErrorType errorType, String errMsg) {
				super.onError(volleyError, errorType, errMsg);

				// A failed load replaces the grid with the same centered placeholder as an empty
				// result, after the base class handles the error.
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
				// Hides the loading dialog shown at the start of loadVideoData, whichever callback
				// ran.
				hideLDialog();
			}
		}
				.showErrByToast(getActivity())
				.addParam("gradeId", MainApplication.getApp().getUserInfo().getGradeId())
				.get();
	}

	private class GridViewAdapter extends ArrayAdapter<Video> {
		public GridViewAdapter(Context context, ArrayList<Video> videoList) {
			super(context, 0, videoList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their looked-up child views in the tag, so findViewById runs
			// only when a cell is first inflated.
			GridViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.teaching_vedio_gridview, null);
				viewHolder = new GridViewHolder();
				viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_teaching_vedio_progress);
				viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_teaching_vedio_gridview_image);
				viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_teaching_vedio_gridview_title);
				viewHolder.downloadTV = (TextView) convertView.findViewById(R.id.tv_teaching_vedio_gridview_download);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_teaching_vedio_gridview_progress);
				viewHolder.progressTV = (TextView) convertView.findViewById(R.id.tv_teaching_vedio_gridview_progress);
				convertView.setTag(viewHolder);
			   }else {
			    viewHolder = (GridViewHolder) convertView.getTag();
			   }
			
			final Video video = getItem(position);
			ViewGroup.LayoutParams para;  
			para = viewHolder.image.getLayoutParams();  
			// Two columns share the width less 30 pixels, at a 3:2 ratio with integer division: a
			// width of 720 gives (720 - 30) / 2 = 345 and a height of 345 / 3 * 2 = 230.
			para.width = (windowsWidth - 30)/2;  
			para.height = para.width/3*2; 
			
			viewHolder.image.setLayoutParams(para);
			viewHolder.image.setOnTouchListener(VideoFragment.this);
			viewHolder.image.setImageURI(Uri.parse(video.getImageUrl()));
			
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured when the cell was bound picks the item from
					// mVideoList; the popup is rebuilt on every tap and dropped below the action
					// bar.
					initmPopupWindow(mVideoList.get(position).getContent(),mVideoList.get(position).getCreateTime());
					popupWindow.showAsDropDown(mActivity.getActionbarLayout());   
				}
			});
			
			
			// A non-empty saved path for this video URL means it was downloaded before. The key is
			// the one written in onSuccess of download(). A reused cell of another video shows the
			// download action again.
			if(!FileUtils.getPref(video.getVideoUrl()).isEmpty()){
				viewHolder.downloadTV.setText("已下载");
				viewHolder.downloadTV.setEnabled(false);
			}else{
				viewHolder.downloadTV.setText("下载");
				viewHolder.downloadTV.setEnabled(true);
			}
			viewHolder.titleTV.setText("" + video.getTitle());
			viewHolder.downloadTV.setOnTouchListener(VideoFragment.this);
			final GridViewHolder holder = viewHolder;
			viewHolder.downloadTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The progress row is shown before the request starts and is hidden again by
					// the download's success or failure callback.
					holder.linearLayout.setVisibility(View.VISIBLE);
					download(video,true,holder.progressBar,holder.progressTV,holder.linearLayout,holder.downloadTV);
				}
			});
				
			return convertView;
		}
		
		class GridViewHolder{
			SimpleDraweeView image;
			TextView titleTV,progressTV;
			TextView downloadTV; //下载按钮名称
			LinearLayout linearLayout ;//进度条控件
			ProgressBar progressBar;
		}
	}
	
	public void download(final Video video, boolean autoResume,
			final ProgressBar progressBar, final TextView progressTV,
			final LinearLayout linearLayout, final TextView downloadTV) {
		
		String[] files = video.getVideoUrl().split("/");
		String path = Environment.getExternalStorageDirectory().getPath()+"/" + files[files.length-1];
		// The callbacks update the views of the cell that was tapped, captured when the click
		// listener was set.
		handler = finalHttp.download(video.getVideoUrl(), path, false, new AjaxCallBack<File>() {

			@Override
			public void onLoading(long count, long current) {					
				// 计算百分比
				DecimalFormat df = new DecimalFormat("0.00");
				BigDecimal con = BigDecimal.valueOf(count);
				BigDecimal cur = BigDecimal.valueOf(current);
				// The byte counts become a percentage: 500000 of 2000000 bytes gives 25.0, shown
				// as "25.00%".
				double percent = (cur.doubleValue() / con.doubleValue()) * 100;
				//换算保留两位小数
				String progress = df.format(percent);
				mLog.e("【下载进度：" + progress + "% 】");
				progressTV.setText(progress + "%");
				// The cast truncates, so 25.67 percent moves the bar to 25.
				progressBar.setProgress((int)percent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// 下载出错
				showNotify("下载失败！", "下载失败", video.getTitle());
				// On failure the label goes back to "下载" and the progress row is hidden, so the
				// button can start the download again.
				downloadTV.setText("下载");
				linearLayout.setVisibility(View.INVISIBLE);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				downloadTV.setText("下载中");
				mLog.e("[下载的视频地址---- " +video.getVideoUrl() +" ]");
				super.onStart();
			}
			
			@Override
			public void onSuccess(File saveFile) {
				//下载完成
				linearLayout.setVisibility(View.INVISIBLE);
				downloadTV.setText("已下载");
				showNotify("下载完成！", "下载完成", video.getTitle());
				mLog.e("" + saveFile.getAbsoluteFile().toString());
				// The preference value is the absolute path of the saved file, stored under the
				// video URL as its key.
				FileUtils.savePref(video.getVideoUrl(), saveFile.getAbsoluteFile().toString());
				// The stored record carries the local file path as its image URL; the listed item
				// gets its thumbnail URL back.
				String imageUrl = video.getImageUrl();
				video.setImageUrl(saveFile.getAbsoluteFile().toString());
				finalDb.save(video);
				video.setImageUrl(imageUrl);
			}
		});
	}
	
	public class MyOnItemClickListener implements AdapterView.OnItemClickListener{//GridView 点击事件监听器
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}
	
	public void showNotify(String tip,String title,String content){
        NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);        
        // The sound default plays on each notification, and auto-cancel removes it when the user
        // taps it.
        Notification notification = new Notification.Builder(getActivity())
        .setSmallIcon(R.mipmap.icon_notification)
        .setTicker(tip)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(title)
        .setContentText(content)
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_SOUND)     							//设置默认的声音
        .getNotification(); 
        mNotificationManager.notify(notificationId, notification);
        notificationId++;
	}
	
	public void initmPopupWindow(String content,String time) {//创建popwindow并填充
        View customView =  mActivity.getLayoutInflater().inflate(R.layout.teaching_popwindow_content,null,false);     
        // 创建PopupWindow实例,
        popupWindow = new PopupWindow(customView,windowsWidth,ViewGroup.LayoutParams.WRAP_CONTENT);    
        // 调整动画
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // 设置PopupWindow外部不可点击
        popupWindow.setOutsideTouchable(false);
        // A focusable popup takes key input, so the back key can close it.
        popupWindow.setFocusable(true);
        // Any touch on the popup content closes it; the false return leaves the touch unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//触摸弹窗内容时关闭弹窗
                if (popupWindow != null && popupWindow.isShowing()) {  
                	popupWindow.dismiss();  
                	// Clearing the field makes later touches on this content do nothing; the next
                	// thumbnail tap builds a new popup.
                	popupWindow = null;
                	return false;  
                }  
                return false;
			}
		});
        TextView contentTV = (TextView) customView.findViewById(R.id.tv_teaching_dialog_content);
        TextView timeTV = (TextView) customView.findViewById(R.id.tv_teaching_dialog_time);
        contentTV.setText(content);
        timeTV.setText(time);
    }
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
