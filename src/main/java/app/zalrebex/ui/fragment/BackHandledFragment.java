package app.zalrebex.ui.fragment;

import android.support.v4.app.Fragment;

import app.zalrebex.util.BackHandledInterface;

/**
 * A fragment that gets the first chance at Back: when it starts, it tells its activity that it
 * is the selected fragment.
 */
public abstract class BackHandledFragment extends Fragment {

	/** Returns true when the fragment has consumed Back. */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		((BackHandledInterface) getActivity()).setSelectedFragment(this);
	}
}
