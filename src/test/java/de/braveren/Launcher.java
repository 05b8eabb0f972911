package de.braveren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import de.braveren.gui.ActMain;
import de.braveren.gui.ActStart;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here, against the stand-in backend that the README's
 * start command runs: ActStart, then the ActMain it opens. Prints the main screen's header and
 * writes a picture of it to target/act_main.png. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void launch() throws Exception
	{
		AppTest.useProxy();
		ActMain main = AppTest.startApp(Robolectric.buildActivity(ActStart.class)).get();
		Gallery gallery = (Gallery) main.findViewById(R.id.act_main_gallery);
		System.out.println("ActMain: " + ((TextView) main.findViewById(R.id.header_title)).getText() + ", shopping list "
				+ ((TextView) main.findViewById(R.id.header_shoppingcart_counter)).getText() + ", offers in the gallery "
				+ gallery.getCount());

		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/act_main.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/act_main.png");
	}
}
