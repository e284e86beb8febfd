/*
 * Robolectric tests of the editor screen, opened the way the app opens it: a 20 x 10 photo is
 * picked through FirstpageTest.pick, then Secondpage is built from the intent that follows.
 * Results are read from relForSave's capture, the picture that save and share write. Effects run
 * on a paused executor, so each tap is followed by running that executor and idling the main
 * looper. The ad checks read the log lines that InterstitialAd writes.
 */
package valnofen.xx.christmas.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SecondpageTest
{
	// The picked photo, 20 x 10: its left half dark blue A, its right half light yellow B.
	static final int A = 0xFF1F3F7F, B = 0xFFE0C060;
	static final File DIR = new File("/sdcard/Autumn_Photo_Frames/");

	/**
	 * Holds AsyncTask work until runAll, so a test can see the progress dialog before the effect
	 * ends.
	 */
	final PausedExecutorService background = new PausedExecutorService();
	Secondpage page;

	@Before
	public void openWithPhoto() throws Exception
	{
		// Set before the page is built, so every task the page starts is held here.
		ShadowPausedAsyncTask.overrideExecutor(background);
		int[] photo = new int[200];
		// i % 20 is the column: i = 25 is column 5, in A's half, and i = 35 is column 15, in B's.
		for (int i = 0; i < 200; i++)
			photo[i] = i % 20 < 10 ? A : B;
		Intent open = FirstpageTest.pick(Bitmap.createBitmap(photo, 20, 10, Bitmap.Config.ARGB_8888));
		page = Robolectric.buildActivity(Secondpage.class, open).setup().get();
	}

	void tap(String id)
	{
		click(page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName())));
	}

	// Taps v and lets any effect it starts finish.
	void click(View v)
	{
		v.performClick();
		// Background work runs first, then idling the main looper delivers its result; in the
		// other order, the result would still be queued.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// What save and share capture, at (fx, fy) as fractions of its size.
	int shown(double fx, double fy)
	{
		Bitmap b = Secondpage.loadBitmapFromView(page.relForSave);
		return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
	}

	// The colour the frame's border or an overlay's middle shows.
	int art(String name)
	{
		// Frames are sampled on their top row at (20, 0), where the border lies, and overlays at
		// (20, 20).
		return BitmapFactory.decodeResource(page.getResources(),
				page.getResources().getIdentifier(name, "drawable", page.getPackageName())).getPixel(20, name.startsWith("frame") ? 0 : 20);
	}

	static int blend(int main, int overlay)
	{
		int[] c = new int[3];
		// Mixes each channel 205/255 main to 50/255 overlay, rounded by the + 127. White with red
		// gives green (255 * 205 + 127) / 255 = 205, so 0xFFFFCDCD.
		for (int i = 0; i < 3; i++)
			c[i] = ((main >> (16 - 8 * i) & 255) * 205 + (overlay >> (16 - 8 * i) & 255) * 50 + 127) / 255;
		return Color.rgb(c[0], c[1], c[2]);
	}

	static void assertNear(int expected, int actual, int tolerance)
	{
		// All four bytes, alpha too, must be within tolerance: 8 allows for JPEG loss, and 1 for
		// blending rounding.
		for (int shift = 0; shift < 32; shift += 8)
			assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
					Math.abs((expected >> shift & 255) - (actual >> shift & 255)) <= tolerance);
	}

	void assertStrips(int frames, int effects, int overlays)
	{
		assertEquals(frames, page.scrollFrame.getVisibility());
		assertEquals(effects, page.scrollEffect.getVisibility());
		assertEquals(overlays, page.scrollOverlay.getVisibility());
	}

	@Test
	public void opensWithFrameOneOverPhotoAndFramesStrip()
	{
		assertStrips(View.VISIBLE, View.GONE, View.GONE);
		assertEquals(art("frame1"), shown(0.5, 0.01));
		assertEquals(A, shown(0.25, 0.5));
		assertEquals(B, shown(0.75, 0.5));
	}

	@Test
	public void stripButtonsOpenOneStripAndCloseTheOpenOne()
	{
		tap("imgEffects");
		assertStrips(View.GONE, View.VISIBLE, View.GONE);
		tap("imgOverlays");
		assertStrips(View.GONE, View.GONE, View.VISIBLE);
		tap("imgOverlays");
		assertStrips(View.GONE, View.GONE, View.GONE);
		tap("imgFrames");
		assertStrips(View.VISIBLE, View.GONE, View.GONE);
	}

	@Test
	public void eachFrameButtonShowsItsFrame()
	{
		// Counting down makes every tap change the frame, the first one too, since frame1 shows at
		// start.
		for (int n = 15; n >= 1; n--)
		{
			tap("imgFrame" + n);
			assertEquals("frame" + n, art("frame" + n), shown(0.5, 0.01));
		}
	}

	@Test
	public void saveWritesTimestampedJpegOfFramedPhoto()
	{
		// Emptying the folder makes the one file left the new save.
		DIR.mkdirs();
		for (File f : DIR.listFiles())
			f.delete();
		tap("imgSave");
		File[] saved = DIR.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertNear(A, jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 2), 8);
		assertNear(art("frame1"), jpeg.getPixel(jpeg.getWidth() / 2, 1), 8);
		assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsForShareJpeg()
	{
		File file = new File(DIR, "forShare.jpg");
		file.delete();
		// A directory where the JPEG should go makes the share's write fail, and no chooser may
		// start then. Deleting the empty directory afterwards lets the second tap succeed.
		file.mkdirs();
		shadowOf(page).clearNextStartedActivities();
		tap("imgShare");
		assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		file.delete();
		tap("imgShare");
		Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
		assertNear(B, jpeg.getPixel(jpeg.getWidth() * 3 / 4, jpeg.getHeight() / 2), 8);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	String ads()
	{
		return ShadowLog.getLogsForTag("InterstitialAd").stream().map(l -> l.msg).collect(Collectors.joining(" "));
	}

	@Test
	public void adTapsLoadAndShowAnAdAndBackFinishes()
	{
		// A frame2 tap logs nothing; the frame1 tap and the back press each log one load, then one
		// show.
		tap("imgFrame2");
		assertEquals("", ads());
		tap("imgFrame1");
		page.onBackPressed();
		String ad = "load " + AdConfig.INTERSTITIAL_AD_PUB_ID + " show " + AdConfig.INTERSTITIAL_AD_PUB_ID;
		assertEquals(ad + " " + ad, ads());
		assertTrue(page.isFinishing());
	}

	@Test
	public void effectsReplaceThePhotoWithTheirResult()
	{
		Bitmap original = Secondpage.loadBitmapFromView(page.relForSave);
		page.findViewById(R.id.effect_invert).performClick();
		assertTrue(page.pDialog.isShowing());
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.pDialog.isShowing());
		assertEquals(0xFFE0C080, shown(0.25, 0.5));
		tap("effect_grayscale");
		// 0x3D3D3D is the grey of A itself, not of the inverted 0xE0C080 (about 194), so each
		// effect starts from the picked photo, not from the last result.
		assertEquals(0xFF3D3D3D, shown(0.25, 0.5));

		ViewGroup effects = (ViewGroup) page.scrollEffect.getChildAt(0);
		// Every one of the 26 buttons must leave a capture unlike the unedited one.
		assertEquals(26, effects.getChildCount());
		for (int i = 0; i < effects.getChildCount(); i++)
		{
			click(effects.getChildAt(i));
			assertFalse("effect " + i, Secondpage.loadBitmapFromView(page.relForSave).sameAs(original));
		}
	}

	@Test
	public void effectWithoutPhotoIsRefused()
	{
		UtilImg.bitPick = null;
		page = Robolectric.buildActivity(Secondpage.class).setup().get();
		tap("effect_black");
		assertEquals("Please take image first..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overlayBlendsOverOriginalOrLastEffectAndReplacesTheLastOverlay()
	{
		tap("imgOverlay1");
		assertNear(blend(A, art("overlay1")), shown(0.25, 0.5), 1);
		tap("effect_invert");
		tap("imgOverlay2");
		tap("imgOverlay3");
		// overlay3 blends over the inverted photo alone, so it replaces overlay2 instead of
		// stacking on it.
		assertNear(blend(0xFFE0C080, art("overlay3")), shown(0.25, 0.5), 1);
	}

	@Test
	public void overlayIsStretchedOverMainAtAlphaFifty()
	{
		Bitmap main = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		main.eraseColor(Color.WHITE);
		Bitmap overlay = Bitmap.createBitmap(new int[] { Color.RED, Color.BLUE }, 2, 1, Bitmap.Config.ARGB_8888);
		// The 2 x 1 overlay is stretched to 4 x 2: its red covers the left two columns and its
		// blue the right two.
		Bitmap result = Secondpage.setOverlay(main, overlay, 50);
		assertEquals(4, result.getWidth());
		assertEquals(2, result.getHeight());
		assertNear(blend(Color.WHITE, Color.RED), result.getPixel(1, 1), 1);
		assertNear(blend(Color.WHITE, Color.BLUE), result.getPixel(2, 0), 1);
	}

	// Sends one touch event to the framed photo, with a finger at each (x, y) in xy.
	void touch(int action, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		page.relForSave.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void dragMovesAndPinchScalesThePhoto()
	{
		float w = page.relForSave.getWidth(), h = page.relForSave.getHeight();
		touch(MotionEvent.ACTION_DOWN, w / 4, h / 2);
		touch(MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2);
		touch(MotionEvent.ACTION_UP, w * 3 / 4, h / 2);
		assertEquals(A, shown(0.75, 0.5));
		// Dragging w / 2 to the right moves A's half to the right quarter and leaves the left
		// quarter empty, read as 0.
		assertEquals(0, shown(0.25, 0.5));

		// The photo is twice as wide as high, so it fills the width and a band of w / 2 round the middle.
		double below = 0.5 + (w / 4 + 10) / h;
		// With w = h = 400, the band is 200 high and below = 0.5 + 110 / 400 = 0.775, 10 pixels
		// under the band.
		assertEquals(0, shown(0.75, below));
		touch(MotionEvent.ACTION_DOWN, w / 2 - 20, h / 2);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, w / 2 - 20, h / 2, w / 2 + 20, h / 2);
		// The fingers spread from 20 to 40 from their mean point, doubling the scale. The mean
		// point stays put, so the photo does not move.
		touch(MotionEvent.ACTION_MOVE, w / 2 - 40, h / 2, w / 2 + 40, h / 2);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, w / 2 - 40, h / 2, w / 2 + 40, h / 2);
		touch(MotionEvent.ACTION_UP, w / 2 - 40, h / 2);
		// Doubled, the band is w high and now covers below.
		assertEquals(A, shown(0.75, below));
	}
}
