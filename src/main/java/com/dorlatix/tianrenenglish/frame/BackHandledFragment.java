/*
 * Registration happens in onResume, not onAttach, so the host always points at the fragment most
 * recently brought to the front. The default onBackPressed returns false, which leaves the back
 * key to the host.
 */
package com.dorlatix.tianrenenglish.frame;

import android.support.v4.app.Fragment;

/**
 * 能处理返回键的Fragment：显示时告诉所在的Activity（BackHandledInterface），
 * 返回键先交给onBackPressed，返回true表示已处理
 */
public abstract class BackHandledFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    public boolean onBackPressed() {
        return false;
    }
}
