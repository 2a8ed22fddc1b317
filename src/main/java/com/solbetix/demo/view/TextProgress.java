/*
 * TextView that shows zero to three trailing dots after its text as a progress hint. start
 * captures the current text and runs an endlessly repeating animation, and each repeat rewrites
 * the text with the next dot count. onMeasure keeps the width fixed so the dots never resize the
 * view. stop restores the captured text and must follow a start, since it cancels the animation
 * object that start creates.
 */
package com.solbetix.demo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

public class TextProgress extends TextView {
    String text;
    BounceAnimation bounceAnimation;
    int dotCount = 0;
    /**
     * Duration of one animation cycle in milliseconds, so the dot count changes about every 300
     * ms.
     */
    private int mTimeout = 300;
    public TextProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private int delta=0;
    void init(){

        // extra width reserved for the trailing dots
        delta=(int)getPaint().measureText("....");

    }

    /**
     * Stops first so the old text is restored and the counter reset. It then clears fixedWidth so
     * the next measure sizes the view for the new text.
     */
    public void updateText(String s){
        stop();
        fixedWidth=-1;
        setText(s);
        start();
    }

    public void start() {
        text=(String) getText();
        bounceAnimation=new BounceAnimation();
        bounceAnimation.setDuration(mTimeout);
        bounceAnimation.setRepeatCount(Animation.INFINITE);
        bounceAnimation.setInterpolator(new LinearInterpolator());
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // dotCount keeps growing, and % 4 cycles the dots as 1, 2, 3, 0, 1 and so on.
                setText(buildStr(++dotCount %4));
            }
        });
        this.startAnimation(bounceAnimation);
    }
    int fixedWidth=-1;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // Only the first measure after a reset sets the width: text width plus the width of four
        // dots. Example: 120 px of text plus 20 px of dots gives 140 px, kept for all later
        // frames.
        if(fixedWidth==-1){
            fixedWidth=getMeasuredWidth()+delta;
        }
        setMeasuredDimension(fixedWidth, getMeasuredHeight());
    }

    public void stop(){
        bounceAnimation.cancel();
        setText(text);
        dotCount=0;
        this.clearAnimation();
    }

    String buildStr(int dots) {
        StringBuilder b = new StringBuilder();
        b.append(text);
        for (int i = 0; i < dots; i++) {
            b.append('.');
        }
        return b.toString();
    }



    /**
     * Transforms nothing. It drives the repeat callbacks, and calling invalidate on every frame
     * keeps the view redrawing while it runs.
     */
    private class BounceAnimation extends Animation {

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            invalidate();
        }
    }

}
