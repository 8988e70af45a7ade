/*
 * Hosts OverlaySettingsFragment in the shared fragment container. A new fragment is added only
 * when the frame is empty, since on recreation the fragment manager restores the retained one.
 */
package net.quaranor.www.tradertrainer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class SettingsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_container);
		
		FragmentManager fragManager = getFragmentManager();
		
		Fragment fragment = fragManager.findFragmentById(R.id.fragment_framelayout);
		if (fragment == null) {
			fragment = new OverlaySettingsFragment();
			fragManager.beginTransaction().add(R.id.fragment_framelayout, fragment).commit();
		}
	}
	
}
