/*
 * Collects three text values from a plist-style key/value XML document through SAX callbacks. Text
 * inside a key element becomes the current attribute name, and text in the next non-key element is
 * appended to the field whose name matches it, ignoring case. When a dict element closes, a
 * WeeklyAd is built from the collected strings.
 */
package de.braveren.weeklyad;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerWeeklyAd extends DefaultHandler {

	private WeeklyAd weeklyAd;

	private String 	weeklyAdRetinaImageString = "";
	private String 	weeklyAdNormalImageString = "";
	private String 	name = "";

	private boolean actElementIsKey;
    private String 	actAttributeName;

    public WeeklyAd getWeeklyAd() {
    	// Returns null until both image fields have had text appended; the name field is not
    	// required.
    	if( weeklyAdNormalImageString != "" && weeklyAdRetinaImageString != "" ) {
    		return weeklyAd;
    	}
    	else {
    		return null;
   	}
    }

    @Override
    public void startDocument() throws SAXException {
    	actAttributeName = "";
        actElementIsKey = false;
    }

    @Override
    public void endDocument() throws SAXException {
        // nothing to do
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        // Any other element, including value and dict elements, clears the flag, so only text
        // directly inside a key is read as a name.
        if (localName.equals("key")) {
            this.actElementIsKey = true;
        } else {
            this.actElementIsKey = false;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
    	// Each closing dict replaces weeklyAd with the values gathered so far.
    	if( localName.equals("dict")) {
    		weeklyAd = new WeeklyAd( weeklyAdNormalImageString, 
    								 weeklyAdRetinaImageString, 
    								 name );
    	}
    	// Clearing the name after a value element means a key names only the element right after
    	// it. A closing key keeps the name for that value.
    	if (!actElementIsKey )
    		this.actAttributeName = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String actElement = new String(ch, start, length);

        // Whitespace-only chunks are skipped. Other chunks are appended untrimmed, because one
        // text node can arrive in several calls.
        if (!actElement.trim().equalsIgnoreCase(""))
        {
        	if ( this.actElementIsKey )
        	actAttributeName += actElement;

	        else if( actAttributeName.equalsIgnoreCase("WeeklyAdNormalImageString") )
	            weeklyAdNormalImageString += actElement;
	        else if( actAttributeName.equalsIgnoreCase("WeeklyAdRetinaImageString") )
	            weeklyAdRetinaImageString += actElement;
	        else if( actAttributeName.equalsIgnoreCase("EDEKAWeeklyAdName") )
	            name += actElement;
        }
    }
}
