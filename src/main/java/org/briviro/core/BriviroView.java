/*
 * SurfaceView that draws a frame by locking its holder's canvas, clearing it to black and letting
 * VirtualDeviceManager paint into it, limited to a dirty rectangle when one is given. Drawing
 * happens only while the surface exists and the view is attached. The surface callbacks and the
 * attach and detach hooks keep those two flags, and attaching or a surface change starts a full
 * redraw. Trackball events go straight to VirtualDeviceManager.
 */
package org.briviro.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import unnamed.DirtyRect;
import unnamed.DisplayView;
import unnamed.VirtualDeviceManager;

public final class BriviroView extends SurfaceView implements SurfaceHolder.Callback, DisplayView {

	/**
	 * surfaceReady follows surfaceCreated and surfaceDestroyed, and attached follows the window
	 * attach hooks; drawFrame needs both to be true.
	 */
	private boolean surfaceReady, attached;
	private SurfaceHolder surfaceHolder;

	public static final int DEFAULT_ID = 268049792;
	/**
	 * Static and never assigned in this class; getScreenBitmap returns whatever other code stores
	 * here.
	 */
	public static Bitmap screenBitmap;

	public BriviroView(Context context) {
		super(context);
		setId(DEFAULT_ID);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		surfaceHolder = getHolder();
		// Tries the hardware surface type first, then GPU, then normal, falling back only when
		// setType throws.
		try {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		} catch (Exception e) {
			try {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			} catch (Exception e1) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
		}
	}

	@Override
	public final void drawFrame(DirtyRect region) {
		if (!surfaceReady || !attached) {
			return;
		}
		idle = false;
		// Locks on the holder so that two threads calling drawFrame cannot both hold the canvas.
		synchronized (surfaceHolder) {
			Canvas c = surfaceHolder.lockCanvas();
			// lockCanvas can return null when no surface is available, and the frame is then
			// skipped.
			if (c != null) {
				c.drawColor(Color.BLACK);
				// A null region lets VirtualDeviceManager draw the whole canvas; otherwise the
				// DirtyRect edges are copied into an Android Rect.
				VirtualDeviceManager.draw(c, region != null ? new Rect(region.left, region.top, region.right, region.bottom) : null);
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
		idle = true;
	}

	/**
	 * False only while drawFrame is painting.
	 */
	private boolean idle = true;

	@Override
	public final View getView() {
		return this;
	}

	@Override
	public final Bitmap getScreenBitmap() {
		return screenBitmap;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The callback is registered before attached is set, and the drawFrame below paints only
		// if the surface was already created.
		surfaceHolder.addCallback(this);
		attached = true;
		drawFrame(null);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		surfaceHolder.removeCallback(this);
		attached = false;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Any change of format or size redraws the full frame.
		drawFrame(null);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}


	@Override
	public final boolean onTrackballEvent(MotionEvent event) {
		return VirtualDeviceManager.onTrackballEvent(event);
	}
}
