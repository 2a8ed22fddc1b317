/*
 * Builds rows for a premium purchase list. A PurchaseItem holds an icon resource plus a label and
 * a description, given either as strings or as string resource ids. addNewItem inflates one row
 * layout, fills its label, text and icon views from the item's label, text and ico fields, and
 * appends the row to the given container.
 */
package co.lorretia.note.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

public class PurchaseListItemFactory
{
    public static class PurchaseItem
    {
        public int ico;
        public String label;
        public String text;
        public int labelRes;
        public int textRes;


        @Deprecated
        public PurchaseItem( int icoRes, String labelString, String textString )
        {
            this.ico = icoRes;
            this.label = labelString;
            this.text = textString;
        }

        public PurchaseItem( int icoRes, int labelStr, int textStr )
        {
            this.ico = icoRes;
            this.labelRes = labelStr;
            this.textRes = textStr;
        }

        /**
         * A label resource with a text made at run time (one that holds a value, such as a limit).
         */
        public PurchaseItem( int icoRes, int labelStr, String textString )
        {
            this.ico = icoRes;
            this.labelRes = labelStr;
            this.text = textString;
        }
    }


    /**
     * The row is inflated without a parent, so its root layout attributes are not applied and
     * addView gives it the container's default layout params. Each call adds one new row at the
     * end of the container.
     */
    public static <T extends ViewGroup> void addNewItem( Context context, T container, PurchaseItem purchaseItem )
    {
        View inflate = ( (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.item_purchase_premium_list, null );
        TextView label = inflate.findViewById( R.id.tv_label_purchase_premium_list );
        TextView text = inflate.findViewById( R.id.tv_text_purchase_premium_list );
        ImageView ico = inflate.findViewById( R.id.iv_ico_purchase_premium_list );

        label.setText( purchaseItem.label );
        text.setText( purchaseItem.text );
        ico.setImageDrawable( context.getResources().getDrawable( purchaseItem.ico ) );

        container.addView( inflate );
    }


}
