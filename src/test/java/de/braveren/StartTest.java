/*
 * Checks the start path and every screen's lifecycle: the first test starts over empty feeds, and
 * the second records each activity pause through an application-wide callback while opening every
 * listed screen in turn, so the recorded names must match the screens in order.
 */
package de.braveren;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.braveren.gui.*;
import de.braveren.shoppinglist.ShoppingListHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest
{
	@Test
	public void startOpensMainWithEmptyShoppingList()
	{
		ActMain main = startApp().get();
		// With nothing fed, main opens with the counter at "0".
		assertEquals("0", ((TextView) main.findViewById(R.id.header_shoppingcart_counter)).getText().toString());
	}

	@Test
	public void everyScreenPassesItsPauseOnToTheFramework() throws Exception
	{
		List<String> paused = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			// Only pauses are recorded; the other callbacks do nothing.
			public void onActivityPaused(Activity a)
			{
				paused.add(a.getClass().getSimpleName());
			}

			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		stores(store(1001, false, true, "Markt Altona", "22765", "Hamburg", "Hauptstr. 1", "53.55", "9.93"));
		prospects("edeka", "prospekt_edeka_1");
		favourite(1001);
		startApp().pause();
		ShoppingListHelper.getInstance(RuntimeEnvironment.getApplication()).addText("Mehl");
		// One intent carries the extras the screens read: a store number, a web URL and a zip
		// prefix, matching the fed store 1001.
		Intent extras = new Intent().putExtra("storeKdnr", 1001).putExtra("weburl", "http://markt1001.example/").putExtra("zip", "22");
		List<Class<? extends Activity>> screens = List.of(ActCategory.class, ActFavStoreWebView.class, ActFavStoreWebViewProspect.class,
				ActImpressum.class, ActInfo.class, ActMehr.class, ActPicture.class, ActProspectGallery.class, ActStoreDetails.class,
				ActStoreListSortedAlphabetic.class, ActStoreListSortedDistance.class, ActStoreListSortedZip.class, ActStores.class,
				ActStoresFirstInfo.class);
		// startApp().pause() leaves ActStart and ActMain recorded first.
		List<String> expected = new ArrayList<String>(List.of("ActStart", "ActMain"));
		for (Class<? extends Activity> screen : screens)
		{
			// Each screen is set up and paused before the next opens; a screen whose pause does
			// not reach the framework is missing from the list and fails the comparison.
			Robolectric.buildActivity(screen, extras).setup().pause();
			expected.add(screen.getSimpleName());
		}
		assertEquals(expected, paused);
	}
}
