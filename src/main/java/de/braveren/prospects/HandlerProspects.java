/*
 * SAX handler that collects one name per dict element. The text of a key element becomes the
 * current attribute name. Text inside the next non-key element after a key named imageName (in any
 * case) is appended to the name. Each closing dict adds that name, empty if none was found, and
 * starts a new one. getProspects() returns null until a parse has begun.
 */
package de.braveren.prospects;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerProspects extends DefaultHandler
{
	private String name;
	private String actAttributeName;
	private boolean actElementIsKey;

	private ArrayList<String> prospects;

	/**
	 * @return the prospects
	 */
	public ArrayList<String> getProspects()
	{
		return prospects;
	}

	@Override
	public void startDocument() throws SAXException
	{
		prospects = new ArrayList<String>();
		name = "";
		actAttributeName = "";
		actElementIsKey = false;
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("key"))
		{
			actElementIsKey = true;
			// A new key replaces the name of one whose value held further elements.
			actAttributeName = "";
		}
		else
			actElementIsKey = false;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equals("dict"))
		{
			prospects.add(name);
			name = "";
		}
		if (!actElementIsKey)
			actAttributeName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		String actElement = new String(ch, start, length);
		// SAX may deliver one text in several chunks, so the chunks are joined. Chunks that are
		// only whitespace are skipped, and the others are kept untrimmed.
		if (!actElement.trim().equalsIgnoreCase(""))
		{
			if (actElementIsKey)
				actAttributeName += actElement;
			else if (actAttributeName.equalsIgnoreCase("imageName"))
				name += actElement;
		}
	}
}
