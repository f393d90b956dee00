/*
 * Live wallpaper whose engine draws a background that slides with the launcher offset, with scaled
 * heart and dot bitmaps rising over it from below the screen and wrapping at the edges. A
 * preference change rebuilds the items with setupItems and then respawns them with initItemsPos.
 * Surface size and launcher offsets set the background source rectangle. drawFrame moves the items
 * with updatePhysics, paints them with updateDrawing, and while the wallpaper is visible reposts
 * itself every 20 ms through the shared Handler.
 */
package com.quanotra.livewallpaper.garhelloween;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

//################################################################################################
// Name : Hearts.java
// Objects : WallpaperService
//###############################################################################################
public class Hearts extends WallpaperService 
{
	public static final String SHARED_PREFS_NAME="settings";

	/**
	 * Every engine posts its _drawingTask through this one Handler; drawFrame and the visibility
	 * and surface callbacks remove the task and post it again here.
	 */
	private final Handler _handler = new Handler();

	//########################
	// Method name : onCreate
	//########################
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	//##############################
	// Method name : onDestroy
	//##############################
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	//################################
	// Method name : onCreateEngine
	//################################
	@Override
	public Engine onCreateEngine() 
	{
		return new HeartsEngine();
	}

	//###########################################
	// Class name : HeartsEngine
	//###########################################
	class HeartsEngine extends Engine implements  SensorEventListener ,SharedPreferences.OnSharedPreferenceChangeListener
	{
		private SensorManager   _sensorManager;
		private boolean _isRotate	= false;
		/**
		 * Initialised as a field, so the preferences are already loaded when the constructor body
		 * registers the listener.
		 */
		private SharedPreferences _prefs = Hearts.this.getSharedPreferences(SHARED_PREFS_NAME,Context.MODE_PRIVATE);
		private ArrayList<ElementItem> _elements = new ArrayList<ElementItem>();
		/**
		 * Overwritten by setupItems from the "total" preference, so this initial value is never
		 * used for drawing.
		 */
		private int _total = 12;

		/**
		 * -1 means no finger is moving; only ACTION_MOVE stores real coordinates.
		 */
		private float _touchX = -1;
		private float _touchY = -1;

		private boolean _visible;
		private Bitmap _bg = null;

		/**
		 * Zero until onSurfaceChanged, so the placement done from the constructor puts every item
		 * at x 0 and y 100 until the real size arrives.
		 */
		private int _viewWidth = 0;
		private int _viewHeight = 0;

		private Rect _srcRect;
		private Rect _dstRect;

		/**
		 * Holds the latest accelerometer reading, with x negated and y as reported.
		 */
		private PointF _force	= new PointF(0,0);
		private float _gravity	= 0.01f;


		//################################################
		// Name : HeartsEngine
		// Desc : listen to settings and load items
		//################################################
		public HeartsEngine()
		{
			// Registered before the first load, so a later settings change also rebuilds the
			// items.
			_prefs.registerOnSharedPreferenceChangeListener(this);
			// Called once with a null key to load the current settings; the handler ignores the
			// key, so null is accepted.
			this.onSharedPreferenceChanged(_prefs, null);
		}

		//################################################
		// Name : onSharedPreferenceChanged
		// Desc : setting changes and adjust
		//################################################
		public void onSharedPreferenceChanged (SharedPreferences prefs, String key) 
		{		
			_isRotate = _prefs.getBoolean("rotation",false);

			// The default "Pink" matches no branch in HeartsTheme or HeartsColor, so a missing
			// setting gives bg1 and heart1.
			this.setupItems(prefs.getString("theme", "Pink"),
					prefs.getString("color", "Pink"),
					prefs.getString("total", "12"));	

			// New items all start at (0,0) with zero velocity, so they need positions and
			// velocities before the next frame.
			this.initItemsPos();
		}

		//################################################
		// Name : onCreate
		//################################################
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);

			//for sensor
			_sensorManager = (SensorManager)Hearts.this.getSystemService(Context.SENSOR_SERVICE); 

