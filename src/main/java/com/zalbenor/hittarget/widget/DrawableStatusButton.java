/*
 * Draws one drawable picked from a status-to-drawable map, with optional text underneath. Callers
 * register drawables per status with setDrawable and switch between them with setStatus. setStatus
 * also sets the view's enabled flag (status 0 disables it) and requests a redraw. When a fixed
 * button width is set, the drawable is a square of that size centered in the view; otherwise it
 * fills the largest centered square that fits.
 */
package com.zalbenor.hittarget.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class DrawableStatusButton extends View
{
	public DrawableStatusButton(Context context)
	{
		this(context, null);
	}

	public DrawableStatusButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DrawableStatusButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Fixed square size in pixels; 0 or less means the drawable fits the view instead.
	 */
	private int buttonWidthPx = 0;
	/**
	 * Maps a status to its drawable; a status with no entry, or one mapped to null, draws nothing.
	 */
	private Map<Integer, Drawable> drawableMap = new HashMap<Integer, Drawable>();
	/**
	 * Starts at 1, the enabled state; 0 is the disabled one.
	 */
	private int status = 1;
	private String text = null;
	private Paint paint = null;

	/**
	 * Inverse of dpToPx against the 160 dpi baseline; at 320 dpi, 24 px gives 12 dp.
	 */
	protected double pxToDp(int px)
	{
		Resources r = super.getContext().getResources();
		return 1.0 * px * DisplayMetrics.DENSITY_DEFAULT / r.getDisplayMetrics().densityDpi;
	}

	protected int dpToPx(double dp)
	{
		Resources r = super.getContext().getResources();
		return (int) (dp * r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	protected void drawStatusDrawable(Canvas canvas)
	{
		int textSize = dpToPx(12);
		int textHeight = dpToPx(20);
		Drawable drawable = null;

		if (drawableMap.containsKey(status))
		{
			drawable = drawableMap.get(status);
		}

		if (drawable == null)
		{
			return;
		}

		int width = getWidth();
		int height = getHeight();

		if (this.text != null)
		{
			// Takes a text strip off the bottom before the drawable is placed.
			height -= textHeight;
		}

		if (buttonWidthPx > 0)
		{
			// The fixed-size square is centered in the remaining area; a 40 px button in a 100x80
			// area spans 30..70 by 20..60.
			drawable.setBounds((width - buttonWidthPx) / 2, (height - buttonWidthPx) / 2,
					(width + buttonWidthPx) / 2, (height + buttonWidthPx) / 2);
		}
		else if (width > height)
		{
			drawable.setBounds((width - height) / 2, 0, (width + height) / 2, height);
		}
		else
		{
			int top = (height - width) / 2;
			// height now holds the drawable's bottom edge, used for the text below
			height = (height + width) / 2;
			drawable.setBounds(0, top, width, height);
		}

		drawable.draw(canvas);

		if (this.text != null)
		{
			// The paint is built on the first text draw and keeps that text size, color and style
			// afterwards.
			if (paint == null)
			{
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.GRAY);
				paint.setStyle(Paint.Style.STROKE);
				paint.setTextSize(textSize);
			}

			// The baseline goes one text size below height, which is the drawable's bottom edge
			// only in the tall-view branch.
			canvas.drawText(text, width / 2 - paint.measureText(text) / 2, height + textSize, paint);
		}
	}

	/**
	 * Returns the stored pixel width converted back to dp, so truncation in setButtonWidth can
	 * make it differ slightly from the value set.
	 */
	public double getButtonWidth()
	{
		return pxToDp(buttonWidthPx);
	}

	public int getStatus()
	{
		return status;
	}

	public String getText()
	{
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		drawStatusDrawable(canvas);
	}

	/**
	 * Stores the width in pixels, converted at the current density.
	 */
	public void setButtonWidth(double dp)
	{
		this.buttonWidthPx = dpToPx(dp);
	}

	/**
	 * Maps disabled to status 0 and enabled to status 1, discarding any other status set before.
	 */
	public void setDisabled(boolean disabled)
	{
		setStatus(disabled ? 0 : 1);
	}

	public void setDrawable(int status, Drawable drawable)
	{
		drawableMap.put(status, drawable);
	}

	public void setStatus(int status)
	{
		this.status = status;
		// Any status other than 0 counts as enabled.
		setEnabled(status == 0 ? false : true);
		invalidate();
	}

	public void setText(String text)
	{
		// Unlike setStatus, this does not request a redraw.
		this.text = text;
	}
}
