/*
 * Pixel filters behind the editor's effect buttons. Every public filter hands a small rule to one
 * private pass. map rewrites each packed colour, and channels turns a per-channel rule into a map
 * with rounding and clamping to 0..255. hsv turns hue and scales saturation through map, and
 * convolve weighs each pixel's 3x3 neighbourhood. map and convolve put back the source alpha and
 * write a fresh pixel array, so the source bitmap is only read.
 */
package valnofen.xx.christmas.photo.frame.imageeffect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;
import java.util.function.IntUnaryOperator;

/**
 * The filters behind the effect buttons. Each returns a new bitmap of src's size computed from
 * src's pixels, keeps each pixel's alpha and leaves src untouched.
 */
public class ImageFilters
{
	private final Random random = new Random();

	// The new value of one channel (0 red, 1 green, 2 blue) from its old value.
	private interface ChannelOp
	{
		double apply(int channel, int value);
	}

	public Bitmap applyBlackFilter(Bitmap src)
	{
		// The grey of A (0x1F3F7F) is about 60.7, under 80, so A turns black; white stays white.
		return map(src, c -> grey(c) < 80 ? 0 : c);
	}

	// type 1, 2, 3 boosts red, green or blue by the fraction percent.
	public Bitmap applyBoostEffect(Bitmap src, int type, double percent)
	{
		return channels(src, (ch, v) -> ch == type - 1 ? v * (1 + percent) : v);
	}

	public Bitmap applyBrightnessEffect(Bitmap src, int value)
	{
		return channels(src, (ch, v) -> v + value);
	}

	// Each value from 0 (removes the channel) to 255 (keeps it).
	public Bitmap applyColorFilterEffect(Bitmap src, double red, double green, double blue)
	{
		double[] k = { red / 255, green / 255, blue / 255 };
		return channels(src, (ch, v) -> v * k[ch]);
	}