			// Every accelerometer found is registered at SENSOR_DELAY_GAME, and each reading
			// replaces _force.
			List<Sensor> sensors = _sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER); 

			for(Sensor sensor : sensors)  
			{
				_sensorManager.registerListener(this,sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
		//################################################
		// Name : onDestroy
		// Desc : remove messages
		//################################################
		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			_bg.recycle();
			_sensorManager.unregisterListener(this);
			_prefs.unregisterOnSharedPreferenceChangeListener(this);
			// Removes any pending frame so that no draw is scheduled after the engine is gone.
			_handler.removeCallbacks(_drawingTask);


		}
		//################################################
		// Name : onVisibilityChanged
		// Desc : 
		//################################################
		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			this._visible = visible;
			if (visible) 
			{
				// Draws at once and, since _visible is now true, starts the 20 ms repost loop.
				drawFrame();
			} 
			else 
			{
				// Stops the loop; drawFrame only reposts while _visible is true.
				_handler.removeCallbacks(_drawingTask);
			}
		}
		//################################################
		// Name : onSurfaceChanged
		// Desc : resize screen
		//################################################
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,int width, int height) 
		{
		
			super.onSurfaceChanged(holder, format, width, height);

			this._viewWidth  = width;
			this._viewHeight	= height;

			// The new size is stored first, so items respawn across the new width, 100 px below
			// the new bottom edge.
			this.initItemsPos();
			// Resets the background window to its left edge until the next offset change.
			this.updateDrawingBoundary(0);
			this.drawFrame();
		
		}
		//################################################
		// Name : onSurfaceCreated
		// Desc : 
		//################################################
		// default
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) 
		{
			super.onSurfaceCreated(holder);
		}
		//################################################
		// Name : onSurfaceDestroyed
		// Desc : 
		//################################################
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);

			// Clearing the flag stops drawFrame from posting another frame onto a surface that is
			// gone.
			this._visible = false;
			_handler.removeCallbacks(_drawingTask);
		
		}
		//################################################
		// Name : onOffsetsChanged
		// Desc : 
		//################################################
		// xOffset,yOffset for 'scrolling'
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,float xOffsetStep, float yOffsetStep,int xPixelOffset, int yPixelOffset) 
		{
	
			// An xOffset from 0 to 1 slides the window across the part of the background that is
			// wider than the screen.
			this.updateDrawingBoundary(xOffset);
			this.drawFrame();
	
		}
		//################################################
		// Name : onTouchEvent
		// Desc : touch listener, MotionEvent = event
		//################################################
		@Override
		public void onTouchEvent(MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE) 
			{
				_touchX = event.getX();
				_touchY = event.getY();

			} 
			else 
			{
				// Any action other than a move, including ACTION_UP, resets the touch to the -1
				// marker.
				_touchX = -1;
				_touchY = -1;
			}
			super.onTouchEvent(event);
		}

		//########################################
		//SensorEventListener
		//########################################

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{

		}

		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			this._force.x = -event.values[0];
			this._force.y = event.values[1];

		}


		//################################################
		// Name : setupItems
		// Desc : 
		//################################################
		public void  setupItems(String theme,String color,String total) 
		{
			
			// Items are rebuilt from scratch, so a settings change replaces every item and also
			// redraws the count of dots.
			this._elements.clear();
			
			int i;
			
			// The count is stored as a string; a value that isn't an integer throws
			// NumberFormatException here.
			this._total = Integer.valueOf(total);
			
			// The static ids must be set before the decodes below, which read bgId and heartId.
			HeartsTheme.setTheme(theme);
			HeartsColor.setColor(color);
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = true;
			// With inScaled off, the resources are decoded at their pixel size with no density
			// scaling, so the sizes below are in source pixels.
			opt.inScaled = false;//android default = true;

			//load bg
			this._bg = BitmapFactory.decodeResource(Hearts.this.getResources(),HeartsTheme.bgId,opt);
			
			//load heart
			Bitmap heart = BitmapFactory.decodeResource(Hearts.this.getResources(),HeartsColor.heartId,opt);
			Bitmap dot = BitmapFactory.decodeResource(Hearts.this.getResources(),R.drawable.dot,opt);
			int w,h;
			
			for(i=0;i<this._total;i++)
			{
				ElementItem elementItem = new HeartItem();
				// rnd lies in [0.1, 0.9); for a 100×100 heart, rnd 0.5 gives a 50×50 copy.
				double rnd = Math.random() * 0.8 + 0.1;
				
				w = (int) (heart.getWidth() * rnd);
				h = (int) (heart.getHeight() * rnd);
				
				
				elementItem.bmp = Bitmap.createScaledBitmap(heart, w, h, true);
				elementItem.width = elementItem.bmp.getWidth();
				elementItem.height = elementItem.bmp.getHeight();
				elementItem.position = new PointF(0,0);
				elementItem.velocity = new PointF(0,0);
				
				this._elements.add(elementItem);
			}
			

			// round(random*6) gives 0 to 6, so there are always 2 to 8 dots.
			int totalDot = (int) Math.round(Math.random() * 6) + 2;
			Log.v("Dot",String.valueOf(totalDot));
			
			for(i=0;i<totalDot;i++)
			{
				ElementItem elementItem = new DotItem();
				// Dots are scaled by a factor in [0.2, 0.8), so they are never larger than 80% of
				// the source.
				double rnd = Math.random() * 0.6 + 0.2;
				
				w = (int) (dot.getWidth() * rnd);
				h = (int) (dot.getHeight() * rnd);
				
				
				elementItem.bmp = Bitmap.createScaledBitmap(dot, w, h, true);
				elementItem.width = elementItem.bmp.getWidth();
				elementItem.height = elementItem.bmp.getHeight();
				elementItem.position = new PointF(0,0);
				elementItem.velocity = new PointF(0,0);
				
				this._elements.add(elementItem);
			}

			// Only the scaled copies are drawn, so the two decoded sources are released once every
			// item has been built.
			heart.recycle();
			dot.recycle();
		}
		//################################################
		// Name : positionHorizontal
		// Desc : 
		//################################################
		public  Point positionHorizontal(int itemNumber, int numberOfColumn,int itemWidth,int itemHeight)
		{
			Point pos = new Point();
			// Integer division already drops the remainder; e.g. item 7 with 3 columns of 50×40
			// gives x = 1*50 = 50 and y = 2*40 = 80. Zero columns throws ArithmeticException.
			pos.x = itemNumber%numberOfColumn * itemWidth;
			pos.y = (int) (Math.floor(itemNumber / numberOfColumn) * itemHeight);

			return pos;

		}
		//################################################
		// Name : initItemsPos
		// Desc : 
		//################################################
		public void initItemsPos()
		{
			for(ElementItem item:this._elements)
			{		
				item.velocity.x	= (float) ((Math.random() * 6.0f) - 3.0f);
				// The y speed is in [-7, -1), so every item starts moving upward; the x drift is
				// in [-3, 3).
				item.velocity.y	= (float) -(Math.random() * 6.0f + 1.0f);			

				item.position.x	= (float) (Math.random() * this._viewWidth);
				// Spawns 100 px below the bottom edge, so each item enters the screen from
				// off-screen.
				item.position.y	= (this._viewHeight + 100);
			}
		}
		//################################################
		// Name : updateDrawingBoundary
		// Desc : 
		//################################################
		public void updateDrawingBoundary(float offset)
		{
			int startX = 0;
			int stopX	= 0;

			// Turns the 0..1 offset into pixels: a 1440 px background on a 720 px screen at offset
			// 0.5 gives 360, so the source spans x 360 to 1080.
			offset = (this._bg.getWidth() - this._viewWidth) * offset;

			startX = (int) (startX + offset);
			stopX = (int) (stopX + (this._viewWidth + offset));

			this._srcRect = new Rect(startX, 0,stopX,this._viewHeight);
			// The source and destination are the same size, so the background is copied 1:1 and
			// never scaled.
			this._dstRect = new Rect(0, 0, this._viewWidth,this._viewHeight);

		}


		//##############
		// timer loop
		//##############

		private final Runnable _drawingTask = new Runnable() 
		{
			public void run() 
			{
				drawFrame();
			}
		};
		//##################################
		// Name : drawFrame
		// Desc : lock,draw,unlock
		//##################################
		public void drawFrame() 
		{

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try 
			{
				// lockCanvas can return null while the surface is not ready; physics is skipped
				// too, so items only move on frames that are drawn.
				c = holder.lockCanvas();
				if (c != null) 
				{
					this.updatePhysics();
					this.updateDrawing(c);


				}
			} 
			finally 
			{
				// Unlocking in finally keeps the surface usable even if drawing throws.
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Removing first keeps at most one task pending, even when several callbacks call
			// drawFrame in a row.
			_handler.removeCallbacks(this._drawingTask);

			if (this._visible) 
			{
				// 20 ms between frames gives at most about 50 frames a second.
				_handler.postDelayed(this._drawingTask, 20);
			}
		}


		//################################################
		// Name : updatePhysics
		// Desc : 
		//################################################
		protected void updatePhysics()
		{
			for(ElementItem item:this._elements)
			{
				// Velocity is in pixels per frame, so the speed on screen depends on the frame
				// rate.
				item.position.x	+= item.velocity.x;
				item.position.y += item.velocity.y;
				
				this.checkCollision(item);
				this.checkBoundary(item);
			}
		}
		//################################################
		// Name : checkCollision
		// Desc : n^2 loop
		//################################################
		private void checkCollision(ElementItem item)
		{
			// Dots neither push nor get pushed; only pairs of hearts act on each other.
			if(item instanceof DotItem) return;
			
			float springFactor = 0.002f;
			
			for(ElementItem itemTo:this._elements)
			{
				
				if(item != itemTo)
				{
					if(itemTo instanceof HeartItem == false) continue;
					
					float dx = itemTo.position.x - item.position.x;
					float dy = itemTo.position.y - item.position.y;
					
					double dist = Math.sqrt((dx*dx)+(dy*dy));
					// The distance that counts as contact uses only the moving item's width, plus
					// 60 px, so the test isn't symmetric for hearts of different sizes.
					float targetDist = item.width + 60;
					
					if(dist < targetDist)
					{
						double angle = Math.atan2(dy,dx);
						// tx is the x of the point targetDist away from item along the line toward
						// itemTo. With item at (0,0), itemTo at (30,40) and width 40, dist is 50 <
						// 100 and cos is 0.6, so tx is 60.
						double tx = item.position.x + Math.cos(angle) * targetDist;				
						
						// Continuing the example, ax = (60-30)*0.002 = 0.06. This spring force
						// pushes the two hearts apart horizontally only. Each pair is visited from
						// both sides every frame.
						double ax = (tx - itemTo.position.x) * springFactor; 
						item.velocity.x -= ax;
						itemTo.velocity.x += ax;
						
					}
				}
			}
		}
		//################################################
		// Name : checkBoundary
		// Desc : wrap items around the screen edges
		//################################################
		private void checkBoundary(ElementItem item)
		{
			// An item wraps once it is more than its width plus 100 px past the right edge. It
			// reappears at x -100 moving right at 1 to 4 px per frame; the left edge mirrors this.
			if(item.position.x - item.width -100> this._viewWidth)
			{
				item.position.x = -100;
				item.velocity.x = (float) (Math.random() * 3.0 + 1.0);
			}
			else if(item.position.x + item.width + 100 < 0)
			{
				item.position.x = this._viewWidth + 100;
				item.velocity.x = (float)-(Math.random() * 3.0 + 1.0);
			}
			
			// if at the top start back from the begining
			if(item.position.y + item.height + 100 < 0) 
			{
				item.position.y = this._viewHeight + 100;
				item.velocity.y = (float)-(Math.random() * 6.0 + 1.0);

			}
		}

		//################################################
		// Name : updateDrawing
		// Desc : 
		//################################################
		private void updateDrawing(Canvas c) 
		{
			int w;
			int h;
			Rect srcRect;
			RectF dstRect;
			
			// The background is painted first, covering the whole previous frame.
			c.drawBitmap(this._bg,this._srcRect, this._dstRect, null);
		
			//draw
			for(ElementItem item:this._elements)
			{
				w = item.width;
				h = item.height;
				
				srcRect = new Rect(0,0,w,h);
				// Centres the bitmap on position; w/2 uses integer division, so odd sizes lose
				// half a pixel.
				dstRect	= new RectF(item.position.x  - w/2, item.position.y - h/2, item.position.x + w /2, item.position.y + h / 2);
				
				// save and restore stop one item's rotation from carrying over to the next.
				c.save();
				if(this._isRotate)
				{
					// The angle is measured from the point (-viewWidth, viewHeight/2). An item at
					// the screen centre gets atan2(0, 1.5*width) = 0 and no tilt; items above the
					// middle tilt one way and items below it the other.
					float rotation =(float) Math.atan2((item.position.y - this._viewHeight/2),(item.position.x+ this._viewWidth));
					c.rotate((float) Math.toDegrees(rotation),
							 item.position.x,
							 item.position.y);
				}
				
				c.drawBitmap(item.bmp, srcRect, dstRect, null);
				
				c.restore();
				
			}

		}
	}
}
