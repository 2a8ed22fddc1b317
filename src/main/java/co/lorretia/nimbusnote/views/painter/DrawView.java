/*
 * Drawing canvas view: touches become Android Paths for the chosen figure (pencil, line,
 * rectangle, oval or arrow), and each finished shape is stored in paths with its Paint at the same
 * index in paints. While a finger is down, onDraw draws a live preview from the per-figure
 * coordinate fields guarded by the isDraw... flags; on ACTION_UP the final path and a fresh Paint
 * from the current color and size are appended. undo and redo move the newest path/paint pair
 * between the drawn and undone lists, and getDrawingCache renders everything into a bitmap sized
 * by the layout params. Color, size and figure change only through the instrument callbacks.
 */
package co.lorretia.nimbusnote.views.painter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.nimbusnote.views.painter.instruments.PainterBrushColor;
import co.lorretia.nimbusnote.views.painter.instruments.PainterBrushSize;
import co.lorretia.nimbusnote.views.painter.instruments.PainterFigure;

import java.util.ArrayList;

public class DrawView extends View implements View.OnTouchListener, PainterBrushColor,PainterBrushSize,PainterFigure {

    /**
     * With a tolerance of 0 the movement checks pass for any distance, even none, so every move
     * event adds a curve segment.
     */
    private static final float TOUCH_TOLERANCE = 0;
    private int CURRENT_COLOR;
    private PainterBrushSize.SIZE CURRENT_SIZE;
    private PainterFigure.FIGURE CURRENT_FIGURE;
    /**
     * Parallel lists: onDraw draws paths.get(i) with paints.get(i), so every add and remove must
     * touch both lists together.
     */
    private ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<Paint> paints = new ArrayList<>();
    /**
     * Pairs removed by undo, newest at the end, waiting for redo; new strokes leave these lists as
     * they are, so redo can still bring back undone strokes after more drawing.
     */
    private ArrayList<Path> undonePaths = new ArrayList<>();
    private ArrayList<Paint> undonePaints = new ArrayList<>();
    private Canvas mCanvas;
    /**
     * mPath is rebuilt on each DOWN for line, rectangle, oval and arrow shapes; mPathPencil holds
     * the pencil stroke in progress.
     */
    private Path mPath,mPathPencil;
    private float mX, mY;
    float lX1,lX2,lY1,lY2;
    private boolean needSave = true;

    public DrawView(Context context) {
        super(context);
        setup();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Shared by all three constructors: makes the view focusable and its own touch listener, and
     * starts with black, size s1 and the pencil figure.
     */
    private void setup(){
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        mCanvas = new Canvas();
        mPath = new Path();
        mPathPencil = new Path();
        CURRENT_COLOR = Color.BLACK;
        CURRENT_SIZE = PainterBrushSize.SIZE.s1;
        CURRENT_FIGURE = FIGURE.RB_PENCIL;
    }

    /**
     * Builds a new Paint on each call from the current color and size, with round joins and caps
     * so strokes end in rounded tips; since each stored shape keeps its own instance, later
     * setting changes leave finished shapes unchanged.
     */
    public Paint addPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(CURRENT_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(CURRENT_SIZE.getSize());
        return paint;
    }

    /**
     * Replaces the layout params' width and height, which may be the negative MATCH_PARENT or
     * WRAP_CONTENT constants, with the screen size in pixels so getDrawingCache can size its
     * bitmap; the view must already have layout params.
     */
    public void fixNullBitmapCache() {
        int[] sizesValues = DeviceUtils.getScreenSizeValues(getContext());
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = sizesValues[0];
        layoutParams.height = sizesValues[1];
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Replays finished shapes oldest first, so later ones draw over earlier ones.
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }

        // Previews are drawn on top of finished shapes with the current settings; each flag is
        // true only between its figure's DOWN and UP.
        if(isDrawPencil) {canvas.drawPath(mPathPencil, addPaint());}
        if(isDrawLine) {canvas.drawLine(lX1,lY1,lX2,lY2, addPaint());}
        if(isDrawRectangle) {canvas.drawRect(rX1,rY1,rX2,rY2, addPaint());}
        if(isDrawCircle) {RectF rect = new RectF(cX1,cY1,cX2,cY2); canvas.drawOval(rect, addPaint());}
        // The arrow preview is a bare line; its head is added only on release.
        if(isDrawArrow) {canvas.drawLine(aX1,aY1,aX2,aY2,addPaint());}

    }

