/*
 * Shows a start screen while a background thread fetches deals and creates the store, category,
 * prospect and weekly ad helpers, then opens ActMain. Two flags shared by that thread and the
 * lifecycle callbacks decide who starts ActMain: the thread itself if the screen is still in
 * front, or onResume once the user returns after leaving during loading. After loading, the next
 * onResume finishes this activity.
 */
package de.braveren.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.braveren.R;
import de.braveren.deals.CategoryHelper;
import de.braveren.deals.DealHelper;
import de.braveren.prospects.ProspectHelper;
import de.braveren.reporting.Report;
import de.braveren.stores.StoreHelper;
import de.braveren.weeklyad.WeeklyAdHelper;

public class ActStart extends Activity
{
	/**
	 * Set by the loader thread once all helpers exist, then read and reset by the lifecycle
	 * callbacks.
	 */
	boolean bAppInitialized = false;
	boolean bWasPausedBeforeLoadingComplete = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Left while loading, and the loading has finished meanwhile: ActMain opens now.
        if (bWasPausedBeforeLoadingComplete && bAppInitialized)
            startActivity(new Intent(getApplicationContext(), ActMain.class));
        bWasPausedBeforeLoadingComplete = false;
        // After loading, the next resume, for example on return from ActMain, clears the flag and
        // finishes this screen.
        if (bAppInitialized)
        {
            bAppInitialized = false;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);
        if (bWasPausedBeforeLoadingComplete && bAppInitialized)
            startActivity(new Intent(getApplicationContext(), ActMain.class));
        else
            new Thread(new RunnableAppInit()).start();
    }

    /**
     * Deals are fetched first and the other helpers created next; only after all of them is the
     * flag set and ActMain started.
     */
    private class RunnableAppInit implements Runnable
    {
        public void run()
        {
            DealHelper.getInstance(getApplicationContext()).tryToGetNewDeals();
            StoreHelper.getInstance(getApplicationContext());
            CategoryHelper.getInstance(getApplicationContext());
            ProspectHelper.getInstance(getApplicationContext());
            WeeklyAdHelper.getInstance(getApplicationContext());
            bAppInitialized = true;
            startMainActivity();
        }
    }

    private void startMainActivity()
    {
        // Runs on the loader thread; if the user has left, onResume starts ActMain instead.
        if (!bWasPausedBeforeLoadingComplete)
            startActivity(new Intent(getApplicationContext(), ActMain.class));
    }
    
	@Override
	protected void onStart() {
		Report.startTime();
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		Report.stopTime();
		// Left before the loading is done: ActMain waits for the return to this screen.
		if (!bAppInitialized)
			bWasPausedBeforeLoadingComplete = true;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Report.sendReport(getApplicationContext());
		super.onDestroy();
	}
}
