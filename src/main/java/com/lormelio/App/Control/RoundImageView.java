/*
 * Clips the normal image drawing to a circle centred in the view, then strokes a border ring over
 * it. The border's thickness and colour are read once from XML attributes.
 */
package com.lormelio.App.Control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lormelio.App.R;

/** An image shown in a circle, with an optional border (attributes of roundedimageview). */
public class RoundImageView extends ImageView {

	private final Path clip = new Path();
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderThickness = 0;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		border.setColor(a.getColor(R.styleable.roundedimageview_border_outside_color, 0));
		// The attribute array is recycled once both values have been read.
		a.recycle();
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(borderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		// The clip is saved and restored around the image, so the border drawn afterwards is not
		// clipped.
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		// A stroke is centred on its circle, so the radius is reduced by half the thickness: a
		// 100×80 view with a 4 px border draws at radius 38, covering 36 to 40, inside the view.
		if (borderThickness > 0)
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderThickness / 2f, border);
	}
}
