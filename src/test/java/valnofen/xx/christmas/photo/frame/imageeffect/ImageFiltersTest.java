/*
 * Checks ImageFilters on a 2 x 1 bitmap against hand-worked pixels. Each case holds a result and
 * its expected left and right pixels, and a null right pixel skips that check. Hue, tint and
 * saturation are compared in HSV within a tolerance.
 */
package valnofen.xx.christmas.photo.frame.imageeffect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest
{
	static final int A = 0xFF1F3F7F;

	static float[] hsv(int colour)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(colour, hsv);
		return hsv;
	}

	@Test
	public void filtersFollowTheirRulesAndKeepAlphaAndSource()
	{
		// A opaque dark blue pixel beside a half transparent white one.
		Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, A);
		src.setPixel(1, 0, 0x80FFFFFF);
		ImageFilters f = new ImageFilters();

		// Worked examples: boost doubles red 31 to 62 (0x3E). Depth 64 rounds 31 to 0, 63 to 64
		// and 127 to 128. Contrast 70 gives k = 2.89, so blue 127 becomes 125 (0x7D). The grey of
		// A is 60.7: under 80 for the black filter, and 61 (0x3D) for greyscale.
		Object[][] cases = {
				{ f.applyBlackFilter(src), 0xFF000000, 0x80FFFFFF },
				{ f.applyBoostEffect(src, 1, 1), 0xFF3E3F7F, 0x80FFFFFF },
				{ f.applyColorFilterEffect(src, 255, 0, 0), 0xFF1F0000, 0x80FF0000 },
				{ f.applyDecreaseColorDepthEffect(src, 64), 0xFF004080, 0x80FFFFFF },
				{ f.applyContrastEffect(src, 70), 0xFF00007D, 0x80FFFFFF },
				// The edge repeats itself: the left pixel weighs 12 sixteenths, the right one 4.
				{ f.applyGaussianBlurEffect(src), 0xFF576F9F, null },
				{ f.applySmoothEffect(src, 2), 0xFF6279A5, null },
				{ f.applyEmbossEffect(src), 0xFF000000, 0x80FFFFFF },
				{ f.applyGreyscaleEffect(src), 0xFF3D3D3D, 0x80FFFFFF },
				{ f.applyInvertEffect(src), 0xFFE0C080, 0x80000000 },
				{ f.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12), 0xFF4C433E, 0x80FFFFFF },
				{ f.applyShadingFilter(src, 0xff00ffff), 0xFF003F7F, 0x8000FFFF },
		};
		for (int i = 0; i < cases.length; i++)
		{
			Bitmap b = (Bitmap) cases[i][0];
			assertEquals("case " + i, 2, b.getWidth());
			assertEquals("case " + i, Integer.toHexString((Integer) cases[i][1]), Integer.toHexString(b.getPixel(0, 0)));
			if (cases[i][2] != null)
				assertEquals("case " + i, Integer.toHexString((Integer) cases[i][2]), Integer.toHexString(b.getPixel(1, 0)));
		}
		// The filters leave the source pixel as it was.
		assertEquals(A, src.getPixel(0, 0));

		// Hue by steps of 30 degrees, tint by degrees, saturation times 1 + level.
		float[] a = hsv(A);
		// A's hue is 220, so adding 60 stays under 360 and needs no wrap.
		assertEquals(a[0] + 60, hsv(f.applyHueFilter(src, 2).getPixel(0, 0))[0], 1);
		assertEquals((a[0] + 100) % 360, hsv(f.applyTintEffect(src, 100).getPixel(0, 0))[0], 1);
		// A's saturation, 96 / 127 or about 0.76, doubles past 1 and is capped there.
		assertEquals(Math.min(1, a[1] * 2), hsv(f.applySaturationFilter(src, 1).getPixel(0, 0))[1], 0.01);
	}
}