	public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset)
	{
		// Integer division rounds each channel to the nearest multiple of bitOffset: with 64, 31
		// gives 0, 63 gives 64 and 255 gives 256, clamped to 255. A bitOffset of 0 throws
		// ArithmeticException.
		return channels(src, (ch, v) -> (v + bitOffset / 2) / bitOffset * bitOffset);
	}

	public Bitmap applyContrastEffect(Bitmap src, double value)
	{
		// Channels are pushed away from 128 by k: value 70 gives k = 2.89, so blue 127 becomes 125
		// and red 31 falls below 0 and is clamped. Value 0 gives k = 1 and changes nothing.
		double k = Math.pow((100 + value) / 100, 2);
		return channels(src, (ch, v) -> (v - 128) * k + 128);
	}

	public Bitmap applyEmbossEffect(Bitmap src)
	{
		// The weights sum to 0, so an even area comes out as grey 127 and only differences between
		// neighbours show.
		return convolve(src, new double[] { -1, 0, -1, 0, 4, 0, -1, 0, -1 }, 1, 127);
	}

	public Bitmap applyEngraveEffect(Bitmap src)
	{
		return convolve(src, new double[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 95);
	}

	public Bitmap applyGaussianBlurEffect(Bitmap src)
	{
		return convolve(src, new double[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, 16, 0);
	}

	// Sharpens.
	public Bitmap applyMeanRemovalEffect(Bitmap src)
	{
		return convolve(src, new double[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1, 0);
	}

	// value is the weight of the middle pixel against its eight neighbours.
	public Bitmap applySmoothEffect(Bitmap src, double value)
	{
		// The divisor is the weight sum, so an even area is kept. With value 2, the pixel weighs 2
		// tenths and each neighbour 1 tenth.
		return convolve(src, new double[] { 1, 1, 1, 1, value, 1, 1, 1, 1 }, value + 8, 0);
	}

	// About one pixel in eight becomes a random colour.
	public Bitmap applyFleaEffect(Bitmap src)
	{
		return map(src, c -> random.nextInt(8) == 0 ? random.nextInt() : c);
	}

	public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue)
	{
		double[] gamma = { red, green, blue };
		// Each channel goes through a power curve: gamma 1 keeps it, and gamma above 1 lightens.
		// Example: gamma 2 turns 64 into 255 * sqrt(64 / 255), about 128.
		return channels(src, (ch, v) -> 255 * Math.pow(v / 255.0, 1 / gamma[ch]));
	}

	public Bitmap applyGreyscaleEffect(Bitmap src)
	{
		return map(src, c -> rgb(grey(c), grey(c), grey(c)));
	}

	// level counts steps of 30 degrees round the colour wheel.
	public Bitmap applyHueFilter(Bitmap src, int level)
	{
		return hsv(src, level * 30, 1);
	}

	public Bitmap applyInvertEffect(Bitmap src)
	{
		return channels(src, (ch, v) -> 255 - v);
	}

	// Multiplies the saturation by 1 + level.
	public Bitmap applySaturationFilter(Bitmap src, int level)
	{
		return hsv(src, 0, 1 + level);
	}

	public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue)
	{
		return map(src, c -> rgb(grey(c) + depth * red, grey(c) + depth * green, grey(c) + depth * blue));
	}

	public Bitmap applyShadingFilter(Bitmap src, int shadingColor)
	{
		// Keeps only the colour bits set in shadingColor. Its alpha bits have no effect, since map
		// puts the source alpha back; 0xFF00FFFF drops red.
		return map(src, c -> c & shadingColor);
	}

	public Bitmap applyTintEffect(Bitmap src, int degree)
	{
		return hsv(src, degree, 1);
	}

	// Each pixel's new colour from its old one; its alpha is kept.
	private static Bitmap map(Bitmap src, IntUnaryOperator op)
	{
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		// Alpha comes from the source pixel and only the low 24 bits of op's result are used, so
		// op may return any alpha.
		for (int i = 0; i < px.length; i++)
			px[i] = (px[i] & 0xFF000000) | (op.applyAsInt(px[i]) & 0xFFFFFF);
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	private static Bitmap channels(Bitmap src, ChannelOp op)
	{
		return map(src, c -> rgb(op.apply(0, Color.red(c)), op.apply(1, Color.green(c)), op.apply(2, Color.blue(c))));
	}

	// Turns the hue by degrees and multiplies the saturation, at most 1.
	private static Bitmap hsv(Bitmap src, float degrees, float saturation)
	{
		return map(src, c -> {
			float[] hsv = new float[3];
			Color.colorToHSV(c, hsv);
			hsv[0] = (hsv[0] + degrees) % 360;
			hsv[1] = Math.min(1, hsv[1] * saturation);
			// HSVToColor gives full alpha, which map then replaces with the source alpha.
			return Color.HSVToColor(hsv);
		});
	}

	// A 3x3 kernel, row by row; the sum is divided by divisor and offset is added. At the edges
	// the nearest row or column stands in for the missing one.
	private static Bitmap convolve(Bitmap src, double[] kernel, double divisor, double offset)
	{
		int w = src.getWidth(), h = src.getHeight();
		// Results go to out, not px, so every neighbour read is still the unfiltered pixel.
		int[] px = new int[w * h], out = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				double[] sum = new double[3];
				for (int k = 0; k < 9; k++)
				{
					// k / 3 picks the row and k % 3 the column, each offset from -1 to 1 and
					// clamped to the image. At x = 0, the left column reads x = 0 again.
					int c = px[Math.min(h - 1, Math.max(0, y + k / 3 - 1)) * w + Math.min(w - 1, Math.max(0, x + k % 3 - 1))];
					sum[0] += kernel[k] * Color.red(c);
					sum[1] += kernel[k] * Color.green(c);
					sum[2] += kernel[k] * Color.blue(c);
				}
				out[y * w + x] = (px[y * w + x] & 0xFF000000)
						| (rgb(sum[0] / divisor + offset, sum[1] / divisor + offset, sum[2] / divisor + offset) & 0xFFFFFF);
			}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	private static double grey(int c)
	{
		return 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
	}

	private static int rgb(double r, double g, double b)
	{
		return Color.rgb(clamp(r), clamp(g), clamp(b));
	}

	private static int clamp(double v)
	{
		return (int) Math.max(0, Math.min(255, Math.round(v)));
	}
}
