/*
 * Shows the shopping list held by ShoppingListHelper in a ListView and lets the user add typed
 * text or camera photos, delete single entries or the whole list, set row amounts, tick entries
 * off and mail the list. The activity keeps the helper's list in a field, sorts it in place after
 * each addition and then tells ShoppingListAdapter to rebuild its rows, which read that same list
 * by position. The config button switches a delete mode, tracked through the visibility of the
 * delete-all button, and the adapter reads that visibility when it binds rows. Photos arrive
 * through onActivityResult after takePhoto starts the camera, and both helpers save in onPause.
 */
package de.braveren.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.braveren.R;
import de.braveren.deals.Deal;
import de.braveren.deals.DealHelper;
import de.braveren.reporting.Report;
import de.braveren.shoppinglist.ShoppingListEntries;
import de.braveren.shoppinglist.ShoppingListHelper;
import de.braveren.weeklyad.WeeklyAdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This activity is the single click listener for all header and toolbar buttons, and onClick tells
 * them apart by view id.
 */
public class ActShoppingList extends Activity implements View.OnClickListener {
	private ListView 	listView;
	private ActShoppingList thisAct;
	private TextView	tvShoppingListCount;
	private View 		ivConfig;
	private View 		ivAdd;
	private View 		ivDeleteAll;
	private View 		rlElapsed;
	/**
	 * Taken once in onCreate from the helper; additions go through the helper, then this reference
	 * is sorted and the adapter notified, and the rows read it by position.
	 */
	private ArrayList<ShoppingListEntries> shoppingList;
	private ShoppingListHelper shoppingListHelper;
	private ShoppingListAdapter adapter;
	/**
	 * Set by takePhoto before the camera starts and read again in onActivityResult; being static,
	 * it is shared by every instance of this activity.
	 */
	private static Uri imageUri;
	/**
	 * Every delete icon that getView binds is collected here so onClick can show or hide them all
	 * when delete mode changes; tViewsMengeItem does the same for the amount fields, always with
	 * the opposite visibility.
	 */
	private ArrayList<ImageView> iViewsDeleteItem;
	private ArrayList<View> tViewsMengeItem;

