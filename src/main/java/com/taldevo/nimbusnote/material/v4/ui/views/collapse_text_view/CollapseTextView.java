/*
 * Shows a list of path segments on one line as "/first/…/last": the first and last segments are
 * always kept, and middle segments are added in order while the measured text still fits the view
 * width. At the first middle segment that does not fit, the rest are dropped and "..." is put
 * before the last segment. The measuring and the final setText run after a 10 ms delay on the
 * view's message queue, so they use the drawing rect width at that moment.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.collapse_text_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

public class CollapseTextView extends AppCompatTextView {

    public CollapseTextView(Context context) {
        super(context);
    }

    public CollapseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("LongLogTag")
    public void setText(final List<String> text){
        // An empty list leaves the current text unchanged, because nothing is posted.
        if(text.size() > 0) {
            postDelayed(() -> {
                Paint testPaint = new Paint();
                testPaint.set(getPaint());

                Rect drawRect = new Rect();
                getDrawingRect(drawRect);
                int rectWidth = drawRect.right - drawRect.left;

                float screenDensity = getContext().getResources().getDisplayMetrics().density;

                String collapseStr = "";
                String firstContainer = "";



                // The first segment is always shown, even if it alone is wider than the view.
                firstContainer = "/"+text.get(0);

                // With one segment, collapseStr stays empty and the loop does not run, so ["a"]
                // gives "/a". With two segments, ["a","b"] gives "/a/b" with no width check.
                if(text.size()>1){
                    collapseStr = "/"+text.get(text.size()-1);
                }

                boolean textOverflow = false;

                // append middle segments until the path no longer fits the view width
                for(int i = 1; i < text.size()-1; i++){
                    String newStr = "/"+text.get(i);

                    // The test width counts the padding and a 48 dp margin as well as the text. At
                    // density 2 the margin is 96 px.
                    int testWidth = (int) (testPaint.measureText(firstContainer + newStr + collapseStr) +
                            getPaddingLeft() + getPaddingRight() + 48 * screenDensity);

                    if(rectWidth < testWidth){
                        textOverflow = true;
                        // The loop stops at the first segment that overflows, so a shorter segment
                        // after it is never tried.
                        break;
                    }


                    firstContainer += newStr;
                }


                setSingleLine(true);

                if (textOverflow) {
                    // Example: for ["a","b","c","d"], if adding "/c" overflows, the result is
                    // "/a/b.../d", with no slash before the dots. This call uses the CharSequence
                    // overload, not this List method.
                    setText(firstContainer + "..." + collapseStr, TextView.BufferType.NORMAL);
                } else {
                    setText(firstContainer + collapseStr, TextView.BufferType.NORMAL);
                }

            }, 10);
        }
    }

}
