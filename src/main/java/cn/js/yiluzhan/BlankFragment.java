/*
 * Fragment that shows one TextView, built in code rather than inflated, holding the first string
 * given to newInstance.
 */
package cn.js.yiluzhan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BlankFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";

	/**
	 * The string is kept in the argument bundle, so it survives the fragment being recreated by
	 * the system.
	 */
	public static BlankFragment newInstance(String param1, String param2) {
		BlankFragment fragment = new BlankFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		// Expects the fragment to come from newInstance: without arguments getArguments() is null
		// and this call throws.
		textView.setText(getArguments().getString(ARG_PARAM1));
		return textView;
	}
}
