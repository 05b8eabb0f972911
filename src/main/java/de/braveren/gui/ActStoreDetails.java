/*
 * Shows one store: its name, address, phone and opening hours, and either a live map with a marker
 * or a static image when there is no network. The store comes from StoreHelper by the "storeKdnr"
 * extra. Header and detail buttons dial the store, open its flyer, offer to make it the favorite
 * store, or hand a directions link to a maps app. The dialogs use the shared `thisAct` reference
 * and the `store`, `storeHelper` and `lastKnownLocation` values captured in onCreate. Report
 * timing starts in onStart and stops in onPause.
 */
package de.braveren.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import de.braveren.R;
import de.braveren.reporting.Report;
import de.braveren.stores.ItemizedOverlayMapEdeka;
import de.braveren.stores.Store;
import de.braveren.stores.StoreHelper;

import java.util.List;

public class ActStoreDetails extends MapActivity
{
	/**
	 * Holds the activity itself, because inside the anonymous listeners `this` is the listener,
	 * and AlertDialog.Builder needs the activity as its context.
	 */
	private ActStoreDetails thisAct;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.thisAct = this;
		// getIntExtra returns 0 when the extra is missing, so the lookup below then runs with 0.
		int storeKdnr = getIntent().getIntExtra("storeKdnr", 0);
		
		final StoreHelper storeHelper = StoreHelper.getInstance(getApplicationContext());
		final Store store = storeHelper.getStoreByKdnr(storeKdnr);
		LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		// Only the cached fix of the "network" provider is read. No updates are requested here, so
		// the fix can be old or absent. With no cached fix there is no start point, and the
		// directions link leaves it empty, so the maps app starts from the device's own position.
		final Location lastKnownLocation = locationManager.getLastKnownLocation("network");
		
		setContentView(R.layout.act_store_detail);
		
