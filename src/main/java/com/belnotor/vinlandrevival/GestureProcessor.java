/*
 * Turns touch events into pinch-zoom calls to native code. ProceedAllGestures passes each
 * MotionEvent to a ScaleGestureDetector. Its listener reports phase 0 at begin, 1 during and 2 at
 * end, each with the focus point and scale factor. The listener also sets isSomesingActive, which
 * ProceedAllGestures returns so the caller knows whether a pinch is in progress. The constructor
 * needs FullscreenActivity.mSingleton to be set already.
 */
package com.belnotor.vinlandrevival;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

class GestureProcessor
{
    private ScaleGestureDetector mScaleDetector;
    boolean isSomesingActive = false;     
    
    public GestureProcessor() {
    	mScaleDetector = new ScaleGestureDetector(FullscreenActivity.mSingleton, new MyScaleGestureListener(this));
    }
    
    public boolean ProceedAllGestures(MotionEvent e) {
    	boolean prevScale = isSomesingActive;
    	
    	mScaleDetector.onTouchEvent(e);
    	    	
    	return isSomesingActive;
    }
    
    private class MyScaleGestureListener
	implements ScaleGestureDetector.OnScaleGestureListener {
    	
    	private GestureProcessor parentProcessor;
    	
    	public MyScaleGestureListener(GestureProcessor parent) {
    		parentProcessor = parent;
    	}

    	@Override
    	public boolean onScale(ScaleGestureDetector detector) {
    		parentProcessor.isSomesingActive = true;
    		NativeEngine.onZoomPinch(1, detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
    		// Returning false marks the event as unhandled, so the detector keeps accumulating and
    		// the scale factor stays relative to the span at the last handled event.
    		return false;
    	}
    	
    	@Override
    	public boolean onScaleBegin(ScaleGestureDetector detector) {
    		parentProcessor.isSomesingActive = true;
    		NativeEngine.onZoomPinch(0, detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
    		// Returning true is needed for the detector to go on calling onScale and onScaleEnd
    		// for this gesture.
    		return true;
    	}
    	
    	@Override
    	public void onScaleEnd(ScaleGestureDetector detector) {
    		parentProcessor.isSomesingActive = false;
    		NativeEngine.onZoomPinch(2, detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
    	}
    }
}
