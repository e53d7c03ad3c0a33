/*
 * Result panel shown after a level, with an icon, a title, a message, and continue and restart
 * buttons whose clicks go to a ResultListener. Title, message and win flag are kept in fields, so
 * values set before the view exists are applied in onCreateView. updateState applies the win
 * layout once the views are there.
 */
package com.zalbenor.hittarget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ResultFragment extends Fragment {

    public ResultFragment() {
        titleView = null;
        messageView = null;
        won = false;
    }

    /**
     * Stores the text and the win flag first so they last until the view is created; the message
     * view is updated now only if it is already inflated.
     */
    public void showResult(boolean won, String message, boolean warning){
        this.message =  message;
        this.won = won;
        if (messageView != null)
            messageView.setText(message);
        updateState();
    }

    /**
     * Returns early until onCreateView has run. A win shows and enables restart with the success
     * icon, and a loss hides and disables it with the fail icon.
     */
    private void updateState() {
        if (restartButton == null || iconView  == null)
            return;

        if (won){
            restartButton.setVisibility(View.VISIBLE);
            restartButton.setEnabled(true);
            iconView.setImageDrawable(winIcon);
        } else {
            restartButton.setVisibility(View.GONE);
            restartButton.setEnabled(false);
            iconView.setImageDrawable(loseIcon);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.result_panel, container, false);

        iconView = (ImageView)v.findViewById(R.id.resultIcon);
        titleView = (TextView) v.findViewById(R.id.reusltTitle);
        messageView = (TextView) v.findViewById(R.id.resultMessage);
        // Both icons are loaded here, so the fragment must be attached to an activity when its
        // view is created.
        winIcon = getActivity().getResources().getDrawable(R.drawable.success);
        loseIcon = getActivity().getResources().getDrawable(R.drawable.fail);

        // Applies values that were set before the view existed.
        if (title != null)
            titleView.setText(title);
        if (message != null)
            messageView.setText(message);

        continueButton = (Button) v.findViewById(R.id.continueBtn);
        continueButton.setOnClickListener(new ContinueClickListener(this));

        restartButton = (Button) v.findViewById(R.id.restartBtn);
        restartButton.setOnClickListener(new RestartClickListener(this));

        // Applies the stored win flag now that the buttons and icon exist.
        updateState();

        return v;
    }

    public void onRestartClick(View v){
        // With no listener set, clicks on either button are ignored.
        if (listener != null)
            listener.onRestart();
    }

    public interface ResultListener {
        void onContinue();

        void onRestart();
    }

    public void onContinueClick(View v) {
       if (listener != null)
            listener.onContinue();
    }

    public void setListener(ResultListener listener){
        this.listener = listener;
    }

    /**
     * Stored for a later view creation as well as applied to a view that already exists.
     */
    public void setTitle(String s){
        this.title = s;
        if (titleView != null)
            titleView.setText(s);
    }

    private TextView titleView;
    private TextView messageView;
    private String title;
    private String message;
    private boolean won;
    private ResultListener listener;
    private Button continueButton;
    private Button restartButton;
    private ImageView iconView;
    private Drawable winIcon;
    private Drawable loseIcon;
}
