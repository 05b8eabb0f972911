/*
 * Holds one store's data as parsed from text. The kdnr and the coordinates become ints, "1" flags
 * become true and any other value false, and the remaining fields are kept as given. Coordinates
 * are held as integer millionths of a degree, the form getPoint passes to GeoPoint and
 * StoreHelper.updateDistance divides back. The distance in kilometres is set from outside and
 * feeds both the distance sort and the display string. Instances are serialized inside StoreList.
 */
package de.braveren.stores;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Store implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * latitude and longitude hold millionths of a degree, e.g. 53500000 for 53.5.
	 */
	private int kdnr, latitude, longitude;
	private boolean center, active, individual;
	private String timestamp,name,street,zip,city,opening,tel,fax,email,logoUrl,webUrl,marketUrl,productUrl;
	
	/**
	 * Kilometres to the last location given to StoreHelper.updateDistance; 0 until then.
	 */
	private float distance=0;
	
	public Store(String kdnr, String center, String active, String individual,
			String timestamp, String name, String street, String zip,
			String city, String opening, String tel, String fax, String email,
			String logoUrl, String webUrl, String marketUrl, String productUrl, String longitude, String latitude) {
		
		// A kdnr that is not an integer throws NumberFormatException out of the constructor.
		this.kdnr = new Integer( kdnr);
		if(center.equalsIgnoreCase("1"))
			this.center = true;
		else
			this.center = false;
		
		if(active.equalsIgnoreCase("1"))
			this.active = true;
		else
			this.active = false;
		
		if(individual.equalsIgnoreCase("1"))
			this.individual = true;
		else
			this.individual = false;
		
		this.timestamp = timestamp;
		this.name = name;
		this.street = street;
		this.zip = zip;
		this.city = city;
		this.opening = opening;
		this.tel = tel;
		this.fax = fax;
		this.email = email;
		this.logoUrl = logoUrl;
		this.webUrl = webUrl;
		this.marketUrl = marketUrl;
		this.productUrl = productUrl;
		
		this.longitude = latLonNormalize(longitude);
		this.latitude = latLonNormalize(latitude);
		
	}
	
	
	/**
	 * Turns a decimal degree string into millionths of a degree by padding or cutting the fraction
	 * to six digits and dropping the point. "53.5" gives 53500000, "9.12345678" is cut to
	 * "9.123456" and gives 9123456, and "-7.1" gives -7100000.
	 */
	private int latLonNormalize(String sInput)
	{
		// Whole degrees such as "53" get a decimal point first, so they are padded to six places too.
		if (sInput.indexOf(".") < 0)
			sInput += ".";
		String sResult = sInput;
		// number of digits after the decimal point
		int anzNachkomma = sInput.length()-sInput.indexOf(".")-1;
		
		int difStellen = anzNachkomma-6;
		
		if(difStellen != 0)
			if(difStellen<0){
				while(difStellen<0){
					sInput = sInput+"0";
					difStellen++;
				}
				sResult = sInput;
			}
			else{
				while(difStellen>0){
					sResult=sInput.substring(0, sInput.indexOf(".")+7);
					difStellen--;
				}
			}
		
		sResult = sResult.replace(".", "");
		return new Integer(sResult);
	}
	
	public Store(Store store) { //constructor for clone
		this(String.valueOf(store.kdnr), 
		store.center ? "1" : "0",
		store.active ? "1" : "0",
		store.individual ? "1" : "0",
		store.timestamp,
		store.name,
		store.street,
		store.zip,
		store.city,
		store.opening,
		store.tel,
		store.fax,
		store.email,
		store.logoUrl,
		store.webUrl,
		store.marketUrl,
		store.productUrl,
		String.valueOf(store.longitude),
		String.valueOf(store.latitude));
		// coordinates are already normalized
		this.longitude = store.longitude;
		this.latitude = store.latitude;
	}


	public void setDistance(float f) {
		distance=f;
		
	}
	
	// getter
	public int getKdnr() {
		return kdnr;
	}



	public boolean isCenter() {
		return center;
	}



	public boolean isActive() {
		return active;
	}



	public boolean isIndividual() {
		return individual;
	}



	public String getTimestamp() {
		return timestamp;
	}



	public String getName() {
		return name;
	}



	public String getStreet() {
		return street;
	}



	public String getZip() {
		return zip;
	}



	public String getCity() {
		return city;
	}



	public String getOpening() {
		return opening;
	}



	public String getTel() {
		return tel;
	}



	public String getFax() {
		return fax;
	}



	public String getEmail() {
		return email;
	}



	public String getLogoUrl() {
		return logoUrl;
	}



	public String getWebUrl() {
		return webUrl;
	}



	public String getMarketUrl() {
		return marketUrl;
	}



	public String getProductUrl() {
		return productUrl;
	}

	public int getLongitude() {
		return longitude;
	}


	public int getLatitude() {
		return latitude;
	}


	public float getDistance() {
		return distance;
	}


	public String getDistanceString(){
		
		DecimalFormat df = new DecimalFormat("0.00");
		// The point is swapped for a comma, so under a locale that formats 1.234 as "1.23" the
		// result is "1,23".
		return df.format(distance).replace(".", ",");
	}


	public String getAdressString() {
		return street+"\n"+zip+" "+city;
	}


	public String getOeffnungszeitenString() {
		
		// Each ", ", "; " or "/ " separator starts a new line, e.g. "Mo-Fr 8-20, Sa 8-16" becomes
		// two lines.
		return opening.replace(", ","\n").replace("; ","\n").replace("/ ","\n");
	}


	@Override
	public boolean equals(Object another) {
		// Equality rests on kdnr alone, the same key StoreList.addOrUpdate matches on.
		return this.kdnr == ((Store) another).kdnr;
	}


	public GeoPoint getPoint() {
		return new GeoPoint(latitude,longitude);
	}
	
}
