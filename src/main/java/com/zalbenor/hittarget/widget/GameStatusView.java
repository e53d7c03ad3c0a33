/*
 * Draws the game's heads-up overlay from the state of a BlockEngine: level and score boxes at the
 * top, a row of icons for targets already hit, a fading score-gain number above the center, hearts
 * for shots left and a marker at the last touch. The engine must be set with setBlockEngine before
 * the first draw, because every draw reads it. draw calls drawContents, which lays out each area
 * in dp from the view's edges and passes a shared paint to each helper, and each helper sets its
 * own color and style. setScoreAdd and setTouchPosition only store values that the next draw picks
 * up.
 */
package com.zalbenor.hittarget.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.hittarget.R;
import com.zalbenor.hittarget.engine.BlockEngine;
import com.zalbenor.hittarget.item.Bomb;
import com.zalbenor.hittarget.item.BlockTarget;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class GameStatusView extends View
{

	public GameStatusView(Context context)
	{
		this(context, null);
	}

	public GameStatusView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Labels and the two fixed icons are loaded once here from resources.
	 */
	public GameStatusView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		levelLabel = context.getResources().getString(R.string.lab_level);
		timeLabel = context.getResources().getString(R.string.lab_time);
		scoreLabel = context.getResources().getString(R.string.lab_score);
		unitLabel = context.getResources().getString(R.string.lab_unit);
		lifeDrawable = context.getResources().getDrawable(R.drawable.icon_heart);
		touchDrawable = context.getResources().getDrawable(R.drawable.white_dot);
	}

	private BlockEngine blockEngine = null;
	private String levelLabel = null;
	private String timeLabel = null;
	private String scoreLabel = null;
	private String unitLabel = null;
	private int scoreAdd = 0;
	/**
	 * Time of the last setScoreAdd call; the score-gain text fades over one second from this
	 * moment.
	 */
	private long scoreTime = System.currentTimeMillis();
	/**
	 * A value of -1 means no touch; the marker draws only when both coordinates are above 0.
	 */
	private float touchX = -1;
	private float touchY = -1;
	private Drawable lifeDrawable;
	private Drawable touchDrawable;
	/**
	 * Drawables keyed by resource id, so each block type's icon is loaded only once.
	 */
	private Map<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();

	private Drawable loadDrawable(int resId)
	{
		if (drawableCache.containsKey(resId))
			return drawableCache.get(resId);

		Drawable drawable = getContext().getResources().getDrawable(resId);
		drawableCache.put(resId, drawable);

		return drawable;
	}

	protected int dpToPx(double dp)
	{
		Resources r = super.getContext().getResources();
		return (int) (dp * r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	public void setTouchPosition(float x, float y)
	{
		touchX = x;
		touchY = y;
	}

	/**
	 * Synchronized on the view, so calls on the same instance run one at a time.
	 */
	protected synchronized void drawContents(Canvas canvas)
	{
		// Draws nothing until the engine has a level.
		if (blockEngine.getLevel() == null)
		{
			return;
		}

		if (canvas != null)
		{
			// A new paint each frame; since the helpers share it, each one resets color, style and
			// alpha before drawing.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Rect rct = new Rect(0, 0, getWidth(), getHeight());

			drawLevel(canvas, new Rect(rct.left + dpToPx(5), rct.top + dpToPx(5), rct.left + dpToPx(80),
					rct.top + dpToPx(26)), paint);
			drawScore(canvas, new Rect(rct.right - dpToPx(80), rct.top + dpToPx(5), rct.right
					- dpToPx(5), rct.top + dpToPx(26)), paint);
			// The item row runs from 100 dp after the left edge to 120 dp before the right edge,
			// between the level and score boxes.
			drawItems(canvas, new Rect(rct.left + dpToPx(100), rct.top + dpToPx(5), rct.right
					- dpToPx(120), rct.top + dpToPx(26)), paint);
			// The score-gain box sits 220 to 160 dp above the vertical center.
			drawScoreAdd(
					canvas,
					new Rect(rct.left + dpToPx(70), rct.centerY() - dpToPx(220), rct.right
							- dpToPx(70), rct.centerY() - dpToPx(160)), paint);
			// The lives row is 20 dp tall, 5 dp above the bottom edge.
			drawLives(canvas, new Rect(rct.left + dpToPx(5), rct.bottom - dpToPx(25), rct.right
					- dpToPx(5), rct.bottom - dpToPx(5)), paint);
			drawTouchMarker(canvas, paint);
		}
	}

	protected void drawTouchMarker(Canvas canvas, Paint paint)
	{
		if (touchY > 0 && touchX > 0)
		{
			// The marker is a 40 dp square centered on the touch point.
			int xy = dpToPx(20);
			touchDrawable.setAlpha(160);
			touchDrawable.setBounds((int) touchX - xy, (int) touchY - xy, (int) touchX + xy,
					(int) touchY + xy);
			touchDrawable.draw(canvas);
		}
	}

	protected void drawLives(Canvas canvas, Rect rct, Paint paint)
	{
		// Shots left are max shots minus shots fired. For example, 5 − 2 draws 3 hearts, each a
		// square of the row height. Zero or negative draws none.
		int shotsLeft = blockEngine.getMaxShots() - blockEngine.getShotsFired();
		Rect rctL = new Rect();

		for (int i = 0; i < shotsLeft; i++)
		{
			rctL.left = rct.left + rct.height() * i;
			rctL.right = rctL.left + rct.height();
			rctL.top = rct.top;
			rctL.bottom = rct.bottom;
			lifeDrawable.setBounds(rctL);
			lifeDrawable.setAlpha(160);
			lifeDrawable.draw(canvas);
		}
	}

	protected void drawItems(Canvas canvas, Rect rct, Paint paint)
	{
		// Icons are 80% of the row height wide but step by the full row height; in a 21 px row,
		// each is 16 px wide with a 21 px pitch.
		int s = (int) (rct.height() * 0.8f);
		Rect rct1 = new Rect(rct.left, rct.top, rct.left + s, rct.bottom);

		for (BlockTarget b : blockEngine.getLevel().getBlocks())
		{
			// Only targets already hit are shown in the item row, bombs never.
			if (b instanceof Bomb || !b.isHit())
			{
				continue;
			}

			// The block's type is used directly as a drawable resource id.
			Drawable drawable = loadDrawable(b.getType());
			drawable.setBounds(rct1);
			drawable.draw(canvas);
			rct1.left += rct1.height();
			rct1.right += rct1.height();
		}
	}

	protected void drawLevel(Canvas canvas, Rect rect, Paint paint)
	{
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(160);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(160);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dpToPx(14));
		// The level is shown counting from 1, as level id + 1.
		String s = levelLabel + ":  " + (blockEngine.getLevelId() + 1);
		// The text is centered horizontally, with its baseline one text size below the box top.
		canvas.drawText(s, rect.centerX() - paint.measureText(s) / 2,
				rect.top + paint.getTextSize(), paint);
	}

	protected void drawScoreAdd(Canvas canvas, Rect rect, Paint paint)
	{
		// Alpha falls linearly from 255 over 1000 ms; 250 ms after setScoreAdd it is 191, and from
		// 1000 ms on nothing is drawn.
		int alpha = (int) (255 * (1 - (System.currentTimeMillis() - scoreTime) / 1000f));

		if (alpha > 0)
		{
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(alpha);
			paint.setTextSize(dpToPx(82));
			String s = "+" + Integer.toString(scoreAdd);
			// The baseline is 1.5 text sizes below the box top.
			canvas.drawText(s, rect.centerX() - paint.measureText(s) / 2,
					rect.top + paint.getTextSize() + paint.getTextSize() / 2, paint);
		}
	}

	/**
	 * The overlay is drawn after super.draw, so it sits on top of the view's own content.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		drawContents(canvas);
	}

	protected void drawScore(Canvas canvas, Rect rect, Paint paint)
	{
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(160);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAlpha(160);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dpToPx(14));
		String s = scoreLabel + ":  " + blockEngine.getScore();
		canvas.drawText(s, rect.centerX() - paint.measureText(s) / 2,
				rect.top + paint.getTextSize(), paint);
	}

	public BlockEngine getBlockEngine()
	{
		return blockEngine;
	}

	public int getScoreAdd()
	{
		return scoreAdd;
	}

	/**
	 * Formats the time since the engine start as mm:ss, clamping negatives to zero; 125000 ms
	 * gives s 125, m 2 and "02:05".
	 */
	protected String getTime()
	{
		DecimalFormat format = new DecimalFormat("00");
		long l = System.currentTimeMillis() - blockEngine.getStartTime();
		int s = (int) ((l < 0 ? 0 : l) / 1000);
		int m = s / 60;
		s %= 60;
		return format.format(m) + ":" + format.format(s);
	}

	public void setBlockEngine(BlockEngine blockEngine)
	{
		this.blockEngine = blockEngine;
	}

	/**
	 * Restarts the fade clock, so each new gain is shown at full opacity again.
	 */
	public void setScoreAdd(int scoreAdd)
	{
		this.scoreAdd = scoreAdd;
		scoreTime = System.currentTimeMillis();
	}
}
