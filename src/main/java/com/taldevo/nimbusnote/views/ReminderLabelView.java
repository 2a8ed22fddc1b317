/*
 * Compound view that inflates its own layout holding a detail text and a delete icon. Every
 * constructor runs setup, which attaches the layout to this view. Outside the layout editor, setup
 * also looks up the two children and routes the delete click to the OnDeleteListener the owner
 * supplies.
 */
package com.taldevo.nimbusnote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

public class ReminderLabelView extends LinearLayout
{
    private TextView      tvDetailText;
    private ImageView     ivDelete;
    private Context       context;
    private LayoutInflater inflater;

    private OnDeleteListener onDeleteListener;

    public ReminderLabelView( Context context )
    {
        super( context );
        setup( context );
    }


    public ReminderLabelView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setup( context );
    }


    public ReminderLabelView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        setup( context );
    }

    private void setup(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // attachToRoot true places the inflated children directly under this LinearLayout.
        inflater.inflate( R.layout.reminder_label_view, this, true );
        // In the layout editor the lookups are skipped, so ivDelete and tvDetailText stay null
        // there and setDetailText cannot be used.
        if(!isInEditMode()){
            initUI();
            initListeners();
        }

    }

    private void initUI(){
        ivDelete = findViewById( R.id.iv_delete_reminder_label_view );
        tvDetailText = findViewById( R.id.tv_detail_text_reminder_label_view );
    }

    private void initListeners(){
        ivDelete.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Precondition: setOnDeleteListener must run before the user can tap the delete
                // icon, or this click throws.
                if(ReminderLabelView.this.onDeleteListener == null) throw new NullPointerException( "OnDeleteListener mut be initialized before call onClick()" );
                ReminderLabelView.this.onDeleteListener.onDeleteClick();
            }
        } );
    }

    public void setDetailText( String detailText ){
        tvDetailText.setText( detailText );
    }

    public void setOnDeleteListener( OnDeleteListener onDeleteListener )
    {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnDeleteListener{
        void onDeleteClick();
    }
}
