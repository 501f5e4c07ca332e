/*
 * Generic host activity for the app's pages. onCreate installs a custom title bar. On a first
 * start it then instantiates the fragment class named in the intent and passes all intent extras
 * to it as arguments. Pages change through switchFragment, which resets the right side of the
 * title bar and replaces the content container; goBack pops the back stack or finishes the
 * activity. The back key goes first to the fragment last registered through setSelectedFragment.
 */
package com.dorlatix.tianrenenglish.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.utils.LogUtil;

/**
 * 承载页面的Activity：显示extra "fragment_name" 指定的Fragment，其余extra作为它的参数；
 * 标题栏上有返回、标题、左右切换按钮、右侧图片和文字。
 */
public class BaseActivity extends AppCompatActivity implements BackHandledInterface {

    /**
     * Intent extra key that holds a fully qualified Fragment class name, for example
     * LoginFragment.class.getName().
     */
    public static final String FRAGMENT_NAME = "fragment_name";

    protected LogUtil mLog = new LogUtil(getClass().getSimpleName());
    protected TextView mTitleView;

    private RelativeLayout mActionbarLayout;
    private View mBackView;
    private View mActionbarRadio;
    private RadioButton mLeftBtn;
    private RadioButton mRightBtn;
    private ImageView mRightImage;
    private TextView mRightText;
    /**
     * Last fragment that registered itself on resume. It stays null until one does, and while it
     * is null the back key always goes to goBack.
     */
    private BackHandledFragment mSelectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        ActionBar actionBar = getSupportActionBar();
        // The default title is turned off and the inflated layout fills the bar, so title text
        // comes only from mTitleView.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        mActionbarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.actionbar_base, null);
        actionBar.setCustomView(mActionbarLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitleView = (TextView) mActionbarLayout.findViewById(R.id.tv_actionbar_title);
        mBackView = mActionbarLayout.findViewById(R.id.iv_actionbar_back);
        mActionbarRadio = mActionbarLayout.findViewById(R.id.rg_actionbar_radio);
        mLeftBtn = (RadioButton) mActionbarLayout.findViewById(R.id.rb_actionbar_left);
        mRightBtn = (RadioButton) mActionbarLayout.findViewById(R.id.rb_actionbar_right);
        mRightImage = (ImageView) mActionbarLayout.findViewById(R.id.iv_actionbar_right);
        mRightText = (TextView) mActionbarLayout.findViewById(R.id.tv_actionbar_right);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        String fragmentName = getIntent().getStringExtra(FRAGMENT_NAME);
        // Skipped when restoring, because the fragment manager recreates the last fragment itself.
        // Without this check, a fresh instance would replace the restored one.
        if (fragmentName != null && savedInstanceState == null) {
            // The whole extras bundle, including the fragment_name entry, becomes the fragment's
            // arguments.
            switchFragment(Fragment.instantiate(this, fragmentName, getIntent().getExtras()), false);
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void switchFragment(Fragment fragment) {
        switchFragment(fragment, false);
    }

    /**
     * @param addToBackStack 是否可以返回到当前页面
     */
    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        // Done before the replace, so items set by the outgoing page never show on the incoming
        // one.
        clearActionbarRight();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_base_content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Lets a switch happen even after state has been saved, at the cost that the change can be
        // lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    /** 返回上一页，没有上一页时关闭 */
    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Cleared here too, because popping restores the previous page without going through
            // switchFragment.
            clearActionbarRight();
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** 清除标题栏右侧图片和文字及其点击，下一个页面只显示它自己设置的 */
    private void clearActionbarRight() {
        mRightImage.setImageDrawable(null);
        mRightImage.setOnClickListener(null);
        mRightText.setText(null);
        mRightText.setOnClickListener(null);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        mSelectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true consumes the key; otherwise the same logic as the title-bar
        // back arrow runs.
        if (mSelectedFragment == null || !mSelectedFragment.onBackPressed()) {
            goBack();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 状态栏高度 */
    public int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name. It returns -1 when the
        // dimension is not found, so a negative result means unknown.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : -1;
    }

    public RelativeLayout getActionbarLayout() {
        return mActionbarLayout;
    }

    public View getBackView() {
        return mBackView;
    }

    public View getActionbarRadio() {
        return mActionbarRadio;
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public RadioButton getmLeftBtn() {
        return mLeftBtn;
    }

    public RadioButton getmRightBtn() {
        return mRightBtn;
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    public void setOnRightImageClick(View.OnClickListener listener) {
        mRightImage.setOnClickListener(listener);
    }

    public TextView getRightText() {
        return mRightText;
    }
}
