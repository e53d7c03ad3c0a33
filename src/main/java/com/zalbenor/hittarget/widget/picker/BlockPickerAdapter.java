/*
 * Feeds a grid with one square text cell per level and uses a single unlock index to decide which
 * cells show the level name and which show the locked look. select changes that index and asks the
 * grid to rebuild its cells.
 */
package com.zalbenor.hittarget.widget.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbenor.hittarget.item.BlockSceneCreater;

import java.util.Vector;

/**
 * One grid cell per level: levels up to the unlocked one show their name on the unlocked
 * drawable, later ones show the locked drawable alone.
 */
public class BlockPickerAdapter extends BaseAdapter {
    private final Vector<BlockSceneCreater.Level> levels;
    private final int unlockedDrawable;
    private final int lockedDrawable;
    private final Context context;
    /**
     * Index of the last unlocked position; every position up to and including it is shown
     * unlocked.
     */
    private int unlockLevelId;

    public BlockPickerAdapter(Vector<BlockSceneCreater.Level> levels, int unlockLevelId,
                              int unlockedDrawable, int lockedDrawable, Context context) {
        this.levels = levels;
        this.unlockLevelId = unlockLevelId;
        this.unlockedDrawable = unlockedDrawable;
        this.lockedDrawable = lockedDrawable;
        this.context = context;
    }

    /**
     * Moves the last unlocked position and redraws the grid.
     */
    public void select(int unlockLevelId) {
        this.unlockLevelId = unlockLevelId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object getItem(int position) {
        return levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        // New cells are 64 dp square, which is 96 px at density 1.5; recycled cells keep the size
        // and style they already have.
        if (cell == null) {
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            cell = new TextView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.WHITE);
            cell.setTextSize(20);
        }
        // With unlockLevelId 1, positions 0 and 1 show names and position 2 is locked.
        if (position <= unlockLevelId) {
            cell.setBackgroundResource(unlockedDrawable);
            cell.setText(levels.get(position).getName());
        } else {
            cell.setBackgroundResource(lockedDrawable);
            // Clears any name that a recycled cell still carries.
            cell.setText("");
        }
        return cell;
    }
}
