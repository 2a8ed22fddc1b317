/*
 * Shows a list of path segments as one single-line, slash-joined string, and drops middle segments
 * behind "..." when they would not fit the view's width. setText(List) waits 10 ms so the view has
 * a drawing rect, measures candidates with the view's paint settings, and then calls the inherited
 * setText.
 */
package co.lorretia.note.view.collapse_text_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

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
    public void setText(List<String> text){
        // An empty list does nothing, and a single item shows as "/item".
        if(text.size() > 0){
            CollapseTextView view = this;
            postDelayed(() -> {
                int textWidth = 0;
                String firstItem = "";
                String lastItem = "";

                Paint testPaint = new Paint();
                // Copying the view's paint measures with its font and size while leaving the
                // view's own paint unchanged.
                testPaint.set(view.getPaint());
                Rect drawRect = new Rect();
                view.getDrawingRect(drawRect);

                int viewWidth = drawRect.right - drawRect.left;
                float dpi = view.getContext().getResources().getDisplayMetrics().density;

                firstItem = "/" + text.get(0);
                if(text.size() > 1){
                    lastItem = "/" + text.get(text.size() - 1);
                }

                boolean isOverflow = false;
                // Only middle segments are tried, so the first and last are always kept. Each
                // candidate is measured with padding plus a 48 dp reserve. The first one that
                // overflows stops the loop, and later ones are dropped even if they are shorter.
                // For example, ["a","b","c","d"] where "/c" does not fit gives "/a/b.../d".
                for(int i = 1; i < text.size() - 1; i++){
                    String temp = "/" + text.get(i);
                    textWidth = (int) (testPaint.measureText(firstItem + temp + lastItem) + view.getPaddingLeft() + view.getPaddingRight() + dpi * 48);
                    if(viewWidth < textWidth){
                        isOverflow = true;
                        break;
                    }

                    firstItem += temp;
                }

                view.setSingleLine(true);

                if(isOverflow){
                    view.setText(firstItem + "..." + lastItem, BufferType.NORMAL);
                }else{

                    view.setText(firstItem + lastItem, BufferType.NORMAL);
                }
            },10);
        }
    }
}
