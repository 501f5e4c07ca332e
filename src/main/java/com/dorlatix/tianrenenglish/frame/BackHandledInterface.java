package com.dorlatix.tianrenenglish.frame;

/**
 * This interface must be implemented for activities that contain a BackHandledFragment
 */
public interface BackHandledInterface {

	/**
	 * This method will be invoked by the Fragment by using getActivity() eg:
	 * ((MainActivity) getActivity()).setSelectedFragment(this);
	 */
	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);

}
