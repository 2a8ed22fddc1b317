/*
 * Lets the user pick a four-digit app lock password on a full-screen keypad dialog whose digits
 * appear in four text fields as typed. Each press is handled 100 ms later; the fourth digit queues
 * a handler message that reveals the done icon in the toolbar. Tapping that icon parses the entry
 * as an int, stores it in the account field and in preferences, and dismisses the dialog. Delete
 * clears the entry and hides the icon again, and the cancel key or a back-key cancel reports to
 * the callback given at construction.
 */
package com.taldevo.nimbusnote.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.interfaces.OnCancelCreatePassCallback;
import co.lorretia.core.utils.AppPreferences;

public class CreatePassDialogMaterial implements View.OnClickListener {

	private Context context;
	private Toolbar toolbar;
	private LayoutInflater inflater;
	private View view;
	private Dialog dialog;
	private WindowManager.LayoutParams lp;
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

	private TextView ivPass1;
	private TextView ivPass2;
	private TextView ivPass3;
	private TextView ivPass4;
	private final int VALIDATION = 101;
	private OnCancelCreatePassCallback cancelCreatePassCallback;
	private Handler handler;
	private String TAG = "TEST";

    public CreatePassDialogMaterial(Context context, OnCancelCreatePassCallback callback) {
        this.context = context;
        this.cancelCreatePassCallback = callback;
        init();
    }

	/**
	 * createDialog must run after initUI, which inflates the view it shows, and before
	 * initListeners, which attaches the cancel listener to the dialog.
	 */
	private void init() {
		initHandler();
		initUI();
		createDialog();
		initListeners();
	}

	private void initHandler() {
		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what){
					case VALIDATION:
						makeNext();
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

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	public void show() {
		if ((dialog != null) & !dialog.isShowing()) {
			dialog.show();
		}
	}

	private void initUI() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.material_set_password_access_activity, null,true);
		initToolbar(view);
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

	/**
	 * The done icon and its click listener are set, then the icon is removed; the listener stays
	 * attached, so tapping it saves only after makeNext shows the icon again.
	 */
	private void initToolbar(View rootView) {
		toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(context.getString(R.string.text_set_pass));
		toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLockPassword();
			}
		});
		hideDoneIco();
	}

	private void showDoneIco() {
		toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
	}

	private void hideDoneIco() {
		toolbar.setNavigationIcon(null);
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
		// There is no setCancelable(false) here, so the back key also cancels the dialog and
		// reaches this callback.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelCreatePassCallback.onCancelCreatePassDialog();
			}
		});
	}

	@Override
	public void onClick(final View view) {

		// Each press is acted on 100 ms later on the button's message queue; the view parameter is
		// final so the runnable can read its id.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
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
						// cancel() rather than dismiss(), so the cancel listener reports to the
						// callback.
						dialog.cancel();
						break;
					case R.id.btnDelete_access_dialog:
						clearPassword();
						break;
				}
			}
		}, 100);
	}

	private void addToPassword(String digit) {
		// Digits beyond four are dropped until delete clears the entry.
		if (currentPassword.length() < 4) {
			Log.d(TAG, "addToPassword() CreatePassDialog");
			currentPassword += digit;
			showPassCircles(digit);
		}
	}

	private void showPassCircles(String digit) {
		// Here the fields show the typed digit itself; cases 1 to 4 fill only the newest field,
		// and case 0, reached through clearPassword with an empty string, blanks all four.
		switch (currentPassword.length()) {
			case 0:
				ivPass1.setText(digit);
				ivPass2.setText(digit);
				ivPass3.setText(digit);
				ivPass4.setText(digit);
				break;
			case 1:
				ivPass1.setText(digit);
				break;
			case 2:
				ivPass2.setText(digit);
				break;
			case 3:
				ivPass3.setText(digit);
				break;
			case 4:
				ivPass4.setText(digit);
				// The field was just filled with a digit, so this check passes and the done icon
				// is then shown via the handler.
				if (!TextUtils.isEmpty(ivPass4.getText().toString().trim())) {
					handler.obtainMessage(VALIDATION).sendToTarget();
				}
				break;
		}
	}

	private void clearPassword() {
		currentPassword = "";
		hideDoneIco();
		showPassCircles("");
	}

	/**
	 * Only reveals the done icon; nothing is saved until that icon is tapped.
	 */
	private void makeNext() {
		showDoneIco();
	}

	private void setLockPassword() {
		// The entry is exactly four characters whenever the done icon is visible, so this keeps it
		// as is.
		currentPassword = currentPassword.substring(0, 4);
		// Parsing drops leading zeros, e.g. "0042" is stored as 42; AccessDialogMaterial pads it
		// back to "0042" before comparing.
		Account.APP_LOCK_PASSWORD = Integer.parseInt(currentPassword);
		AppPreferences preferences = App.getAppPreferences();
		// Persists under the "app_lock_password" key alongside the in-memory static value.
		preferences.putInt("app_lock_password", Account.APP_LOCK_PASSWORD);
		dialog.dismiss();
	}
}
