/*
 * Shows a full-screen, untitled, undimmed keypad dialog that unlocks the app once four typed
 * digits match the stored lock password. Each key press appends a digit and reveals one more
 * circle. The fourth digit queues a handler message, which pauses and then compares the entry with
 * the stored value. A match reports the entry to the callback and dismisses the dialog, while a
 * mismatch shows a toast and resets the entry. The cancel key hides the dialog and reports a
 * cancel.
 */
package com.taldevo.nimbusnote.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;

public class AccessDialogMaterial implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private View view;
	private Dialog dialog;
	private WindowManager.LayoutParams lp;
	/**
	 * Read once at construction from the stored int, so a value like 42 starts as "42" and is
	 * padded to four digits only at validation.
	 */
	private String validPassword = String.valueOf(Account.APP_LOCK_PASSWORD);
	private String currentPassword = "";
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btnCancel;
	private Button btnDelete;
	private ImageView ivPass1;
	private ImageView ivPass2;
	private ImageView ivPass3;
	private ImageView ivPass4;
	/**
	 * Static, so it is shared by every instance: set true by show and false by hide or a cancel.
	 */
	public static boolean isVisible = false;
	private final int VALIDATION = 101;
	private AccessDialogCallback dialogCallback;
	private Handler handler;
	private String TAG = "TEST";

	public AccessDialogMaterial(Context context) {
		this.context = context;
		// An activity or other context that implements the callback is wired in automatically;
		// setDialogCallback can replace it later.
		if (context instanceof AccessDialogCallback) {
			dialogCallback = (AccessDialogCallback) context;
		}
		init();
	}

	public void setDialogCallback(AccessDialogCallback dialogCallback) {
		this.dialogCallback = dialogCallback;
	}

	/**
	 * Order matters: the listeners need the buttons found by initUI, and createDialog needs the
	 * inflated view.
	 */
	private void init() {
		initHandler();
		initUI();
		initListeners();
		createDialog();
	}

	private void initHandler() {
		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
					case VALIDATION:
						try {
							// This pause blocks the handler's thread for 500 ms before the entry
							// is compared.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						makeValidation();
						break;
				}
			}
		};
	}

	private void createDialog() {
		dialog = new Dialog(context);
		lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Set the dialog not cancelable
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Because of setCancelable(false) the back key does not fire this; it runs when cancel()
		// is called on the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isVisible = false;
				if (dialogCallback != null) {
					dialogCallback.onCancelAccessDialog();
				}
			}
		});

	}

	public boolean getVisibility() {
		return dialog.isShowing();
	}

	public void show() {
		if (dialog!= null && !dialog.isShowing()) {
			isVisible = true;
			dialog.show();
		}
	}

	private void initUI() {
		Log.d(TAG, "initUI() AccessDialog");
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.material_access_activity, null);
		btn0 = view.findViewById(R.id.btn0_access_dialog);
		btn1 = view.findViewById(R.id.btn1_access_dialog);
		btn2 = view.findViewById(R.id.btn2_access_dialog);
		btn3 = view.findViewById(R.id.btn3_access_dialog);
		btn4 = view.findViewById(R.id.btn4_access_dialog);
		btn5 = view.findViewById(R.id.btn5_access_dialog);
		btn6 = view.findViewById(R.id.btn6_access_dialog);
		btn7 = view.findViewById(R.id.btn7_access_dialog);
		btn8 = view.findViewById(R.id.btn8_access_dialog);
		btn9 = view.findViewById(R.id.btn9_access_dialog);
		btnCancel = view.findViewById(R.id.btnCancel_access_dialog);
		btnDelete = view.findViewById(R.id.btnDelete_access_dialog);
		ivPass1 = view.findViewById(R.id.ivPass1_access_pass);
		ivPass2 = view.findViewById(R.id.ivPass2_access_pass);
		ivPass3 = view.findViewById(R.id.ivPass3_access_pass);
		ivPass4 = view.findViewById(R.id.ivPass4_access_pass);
	}

	private void initListeners() {
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn1_access_dialog:
				addToPassword("1");
				break;
			case R.id.btn2_access_dialog:
				addToPassword("2");
				break;
			case R.id.btn3_access_dialog:
				addToPassword("3");
				break;
			case R.id.btn4_access_dialog:
				addToPassword("4");
				break;
			case R.id.btn5_access_dialog:
				addToPassword("5");
				break;
			case R.id.btn6_access_dialog:
				addToPassword("6");
				break;
			case R.id.btn7_access_dialog:
				addToPassword("7");
				break;
			case R.id.btn8_access_dialog:
				addToPassword("8");
				break;
			case R.id.btn9_access_dialog:
				addToPassword("9");
				break;
			case R.id.btn0_access_dialog:
				addToPassword("0");
				break;
			case R.id.btnCancel_access_dialog:
				hide();
				break;
			case R.id.btnDelete_access_dialog:
				clearPassword();
				break;
		}
	}

	/**
	 * Only hides the window, keeping the dialog and its typed entry for a later show, and reports
	 * the close as a cancel.
	 */
	public void hide() {
		isVisible = false;
		dialog.hide();
		if (dialogCallback != null) {
			dialogCallback.onCancelAccessDialog();
		}
	}

	private void addToPassword(String digit) {
		// Presses after the fourth digit are ignored until the entry is cleared by the delete key
		// or a failed check.
		if (currentPassword.length() < 4) {
			currentPassword += digit;
			showPassCircles();
		}
	}

	private void showPassCircles() {
		// Cases 1 to 4 reveal only the circle for the newest digit, relying on earlier ones
		// already being visible; only case 0, used by clearPassword, hides them.
		switch (currentPassword.length()) {
			case 0:
				ivPass1.setVisibility(View.INVISIBLE);
				ivPass2.setVisibility(View.INVISIBLE);
				ivPass3.setVisibility(View.INVISIBLE);
				ivPass4.setVisibility(View.INVISIBLE);
				break;
			case 1:
				ivPass1.setVisibility(View.VISIBLE);
				break;
			case 2:
				ivPass2.setVisibility(View.VISIBLE);
				break;
			case 3:
				ivPass3.setVisibility(View.VISIBLE);
				break;
			case 4:
				ivPass4.setVisibility(View.VISIBLE);
				if (ivPass4.getVisibility() == View.VISIBLE) {
					// Queued rather than run directly, so the check happens after this click
					// handler returns.
					handler.obtainMessage(VALIDATION).sendToTarget();
				}
				break;
		}
	}

	private void clearPassword() {
		currentPassword = "";
		showPassCircles();
	}

	private void makeValidation() {
		// Left-pads the stored password with zeros to four digits, e.g. 7 becomes "0007"; the
		// field keeps the padded value, so later checks skip this.
		switch (validPassword.length()) {
			case 1:
				validPassword = "000" + validPassword;
				break;
			case 2:
				validPassword = "00" + validPassword;
				break;
			case 3:
				validPassword = "0" + validPassword;
				break;
		}
		// Neither string carries letters, so ignoring case has no effect and this acts as plain
		// equality.
		if (currentPassword.equalsIgnoreCase(validPassword)) {
			if (dialogCallback != null) {
				dialogCallback.onSubmitAccessDialog(currentPassword);
			}
			dialog.dismiss();
		} else {
			// A wrong entry resets to zero digits, hiding all circles, so the user starts over.
			Toast.makeText(context, context.getString(R.string.text_pass_wrong), Toast.LENGTH_LONG).show();
			clearPassword();
		}
	}
}
