/*
 * Hosts one game session: it inflates the game layout, wraps its GLSurfaceView in a RenderSurface,
 * and draws the BlockEngine's state through an OpenGLRender. Touch, engine and shot listeners are
 * all built around this fragment, so engine events come back here. Level loading runs off the UI
 * thread: showLoading starts a SceneLoadRunnable thread, and resetGame hides the spinner and
 * rebuilds the drawables. The engine lives as long as the fragment, not its view; onDestroyView
 * stops its worker.
 */
package com.zalbenor.hittarget;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zalbenor.hittarget.engine.BlockEngine;
import com.zalbenor.hittarget.engine.SoundManager;
import com.zalbenor.hittarget.gl.OpenGLRender;
import com.zalbenor.hittarget.render.RenderSurface;
import com.zalbenor.hittarget.widget.GameStatusView;

public class GameFragment extends Fragment {
	/**
	 * Still null only before the first onCreateView, which is how later view creations are told
	 * apart from the first.
	 */
	private RelativeLayout overlayView = null;	// Overlay view
	RenderSurface renderHost = null;    // Render View
	GameStatusView statusView = null;  // The status field
	private View loadingView = null;    // Loading view
	private Button soundButton = null;  // Sound/Mute button
	/**
	 * Created once with the fragment, so it outlasts view recreation; each onCreateView attaches
	 * new listeners and a new renderer to the same engine.
	 */
	BlockEngine engine = new BlockEngine();
	OpenGLRender renderer = null;
	ResultListener resultListener = null;
	
	/**
	 * Wall-clock milliseconds, set each time startEngine runs.
	 */
	long lastTickTime = 0;
	
	Handler uiHandler = new GameUpdateHandler(this);
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Stopping the worker can be interrupted; the exception is printed so view teardown
			// still finishes.
			engine.stopWorker();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.requestRefresh();
	}
	
	public void hideOverlay(){
		overlayView.setVisibility(View.GONE);
	}
	
    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates, e.g. 10 dp at 480 dpi gives 10
     * * 480 / 160 = 30 px. Needs an attached activity.
     */
    protected int dpToPx(double dp) {
        return (int)(dp * getActivity().getResources().getDisplayMetrics().densityDpi
                / DisplayMetrics.DENSITY_DEFAULT);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	  View view = inflater.inflate(R.layout.fragment_game, container, false);
	  
	  // On any creation after the first, the help overlay is hidden at once, so it shows at most
	  // on the first view.
	  boolean firstCreated = (overlayView == null);
	  overlayView = (RelativeLayout) view.findViewById(R.id.element_container);
	  if (!firstCreated)
		  hideOverlay();
	  
	  // Bind the view to the rendering host; 
	  renderHost = new RenderSurface((GLSurfaceView) view.findViewById(R.id.surface_view)); 
	  statusView = (GameStatusView) view.findViewById(R.id.game_status_view);
	  
	  loadingView = view.findViewById(R.id.loadingPanel);
	  soundButton = (Button) view.findViewById(R.id.sound_button);
	  
	  renderer = new OpenGLRender(this.getActivity(), OpenGLRender.LookToType.LOOK_ARROW);
	  // Drawables are built from the engine before the renderer is attached, so the first frame
	  // has geometry.
	  renderer.updateDrawables(engine);
	  renderHost.attachRenderer(renderer);
	  	  
	  // Set a touch listener to listen for touch events and interpret them as gesture
	  final GameTouchListener touchListener = new GameTouchListener(this);
	  renderHost.setTouchListener(touchListener);
	  overlayView.setOnClickListener(new EmptyClickListener(this));
	  
	  engine.setListener(new GameEngineListener(this));
	  engine.setShotListener(new EngineEventHandler(this));
	  
	  // consumeFirstRun returns true once per LivesManager singleton, so the overlay is kept only
	  // on the app's first game screen.
	  if (!LivesManager.getInstance().consumeFirstRun())
		  overlayView.setVisibility(View.GONE);

	  // Add a GestureStatus field
	  statusView.setBlockEngine(engine);

	  // Sets the sound icon to the current mute state.
	  updateButtonBackground();
	  return view;
	}
	
	public void setResultListener(ResultListener listener) {
		resultListener = listener;
	}
	

	/**
	 * Receives the final score, level and whether it was passed.
	 */
	interface ResultListener {
		public void onResult(int score, int level, boolean pass);
	}

	public void resetGame() {
		loadingView.setVisibility(View.GONE);
	    // update the drawables (basically, re-create them based on the new geometry)
	    renderer.updateDrawables(engine);
	    this.requestRefresh();
	}
	
	/**
	 * Only RESULT_OK is handled. Posting through loadingView runs the load on the UI thread.
	 */
	protected  void handleActivityResult(int resultCode, int level, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			loadingView.post(new LevelLoadRunnable(this, level));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Posting runs StartTimeRunnable after the current UI work, once the view is laid out.
		loadingView.post(new StartTimeRunnable(this));
	}

	/**
	 * This only moves the engine on to the next level. It shares this fragment's lock with
	 * startEngine and showLoading.
	 */
	public synchronized void nextLevel() {
	    engine.incrementLevelId();
	}

	public void selectLevel(int level) {
	    engine.setLevelId(level);
	}
	

	/**
	 * Request rendering a frame and post a refresh to the render thread
	 */
	public void requestRefresh() {
		// A frame is requested first, then the invalidate runnable is queued on the render thread.
		renderHost.requestFrame();
		renderHost.postToRenderThread(new ViewInvalidateRunnable(this));
	}
	
	protected void updateButtonBackground() {
		soundButton.setBackground(SoundManager.getInstance().isMuted() ?
			getResources().getDrawable(R.drawable.ic_music_off) : getResources().getDrawable(R.drawable.ic_music_on));
	}

	protected synchronized void startEngine() throws InterruptedException {
	    // Without a loaded level there is nothing to restart, so it returns quietly.
	    if (engine == null || engine.getLevel() == null)
	    	return;
	
	    lastTickTime = System.currentTimeMillis();
	    // The engine is restarted before movement begins; the new-shot sound plays between the
	    // two.
	    engine.restart();
	
	    SoundManager.getInstance().playNewShotSound();
	    engine.startMove();
	}

	public synchronized void showLoading() {
	    // A null renderer means onCreateView has not run yet, so no loading starts.
	    if (renderer != null) {
	        loadingView.setVisibility(ViewGroup.VISIBLE);
	        (new Thread(new SceneLoadRunnable(this))).start();
	    }
	}

	public GameFragment() {
		super();
	}

	public void onGotIt(View v){
		this.hideOverlay();
	}
	
}
