package com.zalbenor.hittarget.render;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Thin wrapper around the game's {@link GLSurfaceView}: sets up a GLES 2
 * context, attaches the renderer and forwards touch input, posted work and
 * repaint requests to the view.
 */
public class RenderSurface {

    private GLSurfaceView surface = null;

    public RenderSurface( GLSurfaceView surface ) {
        this.surface = surface;
        this.surface.setEGLContextClientVersion( 2 );
        // RGBA 8 bits per channel, a 16-bit depth buffer and no stencil; the alpha channel matches
        // the translucent holder format set next.
        this.surface.setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
        this.surface.getHolder().setFormat( PixelFormat.TRANSLUCENT );
    }

    public GLSurfaceView getSurface() {
        return surface;
    }

    public void attachRenderer( GLSurfaceView.Renderer renderer ) {
        surface.setRenderer( renderer );
        // Frames are drawn only when requestFrame asks for one. setRenderMode needs the render
        // thread that setRenderer creates, so keep this order.
        surface.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
    }

    public void setTouchListener( View.OnTouchListener listener ) {
        surface.setOnTouchListener( listener );
    }

    public boolean postToRenderThread( Runnable runnable ) {
        return surface.post( runnable );
    }

    public void requestFrame() {
        surface.requestRender();
    }
}