	@Override
	protected void onPause() {
		super.onPause();
		// Both helpers save on every pause, so changes made on this screen are written whenever
		// another screen comes to the front.
		shoppingListHelper.save();
		DealHelper.getInstance(getApplicationContext()).save();
		Report.stopTime();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds all rows on return, for example from ActPicture or the camera, so entry state is
		// redrawn from the list.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iViewsDeleteItem = new ArrayList<ImageView>();
		tViewsMengeItem = new ArrayList<View>();
		shoppingListHelper = ShoppingListHelper.getInstance(getApplicationContext());
		shoppingList = shoppingListHelper.getShoppingList();
		thisAct = this;
		setContentView(R.layout.act_shopping_list);
		RelativeLayout rlHeaderTitle = (RelativeLayout) findViewById(R.id.header_layout_title);
		// Zero width with weight 65 gives the title that share of the header row's width, beside
		// the mail icon made visible below.
		rlHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 65));
		ImageView ivEmail = (ImageView) findViewById(R.id.header_title_layout_shoppingcart_email);
		ivEmail.setVisibility(View.VISIBLE);
		TextView tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		tvHeaderTitle.setText(R.string.header_title_shoppinglist);
		tvShoppingListCount = (TextView) findViewById(R.id.header_shoppingcart_counter);
		// The counter always shows the helper's list size and is refreshed after each add, delete
		// and clear below.
		tvShoppingListCount.setText("" +shoppingListHelper.getShoppingListSize());
		ivConfig = (ImageView) findViewById(R.id.shopping_list_config_button);
		ivAdd = (ImageView) findViewById(R.id.shopping_list_add_button);
		ivDeleteAll = (ImageView) findViewById(R.id.shopping_list_delete_all_button);
		rlElapsed = (RelativeLayout) findViewById(R.id.shopping_list_add_button_elapsed);
		ImageView ivPhoto = (ImageView) findViewById(R.id.list_shopping_photo_button);
		ImageView ivWrite = (ImageView) findViewById(R.id.list_shopping_write_button);
		// Same id as ivEmail, so this is the mail icon again; its clicks reach the
		// header_title_layout_shoppingcart_email branch of onClick.
		ImageView ivShareEmail = (ImageView) findViewById(R.id.header_title_layout_shoppingcart_email);

		ivShareEmail.setOnClickListener(this);
		ivDeleteAll.setOnClickListener(this);
		ivConfig.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		rlElapsed.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);
		ivWrite.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.shopping_listview);
		adapter = new ShoppingListAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Dispatches on the clicked view's id; an id matching no branch is ignored.
	 */
	public void onClick(View v) {
		if (R.id.shopping_list_config_button == v.getId())
		{
			// Both add views hidden means delete mode is on, because only the else branch hides
			// both, so this branch leaves it: add button back, delete icons hidden, amount fields
			// shown. Otherwise delete mode starts, and amounts go INVISIBLE rather than GONE so
			// the rows keep their layout.
			if (ivAdd.getVisibility() != View.VISIBLE && rlElapsed.getVisibility() != View.VISIBLE) {
				ivAdd.setVisibility(View.VISIBLE);
				rlElapsed.setVisibility(View.GONE);
				ivDeleteAll.setVisibility(View.GONE);
				for (ImageView iv : iViewsDeleteItem)
					iv.setVisibility(View.GONE);
				for (View tv : tViewsMengeItem)
					tv.setVisibility(View.VISIBLE);
			}
			else {
				ivAdd.setVisibility(View.GONE);
				rlElapsed.setVisibility(View.GONE);
				ivDeleteAll.setVisibility(View.VISIBLE);
				for (ImageView iv : iViewsDeleteItem)
					iv.setVisibility(View.VISIBLE);
				for (View tv : tViewsMengeItem)
					tv.setVisibility(View.INVISIBLE);
			}
		}
		else if (R.id.shopping_list_add_button == v.getId())
		{
			// Swaps the add button for the rlElapsed panel; a click on that panel swaps them back.
			ivAdd.setVisibility(View.GONE);
			rlElapsed.setVisibility(View.VISIBLE);
		}
		else if (R.id.list_shopping_photo_button == v.getId())
		{
			takePhoto();
		}
		else if (R.id.list_shopping_write_button == v.getId())
		{
            // Asks for free text in a dialog; only an empty input is refused with a toast, so a
            // string of spaces is still added.
            AlertDialog.Builder alert = new AlertDialog.Builder(thisAct);

            alert.setTitle(R.string.act_shopping_list_entry);

            final EditText input = new EditText(thisAct);
            alert.setView(input);

            alert.setPositiveButton(R.string.entry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	String value = input.getText().toString();
            	if (value.equalsIgnoreCase(""))
            		Toast.makeText(thisAct, "Bitte geben Sie etwas ein", Toast.LENGTH_LONG).show();
            	else {
            		// The helper adds the entry, then the shared list is sorted so the new entry
            		// takes its place in ShoppingListEntries order before the rows are rebuilt.
            		shoppingListHelper.addText(value);
            		tvShoppingListCount.setText("" + shoppingListHelper.getShoppingListSize());
            		Collections.sort(shoppingList);
            		adapter.notifyDataSetChanged();
            	}
            }
            });

            alert.setNegativeButton(R.string.abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
            });

            alert.show();
		}
		else if (R.id.shopping_list_add_button_elapsed == v.getId())
		{
			ivAdd.setVisibility(View.VISIBLE);
			rlElapsed.setVisibility(View.GONE);
		}
		else if (R.id.shopping_list_delete_all_button == v.getId())
		{
			// After clearing, performClick on the config button runs its first branch, since
			// delete mode has both add views hidden, so the screen leaves delete mode.
			shoppingListHelper.clearShoppingList();
			adapter.notifyDataSetChanged();
			tvShoppingListCount.setText("" + shoppingListHelper.getShoppingListSize());
			ivConfig.performClick();
		}
		else if (R.id.header_title_layout_shoppingcart_email == v.getId())
		{
			// Builds one send intent: deal and text entries become lines of the mail body, photo
			// entries become attached files in uris.
			ArrayList<Uri> uris = new ArrayList<Uri>();
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Einkaufsliste");
			String emailText = "Meine EDEKA Einkaufsliste:\n\n";
			for (ShoppingListEntries entry : shoppingList)
				if (entry.getType() == ShoppingListEntries.typ.deal)
					emailText += entry.getDeal().getName() +"\n";
				else if (entry.getType() == ShoppingListEntries.typ.text)
					emailText += entry.getName() +"\n";
				else if (entry.getType() == ShoppingListEntries.typ.photo)
				{
		        	// copy the private photo to external storage so it can be attached
		        	try {
		        		// Each photo is read from app-private storage by its drawable path and
		        		// written under the same name to the external storage root, so a file Uri
		        		// to it can be handed to the mail app. Any exception skips only this
		        		// photo; the other entries and the mail still go out.
		        		InputStream inputStream = openFileInput(entry.getDrawablePath());
		        		File file = new File(Environment.getExternalStorageDirectory(), entry.getDrawablePath());
		        		file.createNewFile();
		        		OutputStream outputStream = new FileOutputStream(file);
		        		byte[] buffer = new byte[1024];
		        		int length;
		        		// Copies in 1024-byte chunks and stops when read returns -1 at end of
		        		// stream.
		        		while ((length = inputStream.read(buffer)) > 0) {
		        		    outputStream.write(buffer, 0, length);
		        		}
		        		outputStream.flush();
		        		outputStream.close();
		        		inputStream.close();
		        		uris.add(Uri.fromFile(file));
		        	} catch(Exception e) {
		        	    Log.e("AddPic", "file ", e);
		        	}				
				}
			
			intent.putExtra(Intent.EXTRA_TEXT, emailText);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM ,uris);
		    // Request code 1 separates the chooser's return from the camera's, which uses 0.
		    startActivityForResult(Intent.createChooser(intent, "Sende Email via..."), 1);
		}
	}
	
    /**
     * Needs mounted external storage, otherwise only a toast is shown. It inserts an empty
     * MediaStore image entry titled tmp.jpg, keeps its Uri in imageUri and asks the camera to
     * write the picture there, with request code 0.
     */
    private void takePhoto() {
    	if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
    		Toast.makeText(getApplicationContext(), "Die Funktion ist nur mit einer SD-Karte verf\u00fcgbar", Toast.LENGTH_LONG).show();
    	else {

    		String fileName = "tmp.jpg";
    		ContentValues values = new ContentValues();
    		values.put(MediaStore.Images.Media.TITLE, fileName);
    		imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

    		startActivityForResult(intent, 0);
    	}
    }
	
	 /**
	  * Queries the entry behind imageUri for its file path (DATA) and id, decodes that file and
	  * hands the bitmap with the id to the helper as a new photo entry; if the cursor has no row,
	  * nothing is added. The finally block closes the cursor, deletes the camera file and recycles
	  * the bitmap on every path, so addPhoto has to be finished with the bitmap when it returns.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request code 0 is the camera, 1 the mail chooser. A cancelled capture adds nothing.
		 if (requestCode == 0 && resultCode != RESULT_CANCELED) {
			 Cursor cursor = null;
			 File file = null;
			 Bitmap bmp = null;
			 try {
				 String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
				 cursor = getContentResolver().query(imageUri,proj, null, null, null);
				 int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				 if(cursor.moveToFirst()){
					 // Column 1 of proj is _ID, which becomes the id passed to addPhoto.
					 String bmpId = cursor.getString(1);
					 file = new File(cursor.getString(file_ColumnIndex));
					 bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
					 shoppingListHelper.addPhoto(bmp, bmpId);
					 tvShoppingListCount.setText("" + shoppingListHelper.getShoppingListSize());
		        	 Collections.sort(shoppingList);
		        	 adapter.notifyDataSetChanged();
				 }
			 } finally {
				 if (cursor != null) {
					 cursor.close();
				 }
				 if (file != null) {
					 file.delete();
				 }
				 if (bmp != null) {
					 bmp.recycle();
				 }
			 }
		 }
		}
	 
		/**
		 * Report timing starts here and is stopped by Report.stopTime in onPause.
		 */
		@Override
		protected void onStart() {
			Report.startTime();
			super.onStart();
		}
	 
	 /**
	  * Rows come straight from shoppingList by position; getItem returns the position itself, not
	  * the entry.
	  */
	 private class ShoppingListAdapter extends BaseAdapter {
	        
	        public int getCount() {
	            return shoppingList.size();
	        }

	        public Object getItem(int position) {
	            return position;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        /**
	         * Reuses convertView when the ListView passes one, so every property one entry type
	         * sets must be set again for the others; that is why each type branch below sets the
	         * visibility of both the product and polaroid layouts.
	         */
	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	if (convertView == null)
	        		convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_shopping_child, null);

	        	final ImageView ivDone = (ImageView) convertView.findViewById(R.id.list_shopping_done);
	            final ImageView ivDeleteItem = (ImageView) convertView.findViewById(R.id.list_shopping_delete_item);
	            iViewsDeleteItem.add(ivDeleteItem);
	            // A row bound in delete mode shows the delete icon at once, as onClick set the others.
	            ivDeleteItem.setVisibility(ivDeleteAll.getVisibility());
	            ivDeleteItem.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// position is captured when the row is bound; every rebind replaces this
						// listener, so it matches the entry shown.
						shoppingListHelper.removeShoppingListItem(position);
						adapter.notifyDataSetChanged();
						tvShoppingListCount.setText("" + shoppingListHelper.getShoppingListSize());
					}
				});
	            final TextView tvMenge = (TextView) convertView.findViewById(R.id.list_shopping_menge);
				// A count of 0 shows an empty field on the neutral background; any other count is
				// shown with a background chosen by unit.
				if (shoppingList.get(position).getProductCount() != 0) {
	            tvMenge.setText(""+shoppingList.get(position).getProductCount());
	            
		        // Stk is only a starting value; the branch below always overwrites pu, taking the
		        // entry's own unit when there is no deal or the deal has no unit.
		        Deal.ProductUnit pu = Deal.ProductUnit.Stk;
				
				// the deal's unit takes precedence over the entry's own unit
				if (shoppingList.get(position).getDeal() != null && shoppingList.get(position).getDeal().getProductUnit() != null)
		        	pu = shoppingList.get(position).getDeal().getProductUnit();
		        else
		        	pu = shoppingList.get(position).getProductUnit();
		        // Each of the five units picks its own background drawable; for example a count of
		        // 500 in g shows "500" on the gram background.
		        switch (pu) {
				case ml:
					tvMenge.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_shopping_mliter_xml));
					break;
				case l:
					tvMenge.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_shopping_liter_xml));
					break;
				case g:
					tvMenge.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_shopping_gramm_xml));
					break;
				case kg:
					tvMenge.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_shopping_kilo_xml));
					break;
				case Stk:
					tvMenge.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_shopping_stk_xml));
					break;
				}}
				else {
					tvMenge.setText("");
					tvMenge.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_shopping_menge_xml));
				}
				tViewsMengeItem.add(tvMenge);
				// Amount fields hide, keeping their space, while delete mode is on, matching what
				// onClick does to the ones already collected.
				tvMenge.setVisibility(ivDeleteAll.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				tvMenge.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						DialogMenge dialogMenge = new DialogMenge(thisAct, position);
						// The row shows the new amount once the dialog has set it.
						dialogMenge.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								adapter.notifyDataSetChanged();
							}
						});
						dialogMenge.show();
					}
				});
	          	TextView tvName = (TextView) convertView.findViewById(R.id.list_shopping_text);          	
	            tvName.setText(shoppingList.get(position).getName());
	            
	            try {
	            // The font is loaded from assets on each bind; if loading fails the name keeps the
	            // default typeface and only a log entry is written.
	            Typeface tf = Typeface.createFromAsset(getAssets(), "brushscriptstd.otf");
	            tvName.setTypeface(tf);
	            }catch (Exception e) {
					Log.e("ActShopList", "typeface", e);
				}
	            
	            tvName.setOnClickListener(new View.OnClickListener() {
	            	 
	  				public void onClick(View v) {
	  					// A tap on the name calls setChecked on the entry and toggles the tick
	  					// icon directly; the end of getView sets the icon from isChecked on every
	  					// bind.
	  					shoppingList.get(position).setChecked();

	  	   	          	if (ivDone.getVisibility() == View.VISIBLE)
						 	ivDone.setVisibility(View.INVISIBLE);
						else
							ivDone.setVisibility(View.VISIBLE);
	  				}
	  			});
	            
	            LinearLayout llPolaroid = (LinearLayout) convertView.findViewById(R.id.list_shopping_layout_polaroid);
	           	LinearLayout rlProductItem = ((LinearLayout) convertView.findViewById(R.id.list_shopping_layout_product));

	           	final ImageView iv = (ImageView) convertView.findViewById(R.id.list_shopping_thumb);
	          	
	            // Deal rows show the deal's thumbnail, and a tap on it opens ActPicture with the
	            // list position as shoppingListID.
	            if (shoppingList.get(position).getType() == ShoppingListEntries.typ.deal) {
	           	 	rlProductItem.setVisibility(View.VISIBLE);
	          	 	llPolaroid.setVisibility(View.GONE);
	           	 	iv.setVisibility(View.VISIBLE);
	           	 	Bitmap bmp = shoppingList.get(position).getDeal().getBitmapThumb(getApplicationContext());
	           	 	iv.setImageBitmap(bmp);
	           	 iv.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), ActPicture.class);
							intent.putExtra("shoppingListID", position);
							startActivity(intent);
						}
					});
	            }
	            else if (shoppingList.get(position).getType() == ShoppingListEntries.typ.weekly) {
	            	rlProductItem.setVisibility(View.VISIBLE);
		           	llPolaroid.setVisibility(View.GONE);
		           	iv.setVisibility(View.VISIBLE);
		           	Bitmap bmp = WeeklyAdHelper.getInstance(getApplicationContext()).getWeeklyAdBitmap();
		           	iv.setImageBitmap(bmp);
		           	iv.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							new DialogAktion(thisAct).show();
						}
					});
		           }
	            else if (shoppingList.get(position).getType() == ShoppingListEntries.typ.text) {
		           	 rlProductItem.setVisibility(View.VISIBLE);
		           	 llPolaroid.setVisibility(View.GONE);
		           	 iv.setVisibility(View.INVISIBLE);
		           }
	            else if (shoppingList.get(position).getType() == ShoppingListEntries.typ.photo) {
		           	 rlProductItem.setVisibility(View.INVISIBLE);
		           	 llPolaroid.setVisibility(View.VISIBLE);
		           	 ImageView ivPolaroid = (ImageView) convertView.findViewById(R.id.list_shopping_polaroid_iv);
		           	 ImageView ivPolaroidRahmen = (ImageView) convertView.findViewById(R.id.list_shopping_polaroid_iv_rahmen);
		           	ivPolaroidRahmen.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), ActPicture.class);
							intent.putExtra("shoppingListID", position);
							startActivity(intent);
						}
					});
		           	llPolaroid.setOnClickListener(new View.OnClickListener() {
		           	 
	     				public void onClick(View v) {
	     					shoppingList.get(position).setChecked();

	     	   	          	if (ivDone.getVisibility() == View.VISIBLE)
							 	ivDone.setVisibility(View.INVISIBLE);
							else
								ivDone.setVisibility(View.VISIBLE);
	     				}
	     			});
		           	 
		           	// A failing thumbnail load is only logged, and the row is still returned.
		           	try{
		           	 Bitmap bmp = shoppingList.get(position).getBitmapThumb(getApplicationContext());
		          	 ivPolaroid.setImageBitmap(bmp);
		           	} catch (Exception e)
		           	{
		           		Log.e("ActShoppingList", "setImage", e);
		           	}
		           }
	            
	            // Set from the entry's stored state on every bind, so a recycled row does not keep
	            // the previous entry's tick.
	            if (shoppingList.get(position).isChecked() == true)
				 	ivDone.setVisibility(View.VISIBLE);
				else
					ivDone.setVisibility(View.INVISIBLE);
	            
	            return convertView;
	        }
	 }
}
