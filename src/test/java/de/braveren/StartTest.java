package de.braveren;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import de.braveren.gui.ActMain;

import org.junit.Test;

public class StartTest extends AppTest
{
	@Test
	public void startOpensMainWithEmptyShoppingList()
	{
		ActMain main = startApp().get();
		assertEquals("0", ((TextView) main.findViewById(R.id.header_shoppingcart_counter)).getText().toString());
	}
}