		RelativeLayout rlHeaderTitle = (RelativeLayout) findViewById(R.id.header_layout_title);
		// Width 0 with weight 65 lets the title share the header row by weight. The list screens
		// use 100 here, and on this screen the navigate icon beside it is made visible.
		rlHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 65));
		ImageView ivMap = (ImageView) findViewById(R.id.map_imagebutton_navigate);
		ivMap.setVisibility(View.VISIBLE);		
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.header_title_map);
		RelativeLayout rlShoppingcart = (RelativeLayout) findViewById(R.id.header_layout_shoppingcart);
		rlShoppingcart.setVisibility(View.GONE);
		TextView tvName = (TextView)findViewById(R.id.markets_name);
		TextView tvAdress = (TextView) findViewById(R.id.markets_adress);
		TextView tvOeffnungszeiten = (TextView)findViewById(R.id.markets_oeffnungszeiten);
		tvName.setText(store.getName());
		// Address, a blank line, then the phone number, all in one text view.
		tvAdress.setText(store.getAdressString() + "\n\n" + store.getTel());
		tvOeffnungszeiten.setText(store.getOeffnungszeitenString());
		
		// The notice icon shows only while no favorite store is set. The "Ja" handler of the
		// favorite dialog hides it again.
		if(storeHelper.getFavStore() == null)
		{
			final ImageView ivNotice = (ImageView) findViewById(R.id.act_store_detail_iv_notice);
			ivNotice.setVisibility(View.VISIBLE);
		}
		
		final ImageView btnTelefon = (ImageView)findViewById(R.id.act_store_detail_iv_telefon);
		btnTelefon.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in. It does
				// not place the call.
				String tel = "tel:" + store.getTel();
				Intent i = new Intent(Intent.ACTION_DIAL,Uri.parse(tel));
				
				startActivity(i);
			}
		});
		
		final ImageView btnHandzettel = (ImageView)findViewById(R.id.act_store_detail_iv_handzettel);
		// With an empty product URL the flyer button is GONE. Its listener is still attached, but
		// a gone view cannot be tapped.
		if(store.getProductUrl().equalsIgnoreCase(""))
			btnHandzettel.setVisibility(View.GONE);
		btnHandzettel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(getApplicationContext(), ActFavStoreWebViewProspect.class);
				i.putExtra("weburl", store.getProductUrl());
				
				startActivity(i);
			}
		});
		
		MapView mv = (MapView) findViewById(R.id.mapview);
		ImageView iv = (ImageView) findViewById(R.id.iv_markets);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// The map needs a connected network. Otherwise the static image iv_markets takes its place
		// and no map setup below runs.
		if(connectivityManager.getActiveNetworkInfo()==null || !connectivityManager.getActiveNetworkInfo().isAvailable() || !connectivityManager.getActiveNetworkInfo().isConnected())
		{
			mv.setVisibility(View.GONE);
	        iv.setVisibility(View.VISIBLE);
		}
		else
		{
			mv.setVisibility(View.VISIBLE);
	        iv.setVisibility(View.GONE);
	        
	        MapController mc = mv.getController();
	        // Zoom level 16, then a smooth pan to the store's point.
	        mc.setZoom(16);
	        mc.animateTo(store.getPoint());
	        
	        List<Overlay> mapOverlays = mv.getOverlays();
	        Drawable drawable = this.getResources().getDrawable(R.drawable.map_overlay_edeka);
	        // One marker with empty title and snippet, drawn at the store's point and added to the
	        // map's overlay list.
	        ItemizedOverlayMapEdeka itemizedoverlay = new ItemizedOverlayMapEdeka(drawable);
	        OverlayItem overlayitem = new OverlayItem(store.getPoint(), "", "");

	        itemizedoverlay.addOverlay(overlayitem);
	        mapOverlays.add(itemizedoverlay);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			// Height is 0.625 of the screen width. For example, a 480 px wide screen gives a map
			// of 480 × 300 px.
			int height = (int) (displaymetrics.widthPixels * 0.625f);
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams( new ViewGroup.LayoutParams(width, height) );

			mv.setLayoutParams(p);
		}

		
		// Only exceptions thrown while finding the buttons and attaching listeners are caught here
		// and logged under "ActMap". Code in the click handlers runs later, outside this try.
		try
		{
	        ImageView ivHeimatmarkt = (ImageView) findViewById(R.id.map_imagebutton_heimatmarkt);
	        ImageView ivNavigate = (ImageView) findViewById(R.id.map_imagebutton_navigate);
	        
			ivHeimatmarkt.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					// setCancelable(false) means the back key cannot close the dialog, so it ends
					// only through "Ja" or "Nein".
					AlertDialog.Builder builder = new AlertDialog.Builder(thisAct);
					builder.setTitle("Heimatmarkt")
					       .setMessage(R.string.act_map_dialog_favorite_store_question)
					       .setCancelable(false)
					       .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id)
					           {
					        	   // Stores the favorite in the shared StoreHelper. ActStores
					        	   // reads it back with getFavStore in its onResume.
					        	   storeHelper.setFavStore(store);
					        	   
					        	   // The question dialog is closed before the confirmation dialog
					        	   // below is built and shown.
					        	   dialog.cancel();
					        	   
					        	   // Dialog Bestätigung
					        	   AlertDialog.Builder builder = new AlertDialog.Builder(thisAct);
								   builder.setTitle("Heimatmarkt")
								          .setMessage(store.getName() + " ist nun Ihr Heimatmarkt")
								          .setCancelable(false)
								          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								              public void onClick(DialogInterface dialog, int id) {
								                   dialog.cancel();
								              }
								           });
								   AlertDialog alert = builder.create();
								   alert.show();
								   
								   // Notice Icon ausblenden
								   ImageView ivNotice = (ImageView)findViewById(R.id.act_store_detail_iv_notice);
								   ivNotice.setVisibility(View.GONE);
					           }
					           });
					       builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			// Directions always start from the fix read in onCreate, not from a later one.
			ivNavigate.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(thisAct);
					builder.setTitle("Google Maps")
					       .setMessage(R.string.act_map_dialog_navigate)
					       .setCancelable(false)
					       .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id)
					           {
					        	   String url = "http://maps.google.com/maps?";
									// The start is given as latitude,longitude of the device fix, if
									// there is one. The destination is the store.
									url=url+   "saddr="+(lastKnownLocation == null ? "" : lastKnownLocation.getLatitude()+","+lastKnownLocation.getLongitude())
      								+    "&daddr=";
									// The point holds microdegrees, so dividing by 1,000,000 gives
									// degrees. For example, 52520000 becomes 52.52. Float division
									// keeps about seven significant digits.
									url = url + store.getPoint().getLatitudeE6()/1000000f +","; 
									url = url + store.getPoint().getLongitudeE6()/1000000f;
									Uri uri = Uri.parse(url);
									
									// Start the activity
									Intent i = new Intent(Intent.ACTION_VIEW, uri);
									// ACTION_VIEW on the http URL goes to whichever installed app
									// handles it, a maps app or a browser.
									startActivity(i);
					           }
					           });
					       builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		catch(Exception e)
		{
			Log.e("ActMap", "oncreate", e);
		}
	}


	/**
	 * MapActivity requires this method. It returns false because no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
	
	@Override
	protected void onStart()
	{
		// Timing starts before the superclass call, and onPause below stops it.
		Report.startTime();
		super.onStart();
	}
	
	protected void onPause()
	{
		Report.stopTime();
		super.onPause();
	}
}
