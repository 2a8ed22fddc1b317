/*
 * Provides a drawing screen where freehand strokes, straight lines, rectangles, ovals and arrows
 * are drawn over a frame layout, with undo and redo, a color picker and a thickness popup. Touch
 * events in the inner DrawingPanel branch on the selected figure. Each gesture builds a Path, and
 * on release the Path and a Paint snapshot of the current color and size are appended to the
 * parallel lists paths and paints. onDraw replays those lists and then previews the shape still
 * being dragged. Undo and redo move the last pair between these lists and the undone lists. On
 * exit a dialog can save the frame layout's drawing cache as a JPEG, write an attachment row for
 * the note, and return the attachment id as the activity result.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import co.lorretia.core.utils.generator.IdGenerator;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.ThinknessPainterView;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class PainterActivity extends NimbusActivity implements View.OnClickListener {

	/**
	 * list of undo paths
	 **/
	private   ArrayList<Path> undonePaths 		= new ArrayList<Path>();

	/**
	 * list of paths
	 **/
	private   ArrayList<Path> paths 			= new ArrayList<Path>();

	/**
	 * list of paints
	 **/
	private   ArrayList<Paint> paints 			= new ArrayList<Paint>();

	/**
	 * list of paints for undo
	 **/
	private   ArrayList<Paint> undonePaints 	= new ArrayList<Paint>();


	private   ImageView 	ivUndo;
	private   ImageView 	ivRedo;

	/**
	 * id for radio button
	 **/
	private   ToggleButton 	tbLine;
	private   ToggleButton 	tbPencil;
	private   ToggleButton 	tbRectangle;
	private   ToggleButton 	tbCircle;
	private   ToggleButton 	tbArrow;

	/**
	 * Values held in currentFigure; onTouch switches on them to choose which shape a gesture
	 * builds.
	 */
	private final int RB_LINE 		      = 101;
	private final int RB_PENCIL           = 102;
	private final int RB_RECTANGLE        = 103;
	private final int RB_CIRCLE           = 104;
	private final int RB_ARROW            = 105;

	/** button change color **/
	private 	LinearLayout 		btnChangeBrushColor;
	/** button change size **/
	private 	LinearLayout 		btnChangeBrushSize;
	/** Current color **/
	private 	int 		CURRENT_COLOR = Color.BLACK;
	/** Current size **/
	private 	float 		CURRENT_SIZE;

	boolean isOpenPopupWindow = false;

	/** kind of brush size **/
	final int[] brushSize = new int[4];

	private Toolbar toolbar;
	private 	DrawingPanel 		dp;
	private 	FrameLayout 		frmLayout;

	/**
	 * Starts as RB_PENCIL in initUI and is changed only by the tool buttons in onClick.
	 */
	private 	int 				currentFigure;
	private 	FrameLayout 		flColorCircleContainer;
	private 	FrameLayout 		flBrushSizeContainer;
	/**
	 * Its paint color is the swatch shown to the user and also the starting color passed to the
	 * color picker, so the picker opens at the last chosen color.
	 */
	private 	ShapeDrawable 		shapeColorDrawable;
	private 	ShapeDrawable 		shapeBrushSizeDrawable;

	/** Popup to choose thinness of painter **/
	private 	ThinknessPainterView 		thinknessPainterView;
	/** Popup to choose color of painter **/
	private 	ColorPickerDialog 	colorPickerDialog;

	private DBOperation dbOperation;

	private Note note;
	/**
	 * May be absent from the intent; savePictureFromDrawingPanel then generates a new id, and the
	 * result intent reports that id back to the caller.
	 */
	String 			attachmentGlobalId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.painter_activity);
		
		// The activity needs intent extras; without them it finishes before any view is looked up
		// or any listener is set. The note must be present, because saving reads its global id.
		if (getIntent().getExtras() != null) {
			note = (Note) getIntent().getSerializableExtra("NOTE");
			attachmentGlobalId = getIntent().getStringExtra("attachment_global_id");

			initActionBar();
			initUI();
			initListeners();
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Initializes the UI controls
	 */
	private void initUI() {
		// Cast to int before the float is stored, so the initial width is a whole number of
		// pixels.
		CURRENT_SIZE = (int) (6.0f * getResources().getDisplayMetrics().density);

		brushSize[0] = (int) (8 * getResources().getDisplayMetrics().density);
		brushSize[1] = (int) (6 * getResources().getDisplayMetrics().density);
		brushSize[2] = (int) (3 * getResources().getDisplayMetrics().density);
		brushSize[3] = (int) (1 * getResources().getDisplayMetrics().density);

		tbLine 			  = findViewById(R.id.lineToggle_painter_activity);

		tbPencil		  = findViewById(R.id.pencilToggle_painter_activity);

		tbRectangle 	  = findViewById(R.id.rectangleToggle_painter_activity);

		tbCircle 		  = findViewById(R.id.circleToggle_painter_activity);

		tbArrow 		  = findViewById(R.id.arrowToggle_painter_activity);

		frmLayout         = findViewById(R.id.frameLayout_painter_activity);
		// The drawing cache must be enabled here, because savePictureFromDrawingPanel reads
		// frmLayout.getDrawingCache() to get the image it saves.
		frmLayout.setDrawingCacheEnabled(true);

		// The panel is created in code and added as a child of the frame layout, so the frame's
		// drawing cache includes everything the panel draws.
		dp = new DrawingPanel(this);
		frmLayout.addView(dp);

		btnChangeBrushColor = findViewById(R.id.btnChangeBrushColor_painter_activity);

		btnChangeBrushSize = findViewById(R.id.btnChangeBrushSize_painter_activity);

		flColorCircleContainer = findViewById(R.id.fl_color_circle_painter_activity);
		
		// Pencil is the default tool; setting the toggle to checked keeps the buttons in step with
		// currentFigure.
		currentFigure = RB_PENCIL;
		tbPencil.setChecked(true);
		
		//Draw a black circle in frame layout to  show the painter's color
		shapeColorDrawable = getShapeColorDrawable(Color.BLACK);
		flColorCircleContainer.setBackgroundDrawable(shapeColorDrawable);

		flBrushSizeContainer = findViewById(R.id.fl_brush_size_painter_activity);
		
		thinknessPainterView = findViewById(R.id.thinkness_view_painter_activity);
		thinknessPainterView.hideThinknessPopup();
	}
	
	/**
	 * Draw the circle that shows the current color
	 */
	private ShapeDrawable getShapeColorDrawable(int color) {
		ShapeDrawable shapeColorDrawable = new ShapeDrawable(new OvalShape());
		shapeColorDrawable.getPaint().setColor(color);
		shapeColorDrawable.setBounds(0, 0, 26, 26);
		return shapeColorDrawable;
	}

	/**
	 * Change current color
	 */
	public void changeBrushColor(int color) {
		CURRENT_COLOR = color;
	}

	/**
	 * Change current size
	 */
	public void changeBrushSize(int size) {
        // The chosen value is in dp; it is converted to pixels and 1 is added, so size 3 at
        // density 2.0 gives a stroke width of 7.
        CURRENT_SIZE = (size * getResources().getDisplayMetrics().density) + 1;
	}
	
	/**
	 * Initializes the listener controls
	 */
	private void initListeners() {
		tbLine.setOnClickListener(this);
		tbPencil.setOnClickListener(this);
		tbRectangle.setOnClickListener(this);
		tbCircle.setOnClickListener(this);
		tbArrow.setOnClickListener(this);
		btnChangeBrushColor.setOnClickListener(this);
		btnChangeBrushSize.setOnClickListener(this);

		thinknessPainterView.setThinknessPopupStateListener(new ThinknessPainterView.OnThinknessPopupStateListener() {
			@Override
			public void onSelectPointThinkness(int dp) {
				// The same dp value sets the stroke width and, converted to pixels, the height of
				// the brush-size preview bar, so the bar shows the chosen thickness.
				changeBrushSize(dp);
				
				ViewGroup.LayoutParams layoutParams = flBrushSizeContainer.getLayoutParams();
				layoutParams.height = (int) (dp * getResources().getDisplayMetrics().density);
				flBrushSizeContainer.setLayoutParams(layoutParams);
			}

			@Override
			public void onDismiss() {
				
			}
		});
	}


	@Override
	public void onClick(View view) {

		// The tool toggles act as a radio group: each branch sets currentFigure and checks only
		// the clicked toggle. Because of this, clicking the active toggle, which would normally
		// uncheck it, leaves it checked.
		switch (view.getId()) {

			case R.id.pencilToggle_painter_activity:
				currentFigure = RB_PENCIL;
				tbLine.setChecked(false);
				tbPencil.setChecked(true);
				tbRectangle.setChecked(false);
				tbCircle.setChecked(false);
				tbArrow.setChecked(false);
				break;

			case R.id.lineToggle_painter_activity:
				currentFigure = RB_LINE;
				tbLine.setChecked(true);
				tbPencil.setChecked(false);
				tbRectangle.setChecked(false);
				tbCircle.setChecked(false);
				tbArrow.setChecked(false);
				break;

			case R.id.rectangleToggle_painter_activity:
				currentFigure = RB_RECTANGLE;
				tbLine.setChecked(false);
				tbPencil.setChecked(false);
				tbRectangle.setChecked(true);
				tbCircle.setChecked(false);
				tbArrow.setChecked(false);
				break;

			case R.id.circleToggle_painter_activity:
				currentFigure = RB_CIRCLE;
				tbLine.setChecked(false);
				tbPencil.setChecked(false);
				tbRectangle.setChecked(false);
				tbCircle.setChecked(true);
				tbArrow.setChecked(false);
				break;

			case R.id.arrowToggle_painter_activity:
				currentFigure = RB_ARROW;
				tbLine.setChecked(false);
				tbPencil.setChecked(false);
				tbRectangle.setChecked(false);
				tbCircle.setChecked(false);
				tbArrow.setChecked(true);
				break;
			
			case R.id.btnChangeBrushColor_painter_activity:
				// A new dialog is built on every click. Its callback swaps the swatch drawable and
				// updates CURRENT_COLOR, so only shapes drawn afterwards use the new color.
				colorPickerDialog = new ColorPickerDialog(this, shapeColorDrawable.getPaint().getColor());
				colorPickerDialog.setAlphaSliderVisible(true);
				colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						shapeColorDrawable = getShapeColorDrawable(color);
						flColorCircleContainer.setBackgroundDrawable(shapeColorDrawable);
						changeBrushColor(color);
					}
				});
				colorPickerDialog.show();
				
				break;
			
			case R.id.btnChangeBrushSize_painter_activity:
				thinknessPainterView.showThinknessPopup();
				break;
			
			default:
				break;
		}

	}

	private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Undo moves the newest path and paint to the undone lists, and redo moves the newest
			// undone pair back. Committing a new shape does not clear the undone lists, so a later
			// redo can restore an older shape on top of newer ones. Returning false reports that
			// the click was not consumed.
			switch (item.getItemId()) {
				case R.id.menu_action_bar_undo:
					// The size check guards remove(size - 1) against an empty list; since both
					// lists change together, checking paths alone also covers paints.
					if(paths.size()>0)
					{
						undonePaths.add(paths.remove(paths.size()-1));
						undonePaints.add(paints.remove(paints.size()-1));
						dp.invalidate();
	           		}
	           		break;    
				case R.id.menu_action_bar_redo:
					if(undonePaths.size()>0)
					{
						paths.add(undonePaths.remove(undonePaths.size()-1));
						paints.add(undonePaints.remove(undonePaints.size()-1));
						dp.invalidate();
					}
					break;
			}
			return false;
		}
	};
	
	public void initActionBar() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitDialog();
			}
		});
		// The menu is cleared before inflating because inflateMenu appends items, and calling this
		// again would otherwise add duplicate undo and redo entries.
		ToolbarHelper.removeAllViews(toolbar);
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.painter);

		Menu menu = toolbar.getMenu();
		menu.findItem(R.id.menu_action_bar_redo).setOnMenuItemClickListener(onMenuItemClickListener);
		menu.findItem(R.id.menu_action_bar_undo).setOnMenuItemClickListener(onMenuItemClickListener);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onSubmitAccessDialog(String pass) {

	}

	/** Painter's canvas **/
	public class DrawingPanel extends View implements View.OnTouchListener {

		/**
		 * Shared builder for line, rectangle, oval and arrow gestures. It is replaced with a new
		 * Path on each ACTION_DOWN, so paths already stored in the list are never changed by later
		 * gestures.
		 */
		private Path mPath;
		private Canvas mCanvas;
		private float mX;
		private float mY;
		/**
		 * Pencil stroke in progress; after ACTION_UP it is stored in paths and replaced, so the
		 * reset() on the next ACTION_DOWN cannot erase a committed stroke.
		 */
		private Path 	 mPathPencil;
		private Context context;
		/**
		 * With a tolerance of 0, the checks dx >= TOUCH_TOLERANCE and dy >= TOUCH_TOLERANCE are
		 * always true, because absolute values are never negative, so every move event adds a
		 * curve segment.
		 */
		private static final float TOUCH_TOLERANCE = 0;

		/**
		 * Start and end points per figure: ACTION_DOWN sets both to the touch point, ACTION_MOVE
		 * updates the end point, and onDraw uses them for the live preview.
		 */
		float lX1;
		float lY1;
		float lX2;
		float lY2;

		float pX1;
		float pY1;
		float pXX;
		float pYX;

		float rX1;
		float rY1;
		float rX2;
		float rY2;

		float cX1;
		float cY1;
		float cX2;
		float cY2;
	
		float aX1,aX2;
		float aY1,aY2;

		float cRadius;

		/**
		 * Each flag is true only between a figure's ACTION_DOWN and ACTION_UP, and tells onDraw to
		 * draw that figure's preview.
		 */
		boolean isDrawLine   = false;
		boolean isDrawRectangle   = false;
		boolean isDrawCircle   = false;
		boolean isDrawArrow   = false;
		boolean isDrawPencil  = false;

		public DrawingPanel(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
 			
			this.setOnTouchListener(this);
			this.context = context;

			mCanvas = new Canvas();
			mPath = new Path();
			mPathPencil = new Path();
		}

		@Override
		public Bitmap getDrawingCache() {
			return super.getDrawingCache();
		}

		/**
		 * Builds a new Paint from the current color and size each time it is called. This is why
		 * every committed path stores its own snapshot, and why previews always reflect the latest
		 * settings.
		 */
		public Paint addPaint(){
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(CURRENT_COLOR);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(CURRENT_SIZE);
			return p;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Committed shapes are drawn in list order, so newer shapes appear on top of older
			// ones, and the previews are drawn last, above all of them.
			for(int i=0;i<paths.size();i++){

				canvas.drawPath(paths.get(i), paints.get(i));
			}
			if(isDrawPencil){
				canvas.drawPath(mPathPencil, addPaint());
			}

			if(isDrawLine){
				canvas.drawLine(lX1, lY1, lX2, lY2, addPaint());
			}

			if(isDrawRectangle){
				canvas.drawRect(rX1, rY1, rX2, rY2, addPaint());
			}

			if(isDrawCircle){
				// The two drag points are opposite corners of the bounding box, so the preview is
				// an ellipse fitted to that box rather than a circle of some radius.
				RectF rectF = new RectF(cX1, cY1, cX2, cY2);
				canvas.drawOval(rectF, addPaint());
			}
			
			if(isDrawArrow){
				// The arrow previews as a plain line; its head is added to the stored path only on
				// ACTION_UP.
				canvas.drawLine(aX1, aY1, aX2, aY2, addPaint());
			}
		}

		private void pencil_touch_start(float x, float y) {
			mPath.reset();
			mX = x;
			mY = y;
		}

		private void pencil_touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
		}

		private void pencil_touch_up() {
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, addPaint());
			paints.add(addPaint());
			mPath = new Path();
			paths.add(mPath);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
	         // Returning true at the end consumes ACTION_DOWN, which Android requires before it
	         // delivers the MOVE and UP events of the same gesture to this listener.
	         switch (currentFigure) {

	         	case RB_LINE: 
	         	{
					switch (event.getAction()) {
	         			case MotionEvent.ACTION_DOWN:
			            {
							 // The flag is cleared and then tested, so the branch below always
							 // runs and each press starts a new shape.
							 isDrawLine = false;
			            	 if(!isDrawLine){
			            		 isDrawLine = true;
			                     lX1 = event.getX();
			                     lY1 = event.getY();
								 lX2 = event.getX();
								 lY2 = event.getY();
			                     mPath = new Path();
			                     mPath.moveTo(lX1, lY1);
			                     invalidate();
			                 }
			                break;
			            }
	         			
	         			case MotionEvent.ACTION_MOVE:
			            {
	         				lX2 = event.getX();
			            	lY2 = event.getY();
			 
			            	invalidate();
			            break;
			            }
			            
	         			case MotionEvent.ACTION_UP:
			            {
		         		   lX2 = event.getX();
		            	   lY2 = event.getY();

		            	   mPath.lineTo(lX2, lY2);
		            	   // After the line is drawn into mCanvas, the Path and a fresh Paint
		            	   // snapshot are appended to the parallel lists, and invalidate() lets
		            	   // onDraw show the committed line.
		            	   mCanvas.drawPath(mPath, addPaint());
		            	   paints.add(addPaint());
		            	   paths.add(mPath);
		            	   isDrawLine = false;
		            	   invalidate();
			 
		                   break;
			            }
	         		}
	         		break;
	         	}

	         	case RB_PENCIL: {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						{
							isDrawPencil = false;
							if(!isDrawPencil){
								isDrawPencil = true;

								pX1 = event.getX();
								pY1 = event.getY();

								mPathPencil.reset();

								pXX = pX1;
								pYX = pY1;

								mPathPencil.moveTo(pXX, pYX);
								Log.d("myLog", "action_down");

								invalidate();
							}
							break;
						}

						case MotionEvent.ACTION_MOVE:
						{
							pX1 = event.getX();
							pY1 = event.getY();
							Log.d("myLog", "action_move");
							float dx = Math.abs(pX1 - pXX);
							float dy = Math.abs(pY1 - pYX);

							if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
								// The control point is the previous touch and the end point is the
								// midpoint to the new touch, which smooths the stroke. From
								// (10,10) to a touch at (20,30), the segment is quadTo(10,10,
								// 15,20).
								mPathPencil.quadTo(pXX, pYX, (pX1 + pXX)/2, (pY1 + pYX)/2);
								pXX = pX1;
								pYX = pY1;
							}
							invalidate();
							break;
						}

						case MotionEvent.ACTION_UP:
						{
							Log.d ("myLog", "action_up");
							// Extends the stroke from the last midpoint to the last touch point,
							// so the stroke ends where the finger lifted.
							mPathPencil.lineTo(pXX, pYX);
							mCanvas.drawPath(mPathPencil, addPaint());
							paints.add(addPaint());
							paths.add(mPathPencil);
							// The committed Path object now belongs to the paths list, so a new
							// one is needed before the next stroke resets its builder.
							mPathPencil = new Path(); // Crear nuevo
							isDrawPencil = false;
							invalidate();
							break;
						}
					}
					break;

	         	}

	         	case RB_RECTANGLE:
	         		switch (event.getAction()) {
	         			case MotionEvent.ACTION_DOWN:
			            {
							isDrawRectangle = false;
							if(!isDrawRectangle){
								isDrawRectangle = true;
								rX1 = event.getX();
								rY1 = event.getY();
								rX2 = event.getX();
								rY2 = event.getY();
								mPath = new Path();
								mPath.moveTo(lX1, lY1);
								invalidate();
							}
			                break;
			            }
	         			
	         			case MotionEvent.ACTION_MOVE:
			            {
	         				rX2 = event.getX();
	         				rY2 = event.getY();

			            	invalidate();
			            break;
			            }
			            
	         			case MotionEvent.ACTION_UP:
			            {
			            	rX2 = event.getX();
			            	rY2 = event.getY();

		            		// The rectangle is added with the two drag corners as given, and the
		            		// Path is stored with a Paint snapshot from the moment of release.
		            		mPath.addRect(rX1, rY1, rX2, rY2, Path.Direction.CCW);
		            		mCanvas.drawPath(mPath, addPaint());
		            		paths.add(mPath);
							paints.add(addPaint());
							isDrawRectangle = false;
			            	invalidate();
			 
		                   break;
			            }
	         		}
	         		break;
	         	
	         	case RB_CIRCLE:
	         		switch (event.getAction()) {
         			case MotionEvent.ACTION_DOWN:
		            {
						isDrawCircle = false;
		            	 if(!isDrawCircle){
		            		 isDrawCircle = true;
		                     cX1 = event.getX();
		                     cY1 = event.getY();
							 cX2 = event.getX();
							 cY2 = event.getY();
		                     mPath = new Path();
		                     mPath.moveTo(cX1, cY1);
		                     invalidate();
		                 }
		                break;
		            }
         			
         			case MotionEvent.ACTION_MOVE:
		            {
         				cX2 = event.getX();
		            	cY2 = event.getY();
		 
		            	invalidate();
		            break;
		            }
		            
         			case MotionEvent.ACTION_UP:
		            {
		            	// Unlike the other figures, this branch does not read the event position;
		            	// the oval uses cX2 and cY2 from the last move event, or the down point if
		            	// there was no move.
		            	RectF rectF = new RectF(cX1, cY1, cX2, cY2);           		   
	            		mPath.addOval(rectF, Path.Direction.CCW);
	            		mCanvas.drawPath(mPath, addPaint());
	            		paths.add(mPath);
						paints.add(addPaint());
						isDrawCircle = false;
		            	invalidate();
		 
	                   break;
		            }
         		}
	         		break;
	         		
	         	case RB_ARROW:
	         		switch (event.getAction()) {
         			case MotionEvent.ACTION_DOWN:
		            {
						isDrawArrow = false;
		            	if(!isDrawArrow){
							isDrawArrow = true;
							aX1 = event.getX();
							aY1 = event.getY();
							aX2 = event.getX();
							aY2 = event.getY();
		                     mPath = new Path();
		                     mPath.moveTo(aX1, aY1);
		                     invalidate();
		                 }
		                break;
		            }
         			
         			case MotionEvent.ACTION_MOVE:
		            {
         				aX2 = event.getX();
		            	aY2 = event.getY();
		 
		            	invalidate();
		            break;
		            }
		            
         			case MotionEvent.ACTION_UP:
		            {
		            	aX2 = event.getX();
			            aY2 = event.getY();

						mPath.lineTo(aX2, aY2);

						// The head is built from the shaft vector, scaled by frac. For a shaft
						// from (0,0) to (100,0), with deltaX 100 and deltaY 0, the wing points are
						// (90,-10) and (90,10) and the tip is (100,0). The result is a triangle
						// whose base sits 90% along the shaft and extends 10% of the shaft length
						// to each side.
						float deltaX = aX2 - aX1;
						float deltaY = aY2 - aY1;
						float frac = 0.1f;


						// Draw the arror's wings
						float point_x_1 = aX1 + ((1-frac) * deltaX + frac * deltaY);
						float point_y_1 = aY1 + ((1-frac) * deltaY - frac * deltaX);
						float point_x_2 = aX2;
						float point_y_2 = aY2;
						float point_x_3 = aX1 + ((1-frac) * deltaX - frac * deltaY);
						float point_y_3 = aY1 + ((1-frac) * deltaY + frac * deltaX);

						// Traces wing, tip, other wing and back to the first wing, closing the
						// triangle outline onto the same Path as the shaft.
						mPath.moveTo(point_x_1,point_y_1);
						mPath.lineTo(point_x_2,point_y_2);
						mPath.lineTo(point_x_3,point_y_3);
						mPath.lineTo(point_x_1,point_y_1);
						mPath.lineTo(point_x_1,point_y_1);

			            mCanvas.drawPath(mPath, addPaint());
						paths.add(mPath);
						paints.add(addPaint());
						isDrawArrow = false;
			            invalidate();
		 
		                   break;
		            }
         		}
         		break;
	         		
	         }

			return true;
		}
	}


    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it routes through the same save-or-discard
        // dialog as the toolbar's navigation icon.
        quitDialog();
    }

	void quitDialog() {
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(this);
		quitDialog.create();
		quitDialog.setTitle(getString(R.string.text_insert_into_the_note_painter_activity));

		// Yes saves the picture and then finishes; Cancel finishes without saving. Both choices
		// close the activity.
		quitDialog.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				savePictureFromDrawingPanel();
				finish();
			}
		});
		quitDialog.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				finish();
			}
		});
		quitDialog.show();
	}

	void savePictureFromDrawingPanel() {
		// Captures the frame layout, including the drawing panel, from the cache enabled in
		// initUI; the bitmap is compressed to JPEG in memory before any file is opened.
		Bitmap b = frmLayout.getDrawingCache();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		b.compress(Bitmap.CompressFormat.JPEG, Account.IMAGE_QUALITY_LEVEL, bytes);

		File wallpaperDirectory = new File(Account.getUserAttachementPhotoFolderPath());
		wallpaperDirectory.mkdirs();

		Log.d("MyLOg", "note id attach save " + note.getGlobalId());
		// An existing attachment id is reused, so saving again for the same note and id writes to
		// the same file name and replaces the previous image.
		if(attachmentGlobalId == null) {
			attachmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
		}
		File f = new File(wallpaperDirectory.getPath(), note.getGlobalId()+"_"+ attachmentGlobalId + ".jpg");
		// On a write error nothing below runs, so no database row or result is written.
		try {
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// The database handle is fetched from App only once and opened only if it is closed, so
		// repeated saves reuse the same connection.
		if(dbOperation == null){
			dbOperation = App.getDBOperation();
		}
		if(!dbOperation.isOpenDBConnection()){
			dbOperation.openDBConnection();
		}

		ContentValues attachmentCV = new ContentValues();
		attachmentCV.put("parent_id",note.getGlobalId());
		attachmentCV.put("global_id", attachmentGlobalId);
		attachmentCV.put("date_added", DateTime.getCurrentTimeInSeconds());
		attachmentCV.put("location","");
		attachmentCV.put("loc_path", "file://" + Account.getUserAttachementPhotoFolderPath() + note.getGlobalId()+"_"+ attachmentGlobalId + ".jpg");
		attachmentCV.put("type","image");
		attachmentCV.put("type_extra","");
		attachmentCV.put("size","0");
		attachmentCV.put("format","image/jpeg");
		attachmentCV.put("in_list","0");
		attachmentCV.put("display_name","");
		attachmentCV.put("unique_user_name", Account.UNIQUE_USER_NAME);

		// The row is written through updateAttach with SyncLog.WRITE_TRUE. The map is cleared only
		// after this call, since the call reads its values.
		dbOperation.updateAttach(attachmentCV, SyncLog.WRITE_TRUE);
		attachmentCV.clear();

		Intent intent = new Intent();
		intent.putExtra("attachment_global_id", attachmentGlobalId);
		// The result is set before quitDialog calls finish(), so the caller receives the
		// attachment id with RESULT_OK. If the file write fails, the method returns early and this
		// result is never set.
		setResult(RESULT_OK, intent);
	}

	float calculateRadius(float x1, float y1, float x2, float y2){
		float cRadius;
		// Euclidean distance between the two points, capped at 125: (0,0) to (30,40) gives 50,
		// while (0,0) to (300,400) gives 500, which is cut to 125.
		cRadius = (float) Math.sqrt(Math.pow (x2 - x1, 2) + Math.pow (y2 - y1, 2));
		Log.d("MyLog", "radius = " + cRadius);
		if(cRadius > 125){
			cRadius = 125;
		}

		return cRadius;
	}

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
