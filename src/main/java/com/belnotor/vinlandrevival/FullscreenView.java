package com.belnotor.vinlandrevival;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view: the renderer drives NativeEngine, touches go to the engine unless a pinch
 * is in progress.
 */
public class FullscreenView extends GLSurfaceView
{
	private GestureProcessor mGestureProcessor;

	public FullscreenView(Context context)
	{
		super(context);
		mGestureProcessor = new GestureProcessor();
		setEGLContextClientVersion(2);
		setRenderer(new EngineRenderer());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!mGestureProcessor.ProceedAllGestures(event))
		{
			final int index = event.getActionIndex();
			NativeEngine.onTouch(event.getActionMasked(), (int) event.getX(index), (int) event.getY(index));
		}
		return true;
	}

	private static class EngineRenderer implements GLSurfaceView.Renderer
	{
		private boolean mSurfaceCreated = false;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// A later surface means the old GL context and the engine's GPU resources are gone.
			if (mSurfaceCreated)
				NativeEngine.onDeviceLost();
			mSurfaceCreated = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			NativeEngine.init(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			NativeEngine.step();
		}
	}
}
