/*
 * Draws a button as a single drawable in a custom view, choosing the enabled or grayed image by
 * the view's enabled state. The constructor reads the scale rate and both drawables from XML
 * attributes. Each draw fills the background, fits the drawable as a centered square inside the
 * scaled area and, when text is set, writes the text below it. The setters only store values, and
 * nothing here requests a redraw, so changes appear at the next draw.
 */
package com.zalbenor.hittarget.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.hittarget.R;

public class DrawableButton extends View
{
	public DrawableButton(Context context)
	{
		this(context, null);
	}

	public DrawableButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DrawableButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		// Attributes that are missing keep their defaults: rate 1 and null drawables.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.custom);
		areaRate = array.getFloat(R.styleable.custom_areaRate, 1f);
		enabledDrawable = array.getDrawable(R.styleable.custom_enabledDrawable);
		disabledDrawable = array.getDrawable(R.styleable.custom_grayedDrawable);
		array.recycle();
	}
	
	private Drawable enabledDrawable = null;
	private Drawable disabledDrawable = null;
	private String text = null;
	private Paint paint = null;
	private int backColor = Color.TRANSPARENT;
	private double areaRate = 1.0;
	
	
	/**
	 * Converts dp to pixels against the 160 dpi baseline, truncating toward zero; at 320 dpi, 12
	 * dp gives 24 px.
	 */
	protected int dpToPx(double dp)
	{
		Resources r = super.getContext().getResources();
		return (int) (dp * r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
	
	protected void drawButton(Canvas canvas, Drawable drawable)
	{
		int textSize = dpToPx(12);
		int textHeight = dpToPx(20);
		
		// The paint is created lazily once and then reused, with its color and style reset on each
		// draw.
		if (paint == null)
		{
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		
		// With no drawable for the current state, nothing is drawn, not even the background.
		if (drawable == null)
		{
			return;
		}
		
		// Scales the area around the view's center; a 200x100 view at rate 0.8 gives 160x80 at
		// offset (20, 10).
		int width = (int) (getWidth() * areaRate);
		int height = (int) (getHeight() * areaRate);
		int x = (this.getWidth() - width) / 2;
		int y = (this.getHeight() - height) / 2;
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backColor);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		
		paint.setAlpha(255);
		if (text != null)
		{
			// Reserves a text strip at the bottom of the scaled area, so the image shrinks to make
			// room.
			height -= textHeight;
		}		
		
		// Fits a square on the shorter side; for 160x80 at (20, 10), the bounds are 60..140 by
		// 10..90.
		if (width > height)
		{
			drawable.setBounds(x + (width - height) / 2, y, x + (width + height) / 2, y + height);
		}
		else
		{
			int top = y + (height - width) / 2;
			// height now holds the drawable's bottom edge, used for the text below
			height = y + (height + width) / 2;
			drawable.setBounds(x, top, x + width, height);
		}
		
		drawable.draw(canvas);
		
		if (text != null)
		{
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(textSize);
			
			// Centers the text horizontally on the scaled area and puts its baseline one text size
			// below height.
			canvas.drawText(text, x + width / 2 - paint.measureText(text) / 2, height + textSize,
					paint);
		}
	}
	
	public double getAreaRate()
	{
		return areaRate;
	}
	
	public int getBackColor()
	{
		return backColor;
	}
	
	public String getText()
	{
		return text;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Chooses the drawable by enabled state on every draw, so toggling enabled swaps the image
		// at the next draw.
		drawButton(canvas, isEnabled() ? enabledDrawable : disabledDrawable);
	}
	
	public void setAreaRate(double areaRate)
	{
		this.areaRate = areaRate;
	}
	
	public void setBackColor(int backColor)
	{
		this.backColor = backColor;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}	
}
