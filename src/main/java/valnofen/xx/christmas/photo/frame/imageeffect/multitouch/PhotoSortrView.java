/*
 * Draws one photo whose place and size follow the user's fingers. loadImage resets offset and
 * scale, onTouchEvent updates them from the fingers' mean point and spread, and onDraw turns them
 * into the drawable's bounds.
 */
package valnofen.xx.christmas.photo.frame.imageeffect.multitouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one photo, centred and scaled to fit the view when it is loaded. Fingers on it drag it
 * along, and two fingers pinch to scale it.
 */
public class PhotoSortrView extends View
{
	private Drawable photo;
	// The photo's centre, offset from the view's centre, and its scale against the fitted size.
	private float dx, dy, scale;
	// Where the fingers were at the last event: their mean point and mean distance from it.
	private float lastX, lastY, lastSpan;

	public PhotoSortrView(Context context)
	{
		super(context);
	}

	public void loadImage(Context context, Drawable d)
	{
		photo = d;
		dx = dy = 0;
		scale = 1;
		invalidate();
	}

	public void removeImages()
	{
		photo = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (photo == null)
			return;
		float w = photo.getIntrinsicWidth(), h = photo.getIntrinsicHeight();
		// s is half the fitted size factor, because the bounds reach w * s on each side of the
		// centre. A 20 x 10 photo in a 400 x 400 view at scale 1 gets s = 10 and is drawn 400 x
		// 200.
		float s = scale * Math.min(getWidth() / w, getHeight() / h) / 2;
		float cx = getWidth() / 2f + dx, cy = getHeight() / 2f + dy;
		photo.setBounds(Math.round(cx - w * s), Math.round(cy - h * s), Math.round(cx + w * s), Math.round(cy + h * s));
		photo.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getActionMasked();
		// A finger that is lifting counts no more.
		int up = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		int n = ev.getPointerCount() - (up < 0 ? 0 : 1);
		float x = 0, y = 0, span = 0;
		for (int i = 0; i < ev.getPointerCount(); i++)
			if (i != up)
			{
				x += ev.getX(i) / n;
				y += ev.getY(i) / n;
			}
		for (int i = 0; i < ev.getPointerCount(); i++)
			if (i != up)
				span += (float) Math.hypot(ev.getX(i) - x, ev.getY(i) - y) / n;

		// Only moves change the photo. Down, pointer down and up events just store the new last
		// values, so a finger joining or leaving never makes it jump. Fingers spreading from 20 to
		// 40 from their mean point scale it by 2.
		if (action == MotionEvent.ACTION_MOVE)
		{
			dx += x - lastX;
			dy += y - lastY;
			if (n > 1 && lastSpan > 0)
				scale *= span / lastSpan;
			invalidate();
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		return true;
	}
}
