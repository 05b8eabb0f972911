/*
 * Parses a plist-style XML stream of deals into a list of Deal objects through SAX callbacks. The
 * text of each <key> element names the field that the next value element fills. startElement
 * records whether a key is open. characters either collects the key name or stores the value in
 * the matching pending field. endElement clears the name after each value and builds a Deal from
 * the pending fields whenever a dict closes. startDocument must run first because it creates the
 * list and sets the defaults, and endDocument sorts the list.
 */
package de.braveren.deals;

import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerDeals extends DefaultHandler {

	private boolean specialOffer;
	private String largeImageStringNormal;
	private String largeImageStringRetina;
	private int productCategoryID;
	private String productName;
	private double productPrice;
	private int productStoreID;
	private String thumbImageStringNormal;
	private String thumbImageStringRetina;
	private String productUID;
	private int catSortOrder;
	private int specialSortOrder;
	private Deal.ProductUnit productUnit;

	/**
	 * Null until startDocument runs; getDeals returns this same list, which is sorted only after
	 * endDocument.
	 */
	private ArrayList<Deal> deals;

	/**
	 * Field name from the most recent key element, e.g. "productPrice"; it is emptied when any
	 * non-key element ends.
	 */
	private String actAttributeName;
	private boolean actElementIsKey;

	int counter = 0;

	public ArrayList<Deal> getDeals() {
		return this.deals;
	}

	@Override
	public void startDocument() throws SAXException {
		this.deals = new ArrayList<Deal>();
		specialOffer = false;
		largeImageStringNormal = "";
		largeImageStringRetina = "";
		productCategoryID = 0;
		productName = "";
		productPrice = 0;
		productStoreID = 0;
		thumbImageStringNormal = "";
		thumbImageStringRetina = "";
		productUID = "";
		catSortOrder = 0;
		specialSortOrder = 0;
		productUnit = Deal.ProductUnit.Stk;

		actAttributeName = "";
		actElementIsKey = false;
	}

	@Override
	public void endDocument() throws SAXException {
		Collections.sort(deals);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Booleans can arrive as empty <true/> or <false/> elements with no text, so they are
		// caught here while isSpecialOffer is still the pending name; characters handles the "1"
		// text form.
		if (actAttributeName.equalsIgnoreCase("isSpecialOffer")) {

			if (localName.equals("true")) {
				this.specialOffer = true;
			} else if (localName.equals("false")) {
				this.specialOffer = false;
			}
		}

		if (localName.equals("key")) {
			this.actElementIsKey = true;
		} else {
			this.actElementIsKey = false;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Only the string fields are reset below; numbers, the unit and the offer flag keep the
		// previous dict's values unless the next dict sets them.
		if (localName.equals("dict")) {
			Deal d = new Deal(specialOffer, largeImageStringNormal, largeImageStringRetina, productCategoryID,
					productName, productPrice, productStoreID, thumbImageStringNormal, thumbImageStringRetina,
					productUID, catSortOrder, specialSortOrder, productUnit);
			deals.add(d);
			largeImageStringRetina = "";
			largeImageStringNormal = "";
			thumbImageStringRetina = "";
			thumbImageStringNormal = "";
			productName = "";
			productUID = "";
		}
		// The end of a key keeps the name for the value that follows. Trace: <key> sets the flag,
		// "productPrice" is collected, </key> keeps it, <real> clears the flag, "1.99" sets the
		// price, </real> empties the name.
		if (!actElementIsKey) {
			this.actAttributeName = "";
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {

		// One text node can arrive in several chunks, so string fields are appended with += rather
		// than replaced; whitespace-only chunks between elements are skipped.
		String actElement = new String(ch, start, length);

		if (!actElement.trim().equalsIgnoreCase("")) {

			if (this.actElementIsKey) {
				this.actAttributeName += actElement;
			} else {
				if (this.actAttributeName.equalsIgnoreCase("productUnit")) {
					// The number is an index into ProductUnit's declared order, so a value outside
					// it throws ArrayIndexOutOfBoundsException; non-numeric text in any numeric
					// field throws NumberFormatException out of the parse.
					this.productUnit = Deal.ProductUnit.values()[(new Integer(actElement))];
				} else if (this.actAttributeName.equalsIgnoreCase("largeImageStringNormal")) {
					this.largeImageStringNormal += actElement;
				} else if (this.actAttributeName.equalsIgnoreCase("largeImageStringRetina")) {
					this.largeImageStringRetina += actElement;
				} else if (this.actAttributeName.equalsIgnoreCase("thumbImageStringNormal")) {
					this.thumbImageStringNormal += actElement;
				} else if (this.actAttributeName.equalsIgnoreCase("thumbImageStringRetina")) {
					this.thumbImageStringRetina += actElement;
				} else if (this.actAttributeName.equalsIgnoreCase("productName")) {
					this.productName += actElement;
				} else if (this.actAttributeName.equalsIgnoreCase("productUID")) {
					this.productUID += actElement;
				} else if (this.actAttributeName.equalsIgnoreCase("productCategoryID")) {
					this.productCategoryID = new Integer(actElement);
				} else if (this.actAttributeName.equalsIgnoreCase("productPrice")) {
					this.productPrice = new Double(actElement);
				} else if (this.actAttributeName.equalsIgnoreCase("productStoreID")) {
					this.productStoreID = new Integer(actElement);
				} else if (this.actAttributeName.equalsIgnoreCase("catSortOrder")) {
					this.catSortOrder = new Integer(actElement);
				} else if (this.actAttributeName.equalsIgnoreCase("specialSortOrder")) {
					this.specialSortOrder = new Integer(actElement);
				} else if (this.actAttributeName.equalsIgnoreCase("productUnit")) {
					this.productUnit = Deal.ProductUnit.values()[(new Integer(actElement))];
				} else if (this.actAttributeName.equalsIgnoreCase("isSpecialOffer")) {
					if (actElement.equalsIgnoreCase("1")) {
						specialOffer = true;
					} else {
						specialOffer = false;
					}
				}
			}
		}
	}
}
