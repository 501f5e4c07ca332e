/*
 * Shows the user's avatar and nickname above a fixed seven-entry menu. Each entry opens a fragment
 * inside BaseActivity by passing its class name as the "fragment_name" extra. On first inflation,
 * initView builds the list and loadData registers a receiver for "login_success", starting a login
 * when checkLogin() is false. The login callback and the receiver both update the static mUserInfo
 * and call refreshView, which onResume also calls. The receiver is unregistered in both
 * onDestroyView and onDestroy, and the null check in unregisterReceiver makes the second call do
 * nothing.
 */
package com.dorlatix.tianrenenglish.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.ui.ScrollListView;
import com.dorlatix.tianrenenglish.teaching.DownloadFragment;

import java.util.ArrayList;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;

    //成员变量
    // 显示头像和昵称
    private SimpleDraweeView mAvatarView;
    private TextView mNicknameView;

    // 列表数据
    private ScrollListView mListView;
    private ListAdapter mListAdapter;

    /**
     * The field is static, so its value is shared by every instance of this fragment and outlives
     * any one of them; refreshView overwrites it from MainApplication each time it runs.
     */
    private static UserInfo mUserInfo;

    // 登录广播
    private LoginBroadcastReceiver loginBR;


    /**
     * 创建视图
     * 1.初始化mRootView
     * 2.id的获取
     * 3.loadData()(userInfo)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view means initView and loadData run only on the first inflation. The
        // receiver, dropped in onDestroyView, is registered again for a cached view.
        if (mRootView != null) {
            loginBR = new LoginBroadcastReceiver();
            getActivity().registerReceiver(loginBR, new IntentFilter("login_success"));
        } else {
            mRootView = inflater.inflate(R.layout.fragment_personal, container, false);
            initView(mRootView);
            loadData();
        }
        return mRootView;
    }

    /**
     * 头部显示
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setTitle("我的");
    }


    /**
     * resume的时候刷新视图
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up user info that changed while this fragment was not in
        // the foreground.
        refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }


    /**
     * 对id进行初始化
     * 给部分item绑定点击事件
     */
    private void initView(View rootView) {

        //头像
        mAvatarView = (SimpleDraweeView) rootView.findViewById(R.id.iv_personal_avatar);
        // Tapping the header row goes to onClick, which opens the profile only when
        // checkLogin(true) returns true.
        rootView.findViewById(R.id.item_personal_top).setOnClickListener(this);

        //昵称
        mNicknameView = (TextView) rootView.findViewById(R.id.tv_personal_nick_name);

        //list列表
        mListView = (ScrollListView) rootView.findViewById(R.id.lv_fragment_personal);
        // The adapter starts empty, and loadItemData fills it right after it is attached.
        mListAdapter = new ListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);

        //item数据，存入Arraylist
        loadItemData();


        //给每个item绑定点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The positions match the order of the add calls in loadItemData, so reordering or
                // inserting items there means changing these cases too. Positions 0 to 3 need a
                // login and show a toast otherwise, while 4 to 6 open directly.
                switch (position) {
                    //错题本
                    case 0:
                        if (!checkLogin(true)) {
                            showToast("请先登录");
                        }else {
                            Intent quesSetIntent = new Intent(getActivity(), BaseActivity.class);
                            quesSetIntent.putExtra("fragment_name", ErrorBookFragment.class.getName());
                            startActivity(quesSetIntent);
                         }
                        break;
                    //收藏夹
                     case 1:
                         if (!checkLogin(true)) {
                         showToast("请先登录");
                         }else {
                         Intent collectIntent = new Intent(getActivity(), BaseActivity.class);
                         collectIntent.putExtra("fragment_name", CollectFragment.class.getName());
                         startActivity(collectIntent);
                         }
                        break;

                    case 2:
                        if (!checkLogin(true)) {
                            showToast("请先登录");
                        } else {
                            Intent changeGradeIntent = new Intent(getActivity(), BaseActivity.class);
                            changeGradeIntent.putExtra("fragment_name", ChangeGradeFragment.class.getName());
                            startActivity(changeGradeIntent);
                        }
                        break;
                        case 3:
                            if (!checkLogin(true)) {
                                showToast("请先登录");
                            }else {
                                Intent downloadIntent = new Intent(getActivity(), BaseActivity.class);
                                downloadIntent.putExtra("fragment_name", DownloadFragment.class.getName());
                                startActivity(downloadIntent);
                            }

                            break;
                        //关于我们
                        case 4:
                            Intent aboutUsIntent = new Intent(getActivity(), BaseActivity.class);
                            aboutUsIntent.putExtra("fragment_name", AboutUsFragment.class.getName());
                            startActivity(aboutUsIntent);

                            break;
                        //意见反馈
                        case 5:
                            Intent opinionIntent = new Intent(getActivity(), BaseActivity.class);
                            opinionIntent.putExtra("fragment_name", OpinionFragment.class.getName());
                            startActivity(opinionIntent);
                            break;
                        //设置
                        case 6:
                            Intent settingIntent = new Intent(getActivity(), BaseActivity.class);
                            settingIntent.putExtra("fragment_name", SettingFragment.class.getName());
                            startActivity(settingIntent);
                            break;

                        // Positions outside 0 to 6 cannot come from the seven-item list and are
                        // ignored.
                        default:
                            break;

                    }

            }
        });
    }
    // ----------------------更改头像昵称等信息-------------------------------
    /**
     * 用户头像昵称等信息视图刷新
     */
    private void refreshView() {
        // The current user is taken from MainApplication on every call, so a null result switches
        // the header to the logged-out state even if mUserInfo held a user before.
        mUserInfo = MainApplication.getApp().getUserInfo();

        //已经登陆
        if (mUserInfo != null) {
            MainApplication.getApp().getLoginCookie();

            //修改头像，昵称
            if (mUserInfo.getAvatar()!= null){
                mAvatarView.setImageURI(Uri.parse(mUserInfo.getAvatar()));       // 顺便获取头像
            }
            mNicknameView.setText(mUserInfo.getNickname());

        } else {
            MainApplication.getApp().getLoginCookie();

            //没有登陆，显示默认头像
            mAvatarView.setImageURI(Uri.parse("res:// /2130903125"));
            mNicknameView.setText(getResources().getString(R.string.personal_string_5));

        }
    }

    // ----------------------更改数组对象ListView绑定-------------------------------

    /**
     * 1.创建arraylist
     * 2.加载数据成arraylist形式
     * 3.清空适配器，添加完后notifyDataSetChanged()
     */
    private void loadItemData() {
        // Each entry pairs a title with a mipmap icon, and the index of each add call is the
        // position handled in the item click switch.
        ArrayList<ListViewItem> listViewItems = new ArrayList<>();

        listViewItems.add(new ListViewItem("错题本", R.mipmap.icon_personal_1));
        listViewItems.add(new ListViewItem("收藏夹", R.mipmap.icon_personal_collection));
        listViewItems.add(new ListViewItem("更改教学计划", R.mipmap.icon_personal_2));
        listViewItems.add(new ListViewItem("我的下载", R.mipmap.icon_personal_5));
        listViewItems.add(new ListViewItem("关于本应用", R.mipmap.icon_personal_3));
        listViewItems.add(new ListViewItem("意见反馈", R.mipmap.icon_personal_opinion));
        listViewItems.add(new ListViewItem("设置", R.mipmap.icon_personal_4));

        // Clearing first means a second call replaces the seven entries instead of appending
        // duplicates.
        mListAdapter.clear();
        mListAdapter.addAll(listViewItems);
        mListAdapter.notifyDataSetChanged();
    }
    //----------------------四个内部类-------------------------------------------

    //list里item类型(title,iconID)
    class ListViewItem {
        /**
         * Holds one menu row: the title text and the icon resource id that ListAdapter.getView
         * reads.
         */
        private String title;
        private int iconId;

        public ListViewItem() {
        }

        public ListViewItem(String title, int iconId) {
            this.title = title;
            this.iconId = iconId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        @Override
        public String toString() {
            return "ListViewItem{" +
                    "title='" + title + '\'' +
                    ", iconId=" + iconId +
                    '}';
        }
    }


    //lIST适配器,
    private class ListAdapter extends ArrayAdapter<ListViewItem> {

        public ListAdapter(Context context) {
            // The 0 layout resource is never used, because getView below inflates
            // item_personal_setting itself instead of calling the superclass version.
            super(context, 0);
        }

        //new ViewHolder 初始化后，再用viewholder加载数据，数据就可以绑定在convertView上
        //Lv的getView是用来指定ListView每一个item的样式
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            if (convertView == null) {
                // Only new rows inflate and look up their views; recycled rows arrive with the
                // holder already stored in their tag.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_personal_setting, null);
                viewHolder = new ViewHolder();
                //用findviewbyId来初始化需要的部件
                viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_item_personal_icon);
                viewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_item_personal_title);
                //调用setTag()存入对象(attch一个不常变化的对象，下次直接get，不需要再次new)（viewholder）
                convertView.setTag(viewHolder);

            } else {
                //利用之前存入convertView的getTag获取viewholder对象
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //根据position获得具体的listItem，刷新界面
            ListViewItem listViewItem = getItem(position);
            // The icon is resolved through the fragment's Resources from the id stored in the
            // item, so every recycled row is fully rebound with both its icon and its title.
            viewHolder.mIcon.setImageDrawable(getResources().getDrawable(listViewItem.getIconId()));
            viewHolder.mTitleTV.setText(listViewItem.getTitle());
            return convertView;
        }

        /**
         * viewholder调用，listview用findviewbyId实例化部件（iamgeview+textview）;
         */
        class ViewHolder {
            ImageView mIcon;
            TextView mTitleTV;
        }

    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.item_personal_top:
                // If checkLogin(true) returns false, nothing further happens here.
                if (checkLogin(true)) {
                    Intent profileIntent = new Intent(getActivity(), BaseActivity.class);
                    profileIntent.putExtra("fragment_name", ProfileFragment.class.getName());
                    startActivity(profileIntent);
                }
                break;
        }
    }

    /**
     * 获取用户信息
     * 启动loginbroadscastreceiver广播，
     * intentfilter登录成功后更改
     */
    public void loadData() {
        // Each call stores a new receiver in loginBR, and unregisterReceiver later removes it
        // through the same field.
        loginBR = new LoginBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        getActivity().registerReceiver(loginBR, intentFilter);

        // When not logged in, a login is started and its success callback stores the returned user
        // and redraws the header without waiting for onResume.
        if (!checkLogin()) {
            LoginFragment.login(new LoginFragment.LoginCallbackImpl() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    super.onSuccess(userInfo);
                    mLog.d("--running--");
                    mUserInfo = userInfo;
                    refreshView();
                }
            });
        } else {
            // 已经登陆过了，直接使用当前用户数据，不再重新获取
            mUserInfo = MainApplication.getApp().getUserInfo();
        }
    }

    private void unregisterReceiver() {
        // The null check and the reset of the field let both onDestroyView and onDestroy call
        // this, with only the first call actually unregistering.
        if (loginBR != null) {
            getActivity().unregisterReceiver(loginBR);
            loginBR = null;
        }
    }

    // ----------------------内部类-------------------------------------------

    /**
     * 登陆成功刷新mUserinfo值
     *
     * @see {@link BroadcastReceiver}
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is read from the intent's extras; on a "login_success" action the user is
            // reread from MainApplication and the header is redrawn.
            if (intent.getAction().equals("login_success")) {
                mLog.d("login change");
                mUserInfo = MainApplication.getApp().getUserInfo();
                refreshView();
            }
        }
    }


}
