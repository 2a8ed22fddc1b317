/*
 * Shows a note's attachments as list rows, each with the file name, its size in megabytes and a
 * delete button. Each row's data comes from the list passed to the constructor, so the caller owns
 * that list and its contents. Taps, long presses and delete taps are passed to the supplied
 * AttachmentsOnClickListener. For a signed-in account without premium, a file over 10 Mb also
 * shows an alert button, which opens a dialog offering an upgrade to the purchase screen.
 */
package com.taldevo.nimbusnote.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.interfaces.OnAttachementListChangedListener;
import co.lorretia.note.fragment.OpenFragmentManager;
import com.taldevo.nimbusnote.utils.AttachementListItem;

import java.io.File;
import java.util.ArrayList;

public class AttachementsAdapter extends ArrayAdapter<AttachementListItem> {
	private LayoutInflater inflater;
	private ArrayList<AttachementListItem> attachementList;
	private AttachmentsOnClickListener clickListener;
	private OnAttachementListChangedListener attachementListChangedListener;
	private Context context;
	
	/**
	 * Each callback receives the AttachementListItem bound to the row that was touched, so the
	 * listener never has to map positions back to items.
	 */
	public interface AttachmentsOnClickListener {
		void onDeleteClick(AttachementListItem item);
		void onLongClick(AttachementListItem item);
		void onItemClick(AttachementListItem item);
	}
	
	/**
	 * One holder is stored as the tag of each inflated row, so a recycled row reuses its looked-up
	 * child views instead of searching the layout again.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvSize;
		ImageButton ibDelete;
		ImageButton ibAlert;
		ImageView ico;
		LinearLayout llContainer;
	}

	
	/**
	 * The context must be an Activity that implements OnAttachementListChangedListener, because it
	 * is cast to that interface here and to Activity when the limit dialog opens.
	 */
	public AttachementsAdapter(Context context, ArrayList<AttachementListItem> objects, AttachmentsOnClickListener listener) {
		super(context, R.layout.attachements_list_item, objects);
		this.context = context;
		attachementListChangedListener = (OnAttachementListChangedListener) context;
		attachementList = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clickListener =  listener;
		
	}
	
	@Override
	public int getCount() {
		return attachementList.size();
	}
	@Override
	public AttachementListItem getItem(int position) {
		return attachementList.get(position);
	}
	/**
	 * The id is just the position, so ids shift whenever items are added or removed before a row.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.attachements_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = convertView.findViewById(R.id.text);
			viewHolder.tvSize = convertView.findViewById(R.id.subtext);
			viewHolder.ibAlert = convertView.findViewById(R.id.alert);
			viewHolder.ibDelete = convertView.findViewById(R.id.delete);
			viewHolder.ico=convertView.findViewById(R.id.ico);
			viewHolder.llContainer= convertView.findViewById(R.id.ll_container);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final AttachementListItem attachementItem = attachementList.get(position);
		
		// A null entry skips all binding and click wiring for that row.
		if (attachementItem != null) {
			// The alert is hidden on every bind because a recycled row may still show it from a
			// large file it displayed earlier.
			viewHolder.ibAlert.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText(attachementItem.getName());
			File fileFromLocalPath = new File(
					attachementItem.getLocalPath());
			// The byte count is divided by 1,000,000, not 1,048,576, and printed with two decimals
			// in the default locale, so 12,345,678 bytes shows as "12.35Mb".
			viewHolder.tvSize.setText(String.format("%.2f",
					(float) fileFromLocalPath.length() / 1000000)
					+ "Mb");
			// With no saved user name the offline placeholder is used, which counts as not signed
			// in and so never shows the alert.
			String uniqueUserName = App.getAppPreferences().getString(
					"unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME);

			// Signed-in free accounts get a warning for attachments over 10 Mb
			if (!uniqueUserName
					.equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)
					&& !Account.PREMIUM_ACTIVATE
					&& (((float) fileFromLocalPath.length()) / 1000000) > 10) {
				// The comparison is strictly greater than 10: 10,000,000 bytes gives 10.0 and
				// shows nothing, while 10,500,000 bytes gives 10.5 and shows the alert.
				viewHolder.ibAlert.setVisibility(View.VISIBLE);

				viewHolder.ibAlert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLimitDialog((Activity) context);
					}
				});
			}

			viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickListener.onItemClick(attachementItem);		
				}
			});
			
			viewHolder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					clickListener.onLongClick(attachementItem);
					// Returning true consumes the long press, so the container's normal click
					// listener is not also fired.
					return true;
				}
			});			
			
			viewHolder.ibDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickListener.onDeleteClick(attachementItem);
					
				}
			});
		}

		return convertView;
	}

	/**
	 * The dialog is built on the given Activity, while its texts are read from the adapter's
	 * context.
	 */
	private void showLimitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(context.getString(R.string.text_limit_attach_size));
		builder.setPositiveButton(
				context.getString(R.string.text_upgrade_to_pro),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the positive button leads anywhere, opening the purchase screen on
						// the same Activity.
						OpenFragmentManager.openPurshase(activity);
					}
				});

		builder.setNegativeButton(
				context.getString(R.string.text_not_now),
				new DialogInterface.OnClickListener() {

					// The empty handler adds the "not now" button, which simply dismisses the
					// dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

}
