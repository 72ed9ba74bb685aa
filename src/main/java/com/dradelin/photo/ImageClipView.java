/*
 * Shows a bitmap that the user drags under a fixed square crop frame, then renders the framed area
 * into a bitmap of a requested size. A caller passes the image through setClipImage. The first
 * onDraw, or the first after refresh, runs initViewProperties, which sets the frame size, the zoom
 * limits and the starting offset from the view's measured size. Drags, zoom steps and rotation
 * change m_zoom, m_TX and m_TY, which resetMovingRect and roundTransferValue then clamp.
 * getClipBitmap repeats the same scale and translation on the output canvas, so it and the zoom
 * methods rely on the view having drawn once.
 */
package com.dradelin.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ImageClipView extends View implements View.OnTouchListener {

	private ProgressDialog mProgressDialog;
	
	///////////////////////////////////////////////////////////////////
	public static final String PATH_STORE_PHOTO = Environment
	.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"; 
	///////////////////////////////////////////////////////////////////
	
	/*
	 * ///////////////////////////////////////////////////////////
	 * ////////////////// Defined Static Value //////////////////
	 */

	public final static int GRAVITY_TOP = 0;
	public final static int GRAVITY_CENTER = 1;
	public final static int GRAVITY_BOTTOM = 2;
	
	/**
	 * Sets where the frame and the starting image sit vertically. Each switch handles only the
	 * three GRAVITY values; any other value leaves the top edge as it was.
	 */
	private int m_gravity = GRAVITY_CENTER;
	
	public final static int k_ZOOM_FILTER_DISTANCE = 15;

	/* ////////////////// Defined Static Value //////////////////
	 * ///////////////////////////////////////////////////////////
	 * ///////////////////////////////////////////////////////////
	 */

	private Bitmap m_bitmap;			//Src Bitmap
	private Rect m_fullRect = new Rect();
	private Rect m_clipRect = new Rect();
	private Paint m_paint;
	private int m_specSizeWidth;
	private int m_specSizeHeight;
	private int m_dstW;
	private int m_dstH;
	/**
	 * Also set by refresh. setClipImage does not set it, so a bitmap swapped in after the first
	 * draw needs refresh() before its layout is recomputed.
	 */
	private boolean m_forceReInit = true;
	DisplayMetrics m_dm = new DisplayMetrics();
	
	//////////////////////////////////////////////
	//Operation for Clip View!
	float m_oriTX;		//Finger Original Position X
	float m_oriTY;		//Finger Original Position Y
		
	float m_mX;
	float m_mY;
	
	////////////////////////////////////////////////////////////
	//Using for Scale and Affine!
	private float m_maxZoomLevel;		//Max Scale Value
	private float m_minZoomLevel;		//Min Scale Value	
	
	Matrix m_matrix = new Matrix();
	
	boolean m_clipMode = true;			//Shows the clip rectangle and crops to it
	
 	/**
 	 * Screen position of the scaled bitmap's top-left corner, in view pixels.
 	 */
 	float m_TX;		//Bitmap Save Position
 	float m_TY;		//Bitmap Save Position
 	
 	float m_preTX;		//Pre-Bitmap Save Position
 	float m_preTY;		//Pre-Bitmap Save Position

 	/**
 	 * Bounds that roundTransferValue keeps covered. In clip mode these are the frame edges;
 	 * otherwise they shrink to the view's centre point.
 	 */
 	int m_leftClip, m_rightClip, m_topClip, m_buttomClip;
 	
	float m_zoom;
	private boolean m_isMultouch = false;
	float m_scaledBitmapW;
	float m_scaledBitmapH;
	int m_clipRectSizeW;
	int m_clipRectSizeH;
	
	public boolean isBitmapAvailable()
	{
		if(m_bitmap == null)
		{
			return false;
		}
		
		return true;
	}

	public ImageClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHelpFuntion (context);
	}
	
	public ImageClipView(Context context) {
		super(context);
		initHelpFuntion (context);
	}
	
	/**
	 * The cast needs an Activity context. The white 2px stroke paint draws the frame outline and
	 * also sets the alpha used when drawing the bitmap.
	 */
	private void initHelpFuntion (Context context) {
		setOnTouchListener(this);
		setLongClickable(true);
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(m_dm);
		
		m_bitmap = null;
		
		m_paint = new Paint();
		m_paint.setColor(Color.WHITE);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(2.0f);
		m_paint.setAntiAlias(true);
		m_paint.setAlpha(255);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_bitmap != null) {
			// Layout is deferred to drawing because getWidth and getHeight are only known after
			// the view has been laid out.
			if (m_forceReInit) {
				initViewProperties();
				m_forceReInit = false;
			}
			m_matrix.reset();

			// Scaling before translating keeps m_TX and m_TY in screen pixels, whatever the zoom.
			m_matrix.postScale(m_zoom, m_zoom);
			m_matrix.postTranslate(m_TX, m_TY);

			if (m_clipMode) {
				// The whole image is drawn at alpha 200 first. clipRect then narrows drawing to
				// the frame, and the second draw is opaque, so only the part outside the frame
				// looks dimmed.
				canvas.clipRect(m_fullRect);
				m_paint.setAlpha(200);
				
				//Drawing 100% image.
				canvas.drawBitmap(m_bitmap, m_matrix, m_paint);				

				canvas.clipRect(m_clipRect);
				m_paint.setAlpha(255);
			}
			
			canvas.drawBitmap(m_bitmap, m_matrix, m_paint);			
			
			if(m_clipMode) {
				canvas.drawRect(m_clipRect, m_paint);
			}
		} else {
			Log.e("ImageClipView", "m_bitmap is null");
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		onSingleTouchEvent (event);
		// Returning false passes the event on to View.onTouchEvent. Because the view is
		// long-clickable, that consumes ACTION_DOWN, so MOVE and UP events still reach this
		// listener.
		return false;
	}

	/**
	 * Rotates the bitmap by the given degrees and recycles the old one; for example, 90 turns
	 * 400x300 into 300x400. The zoom is kept, and the offset is clamped again against the new
	 * size.
	 */
	public void translation (int rotation) {
		int w =  m_bitmap.getWidth();    //获取位图的宽    
        int h =  m_bitmap.getHeight();    //获取位图的高
		
		Matrix matrix =  new Matrix();    
        matrix.postScale(1.0f, 1.0f);      
        matrix.postRotate (rotation);
        Bitmap temp = Bitmap.createBitmap(m_bitmap, 0, 0, w, h, matrix, false);
		
        m_bitmap.recycle();
        m_bitmap = null;
        m_bitmap = temp;
        resetMovingRect ();
        roundTransferValue ();
        postInvalidate();
	}
	
	public void setClipImage (Bitmap bitmap) {
		m_bitmap = bitmap;
		
		m_clipMode = false;
	}

	public void setClipImage(Bitmap bitmap, int dstW, int dstH) {
		m_bitmap = bitmap;

		m_dstW = dstW;
		m_dstH = dstH;

		m_clipMode = true;
	}
	
	public void setClipImage(Bitmap bitmap, int dstW, int dstH, int gravity) {
		m_bitmap = bitmap;

		m_dstW = dstW;
		m_dstH = dstH;

		m_clipMode = true;

		this.m_gravity = gravity;
	}	
	
	//Using for Zoom-In Effect.
	public void setZoomIn () {
		float a_oldZoom = m_zoom; 
		m_zoom /= 1.1f; 
		if (m_zoom < m_minZoomLevel) m_zoom = m_minZoomLevel;
		
		m_TX += (m_bitmap.getWidth()*(a_oldZoom - m_zoom))/2.0f;
		m_TY += (m_bitmap.getHeight()*(a_oldZoom - m_zoom))/2.0f;

		resetMovingRect ();
		roundTransferValue ();
		this.postInvalidate();
		
	}
	
	//Using for Zoom-Out Effect.
	public void setZoomOut () {
		// Multiplies the zoom by 1.1, up to m_maxZoomLevel, and shifts the offset by half the size
		// change to keep the centre fixed.
		float a_oldZoom = m_zoom;
		m_zoom *= 1.1f;
		if (m_zoom > m_maxZoomLevel) m_zoom = m_maxZoomLevel;
		
		m_TX += (m_bitmap.getWidth()*(a_oldZoom - m_zoom))/2.0f;
		m_TY += (m_bitmap.getHeight()*(a_oldZoom - m_zoom))/2.0f;

		resetMovingRect ();
		roundTransferValue ();
		this.postInvalidate();
	} 
	
	/**
	 * In clip mode the edges match m_clipRect, but right and bottom are exclusive here.
	 */
	private void resetMovingRect () {
		m_scaledBitmapW = m_zoom * m_bitmap.getWidth();
		m_scaledBitmapH = m_zoom * m_bitmap.getHeight();
		
		if (m_clipMode) {
			m_leftClip = (m_specSizeWidth - m_clipRectSizeW)/2;
			
			switch(m_gravity) {
				case GRAVITY_TOP:
					m_topClip = 0;
					break;
				case GRAVITY_CENTER:
					m_topClip = (m_specSizeHeight - m_clipRectSizeH)/2;
					break;
				case GRAVITY_BOTTOM:
					m_topClip = m_specSizeHeight - m_clipRectSizeH;
					break;
			}
			m_rightClip = m_leftClip + m_clipRectSizeW;
			m_buttomClip = m_topClip + m_clipRectSizeH;
		
		}else {
			m_leftClip = m_specSizeWidth/2;
			m_topClip = m_specSizeHeight/2;	
			
			m_rightClip = m_leftClip;
			m_buttomClip = m_topClip;
		}			
	}
	
	/**
	 * Keeps the image's left edge at or left of m_leftClip and its right edge at or right of
	 * m_rightClip, and the same vertically. For a frame from 60 to 420 and a scaled width of 500,
	 * m_TX stays within [-80, 60]. If the image is narrower than the frame, the second check runs
	 * last and wins.
	 */
	private void roundTransferValue () {
		m_TX = Math.min(m_TX, m_leftClip);
		float temp2 = m_rightClip - m_scaledBitmapW;
		if (m_TX < temp2)
			m_TX = Math.max(m_TX, temp2);
		
		m_TY = Math.min(m_TY, m_topClip);
		temp2 = m_buttomClip - m_scaledBitmapH;
		if (m_TY < temp2)
			m_TY = Math.max(m_TY, temp2);
	}

	/**
	 * DOWN records the finger position and the current offset. MOVE adds the finger's movement to
	 * that saved offset and clamps it. UP stores the result as the base for the next drag.
	 */
	private void onSingleTouchEvent(MotionEvent event) {
		int act = event.getAction();
		if(act == MotionEvent.ACTION_DOWN) {
			m_oriTX = event.getX();
			m_oriTY = event.getY();
			m_preTX = m_TX;
			m_preTY = m_TY;
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (m_isMultouch) {
				m_oriTX = event.getX();
				m_oriTY = event.getY();
				m_preTX = m_TX;
				m_preTY = m_TY;
				m_isMultouch = false;
			}
			
			m_TX = m_preTX + event.getX() - m_oriTX;
			m_TY = m_preTY + event.getY() - m_oriTY;			

			roundTransferValue ();
			
			this.postInvalidate();
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			m_preTX = m_TX;
			m_preTY = m_TY;
			this.postInvalidate();
		}
	}
	
	private void initViewProperties () {
		m_specSizeWidth = getWidth();
		m_specSizeHeight = getHeight();
		m_fullRect.left = 0;
		m_fullRect.top = 0;
		m_fullRect.right = m_specSizeWidth;
		m_fullRect.bottom = m_specSizeHeight;
		m_matrix.reset();
		
		
		//For clipview
		if (m_clipMode) {
			// The frame is a square 90% of the smaller view side; for a 480x800 view that is 432.
			m_clipRectSizeW = m_clipRectSizeH = Math.min(m_specSizeWidth, m_specSizeHeight)*9/10;
		}else if (m_bitmap != null) {
			float bitmapScale = (float)m_bitmap.getWidth()/(float)m_specSizeWidth;
			if (bitmapScale > ((float)m_bitmap.getHeight())/((float)m_specSizeHeight)) {
				m_clipRectSizeW = m_clipRectSizeH = m_specSizeWidth;
			}else {
				m_clipRectSizeH = m_specSizeHeight;
				m_clipRectSizeW = m_specSizeHeight;
			}
		}else {
			m_clipRectSizeW = m_clipRectSizeH = Math.min(m_specSizeWidth, m_specSizeHeight);
		}
		m_clipRect.left = (m_specSizeWidth - m_clipRectSizeW)>>1;
		switch(m_gravity) {
			case GRAVITY_TOP:
				m_clipRect.top = 0;
				break;
			case GRAVITY_CENTER:
				m_clipRect.top = (m_specSizeHeight - m_clipRectSizeH)>>1;
				break;
			case GRAVITY_BOTTOM:
				m_clipRect.top = m_specSizeHeight - m_clipRectSizeH;
				break;
		}
		m_clipRect.right = m_clipRect.left + m_clipRectSizeW - 1;
		m_clipRect.bottom = m_clipRect.top + m_clipRectSizeH - 1;

		// In clip mode the larger ratio makes the image cover the frame; otherwise the smaller
		// ratio makes it fit. Example: a 1000x800 image in a 432 frame gives max(0.54, 0.432) =
		// 0.54, which is 540x432.
		if (m_clipMode)
			m_minZoomLevel = Math.max(((float)m_clipRectSizeH)/m_bitmap.getHeight(), 
				((float)m_clipRectSizeW)/m_bitmap.getWidth());
		else
			m_minZoomLevel = Math.min(((float)m_clipRectSizeH)/m_bitmap.getHeight(), 
					((float)m_clipRectSizeW)/m_bitmap.getWidth());
		
		m_zoom = m_minZoomLevel;
	
		// The maximum is 2, or twice the minimum when the minimum is already above 1.
		if (m_minZoomLevel > 1) m_maxZoomLevel = m_minZoomLevel*2.0f;
		else m_maxZoomLevel = 2;
		
		resetMovingRect ();
		
		// Centred horizontally and placed vertically by gravity. This starting offset is not
		// clamped.
		m_TX = (m_specSizeWidth - m_scaledBitmapW)/2.0f;
		switch(m_gravity) {
			case GRAVITY_TOP:
				m_TY = 0;
				break;
			case GRAVITY_CENTER:
				m_TY = (m_specSizeHeight - m_scaledBitmapH)/2.0f;
				break;
			case GRAVITY_BOTTOM:
				m_TY = m_specSizeHeight - m_scaledBitmapH;
				break;
		}		
	}

	/**
	 * tx works out to m_TX minus the frame's left edge, so the frame's corner lands at the output
	 * origin. Scaling by m_dstW / m_clipRectSizeW then maps the frame's width onto the output; for
	 * a 432 frame and a 216 output the scale is 0.5. Any exception returns null.
	 */
	public Bitmap getClipBitmap() {
		try{
			Bitmap bitmap = Bitmap.createBitmap(m_dstW, m_dstH, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);

			Matrix matrix = new Matrix();
			matrix.reset();
			float scale = ((float)m_dstW)/((float)m_clipRectSizeW);

			float tx = m_TX + (m_clipRectSizeW - m_specSizeWidth)/2;
			float ty = 0;
			switch(m_gravity) {
				case GRAVITY_TOP:
					ty = m_TY;
					break;
				case GRAVITY_CENTER:
					ty = m_TY + (m_clipRectSizeH - m_specSizeHeight)/2;
					break;
				case GRAVITY_BOTTOM:
					ty = m_TY + (m_clipRectSizeH - m_specSizeHeight);					
					break;
			}		

			matrix.postScale(m_zoom, m_zoom);
			matrix.postTranslate(tx, ty);
			matrix.postScale(scale, scale);

			canvas.drawBitmap(m_bitmap, matrix, m_paint);

			return bitmap;
		}catch(Exception e) {
			return null;
		}
	}

	/**
	 * Makes the next draw recompute the layout from the current size and bitmap, which resets the
	 * zoom and offset.
	 */
	public void refresh() {
		m_forceReInit = true;
		this.postInvalidate();
		
	}
}
