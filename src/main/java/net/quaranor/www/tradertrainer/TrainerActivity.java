/*
 * Hosts TraderFragment in the shared fragment container and starts the Google Mobile Ads SDK. On
 * recreation the fragment manager already holds the restored fragment, so a new one is added only
 * when the frame is empty.
 */
package net.quaranor.www.tradertrainer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class TrainerActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_container);
		
		FragmentManager fragManager = getFragmentManager();
		
		Fragment fragment = fragManager.findFragmentById(R.id.fragment_framelayout);
		if (fragment == null) {
			fragment = new TraderFragment();
			fragManager.beginTransaction().add(R.id.fragment_framelayout, fragment).commit();
		}
		
		// The completion callback is empty, so nothing here waits for the ads SDK to finish
		// starting.
		MobileAds.initialize(this, new OnInitializationCompleteListener () {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				
			}
		});
	}
	
}