    /**
     * Starts a stroke by clearing mPath and remembering the point as the control for the next
     * curve.
     */
    private void pencil_touch_start(float x, float y) {
        mPath.reset();
        mX = x;
        mY = y;
    }
    /**
     * pX1/pY1 hold the latest pencil touch, and pXX/pYX the previous point used as the curve
     * control.
     */
    float pX1,pY1,pXX,pYX;
    private void pencil_touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Each segment is a quadratic curve with the previous point as control, ending halfway
            // to the new point: from (0,0) a move to (10,20) ends the segment at (5,10), which
            // smooths the stroke.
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
        switch (CURRENT_FIGURE){
            case RB_PENCIL:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The flag is cleared just before it is tested, so every DOWN starts a
                        // fresh stroke.
                        isDrawPencil = false;
                        if (!isDrawPencil){
                            isDrawPencil = true;
                            pX1 = event.getX();
                            pY1 = event.getY();
                            mPathPencil.reset();
                            pXX = pX1;
                            pYX = pY1;
                            // moveTo anchors the path so the first curve begins at the touch
                            // point.
                            mPathPencil.moveTo(pXX,pYX);
                            Logger.d("myLog", "action_down");
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pX1 = event.getX();
                        pY1 = event.getY();
                        float dx = Math.abs(pX1 - pXX);
                        float dy = Math.abs(pY1 - pYX);
                        Logger.d("myLog","action_move");
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            mPathPencil.quadTo(pXX, pYX, (pX1 + pXX)/2, (pY1 + pYX)/2);
                            pXX = pX1;
                            pYX = pY1;
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.d("myLog","action_up");
                        mPathPencil.lineTo(pXX,pYX);
                        mCanvas.drawPath(mPathPencil,addPaint());
                        paints.add(addPaint());
                        // The finished path object itself is stored, then replaced, so the reset
                        // on the next DOWN cannot wipe a stored stroke.
                        paths.add(mPathPencil);
                        mPathPencil = new Path();
                        isDrawPencil = false;
                        invalidate();
                        break;
                }
                break;
            case RB_LINE:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDrawLine = false;
                        if (!isDrawLine){
                            isDrawLine = true;
                            lX1 = event.getX();
                            lY1 = event.getY();
                            lX2 = event.getX();
                            lY2 = event.getY();
                            // A new Path on each DOWN keeps the previous shape, already in paths,
                            // from being altered.
                            mPath = new Path();
                            mPath.moveTo(lX1,lY1);

                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lX2 = event.getX();
                        lY2 = event.getY();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The end point is read again on UP so the stored line ends where the
                        // finger lifted even if no MOVE came.
                        lX2 = event.getX();
                        lY2 = event.getY();
                        mPath.lineTo(lX2,lY2);
                        mCanvas.drawPath(mPath,addPaint());
                        paints.add(addPaint());
                        paths.add(mPath);
                        isDrawLine = false;
                        invalidate();
                        break;
                }
                break;
            case RB_RECTANGLE:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDrawRectangle = false;
                        if (!isDrawRectangle){
                            isDrawRectangle = true;
                            rX1 = event.getX();
                            rY1 = event.getY();
                            rX2 = event.getX();
                            rY2 = event.getY();
                            mPath = new Path();
                            mPath.moveTo(lX1,lY1);
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rX2 = event.getX();
                        rY2 = event.getY();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        rX2 = event.getX();
                        rY2 = event.getY();
                        // The rectangle spans the DOWN point and the UP point as opposite corners.
                        mPath.addRect(rX1,rY1,rX2,rY2, Path.Direction.CCW);
                        mCanvas.drawPath(mPath,addPaint());
                        paths.add(mPath);
                        paints.add(addPaint());
                        isDrawRectangle = false;
                        invalidate();
                        break;
                }
                break;
            case RB_CIRCLE:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDrawCircle = false;
                        if (!isDrawCircle){
                            isDrawCircle = true;
                            cX1 = event.getX();
                            cY1 = event.getY();
                            cX2 = event.getX();
                            cY2 = event.getY();
                            mPath = new Path();
                            mPath.moveTo(cX1,cY1);
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        cX2 = event.getX();
                        cY2 = event.getY();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The oval fills the box from the DOWN point to the last MOVE point;
                        // cX2/cY2 are not re-read on UP.
                        RectF rect = new RectF(cX1,cY1,cX2,cY2);
                        mPath.addOval(rect, Path.Direction.CCW);
                        mCanvas.drawPath(mPath,addPaint());
                        paths.add(mPath);
                        paints.add(addPaint());
                        isDrawCircle = false;
                        invalidate();
                        break;
                }
                break;
            case RB_ARROW:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDrawArrow = false;
                        if (!isDrawArrow){
                            isDrawArrow = true;
                            aX1 = event.getX();
                            aY1 = event.getY();
                            aX2 = event.getX();
                            aY2 = event.getY();
                            mPath = new Path();
                            mPath.moveTo(aX1,aY1);
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        aX2 = event.getX();
                        aY2 = event.getY();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        aX2 = event.getX();
                        aY2 = event.getY();
                        mPath.lineTo(aX2,aY2);
                        // With k = 0.1 both barb points sit 90% along the shaft and 10% of its
                        // length off to either side along (Dy, -Dx). Start (0,0), end (100,0):
                        // Dx=100, Dy=0, barbs at (90,-10) and (90,10), tip at (100,0).
                        float k = 0.1f;
                        float Dx = aX2 - aX1;
                        float Dy = aY2 - aY1;
                        float arrow_point_x_1 = aX1 + (1-k)*Dx + k*Dy;
                        float arrow_point_y_1 = aY1 + (1-k)*Dy - k*Dx;
                        float arrow_point_x_2 = aX2;
                        float arrow_point_y_2 = aY2;
                        float arrow_point_x_3 = aX1 + (1-k)*Dx - k*Dy;
                        float arrow_point_y_3 = aY1 + (1-k)*Dy + k*Dx;
                        // After the shaft the head is traced as a closed triangle
                        // barb-tip-barb-barb; it is stroked, not filled, since addPaint uses
                        // STROKE.
                        mPath.moveTo(arrow_point_x_1,arrow_point_y_1);
                        mPath.lineTo(arrow_point_x_2,arrow_point_y_2);
                        mPath.lineTo(arrow_point_x_3,arrow_point_y_3);
                        mPath.lineTo(arrow_point_x_1,arrow_point_y_1);
                        mPath.lineTo(arrow_point_x_1,arrow_point_y_1);
                        mCanvas.drawPath(mPath,addPaint());
                        paths.add(mPath);
                        paints.add(addPaint());
                        isDrawArrow = false;
                        invalidate();
                        break;
                }
                break;
        }
        return true;
    }

    boolean isDrawLine=false;
    float rX1,rY1,rX2,rY2;
    boolean isDrawRectangle=false;
    float cX1,cY1,cX2,cY2,cRadius;
    boolean isDrawCircle=false;
    float aX1,aY1,aX2,aY2;
    boolean isDrawArrow = false;
    boolean isDrawPencil = false;

    /**
     * Moves the newest path and its paint together, keeping both list pairs aligned; does nothing
     * when no shape is drawn.
     */
    public void undo(){
        if(paths.size() > 0){
            undonePaths.add(paths.remove(paths.size()-1));
            undonePaints.add(paints.remove(paints.size()-1));
            invalidate();
        }
    }

    /**
     * Restores the most recently undone pair to the end of the drawn lists.
     */
    public void redo(){
        if(undonePaths.size() > 0){
            paths.add(undonePaths.remove(undonePaths.size()-1));
            paints.add(undonePaints.remove(undonePaints.size()-1));
            invalidate();
        }
    }

    /**
     * Color, size and figure are read only when a Paint is built or a touch is handled, so they
     * apply to previews and to shapes released afterwards.
     */
    @Override
    public void onBrushColorChanged(int color) {
        CURRENT_COLOR = color;
    }

    @Override
    public void onBrushSizeChanged(SIZE size) {
        CURRENT_SIZE = size;
    }

    @Override
    public void onFigureChanged(FIGURE figure) {
        CURRENT_FIGURE = figure;
    }

    /**
     * True only while the flag is set and at least one shape is drawn; undoing every shape makes
     * it false.
     */
    public boolean needSave() {
        return needSave  && paints != null && paths.size() > 0;
    }

    public void setNeedSave(boolean needSave) {
        this.needSave = needSave;
    }

    /**
     * Sizes a new ARGB_8888 bitmap from the layout params rather than the measured size, then lays
     * the view out at the origin with that size before drawing into it, so the params must hold
     * positive pixel sizes (see fixNullBitmapCache); each call returns a new bitmap.
     */
    @Override
    public Bitmap getDrawingCache() {
        Bitmap b = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        layout(0, 0, getLayoutParams().width, getLayoutParams().height);
        draw(c);
        return b;
    }
}
