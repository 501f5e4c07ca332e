/*
 * Home screen with a bottom radio-button tab bar. Each check of a tab swaps the content area to a
 * newly created page fragment through BaseActivity.switchFragment, which replaces the page without
 * adding a back-stack entry.
 */
package com.dorlatix.tianrenenglish;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.learning.LearningCourseFragment;
import com.dorlatix.tianrenenglish.personal.PersonalFragment;
import com.dorlatix.tianrenenglish.scan.ScanFragment;
import com.dorlatix.tianrenenglish.teaching.TeachingFragment;

/**
 * 首页：底部四个标签 学习、教学、AR、我的
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Home is the root screen, so the title-bar back arrow is hidden.
        getBackView().setVisibility(View.GONE);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_main_tab);
        tabs.setOnCheckedChangeListener(this);
        // Only on a first start is the learning page shown here. After recreation, the fragment
        // manager restores the previous page itself.
        if (savedInstanceState == null) {
            onCheckedChanged(tabs, R.id.rb_main_learning);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_main_learning) {
            switchFragment(new LearningCourseFragment());
        } else if (checkedId == R.id.rb_main_teaching) {
            switchFragment(new TeachingFragment());
        } else if (checkedId == R.id.rb_main_scan) {
            switchFragment(new ScanFragment());
        } else {
            switchFragment(new PersonalFragment());
        }
    }
}
