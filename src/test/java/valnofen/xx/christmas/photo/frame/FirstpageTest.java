/*
 * Robolectric tests of the start screen, driven through the launcher intent and a faked gallery
 * result. pick is shared: SecondpageTest uses it to load a photo into UtilImg.bitPick and to get
 * the intent that opens Secondpage.
 */
package valnofen.xx.christmas.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirstpageTest
{
	// Starts the app's launcher activity as the launcher does and taps "Pick photo".
	static ShadowActivity launchAndTapPick() throws Exception
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity is looked up from the manifest, so the test follows whichever
		// activity the launcher would start.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo;
		main.setClassName(info.packageName, info.name);
		Activity first = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
		first.findViewById(R.id.btnPick).performClick();
		return shadowOf(first);
	}

	// Picks photo in the gallery and returns the intent that the start screen then starts.
	static Intent pick(Bitmap photo) throws Exception
	{
		ShadowActivity first = launchAndTapPick();
		Intent request = first.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
		// The photo goes through a temporary PNG file, whose lossless coding keeps exact colours,
		// so the start screen can read it back through a file Uri.
		File file = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult hands onActivityResult the request's code, with the file's Uri as the
		// picked item.
		first.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return first.getNextStartedActivity();
	}

	@Test
	public void pickedPhotoOpensEditor() throws Exception
	{
		Bitmap photo = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		photo.setPixel(2, 1, Color.RED);
		Intent next = pick(photo);
		assertEquals(Secondpage.class.getName(), next.getComponent().getClassName());
		assertEquals(3, UtilImg.bitPick.getWidth());
		assertEquals(Color.RED, UtilImg.bitPick.getPixel(2, 1));
	}

	@Test
	public void cancelledPickStaysOnStartScreen() throws Exception
	{
		// Cleared first, since pick in other tests leaves a photo in this static field.
		UtilImg.bitPick = null;
		ShadowActivity first = launchAndTapPick();
		first.receiveResult(first.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The pick request itself comes back here; the null after it shows that the cancel started
		// nothing.
		assertEquals(Intent.ACTION_PICK, first.getNextStartedActivity().getAction());
		assertNull(first.getNextStartedActivity());
		assertNull(UtilImg.bitPick);
	}
}
