/*
 * Collects an email address in a layout built in code, posts it to the registration URL from
 * resources, then moves on to ChannelActivity and closes itself. The register button stays
 * disabled until the field has text, and again once a request is sent. A successful response or
 * the Cancel button marks registration complete through PrefUtils, while a failed request still
 * moves on but leaves registration incomplete. An optional extra from the launching intent is sent
 * along with the email.
 */
package com.galviza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class RegistrationActivity extends Activity implements View.OnClickListener {

	/**
	 * Optional value sent as the extra registration field; if absent, that field is left out of
	 * the request.
	 */
	public static final String EXTRA_OTHER = "GLARegistrationActivityExtraOther";

	private EditText mEmailField;
	private String mExtraOther;
	private Button mRegisterButton;
	private RequestQueue mRequestQueue;

	// ---------------------------------------------------------------------------
	// Helper methods
	// ---------------------------------------------------------------------------

	private void startChannelActivity() {
		startActivity(new Intent(this, ChannelActivity.class));
		// Finishing removes this screen from the stack, so Back does not return to registration.
		finish();
	}

	// ---------------------------------------------------------------------------
	// Callbacks
	// ---------------------------------------------------------------------------

	@Override
	public void onClick(View view) {
		// Only the two buttons use this listener, so any view other than the register button is
		// Cancel.
		if (view == mRegisterButton) {
			if (TextUtils.isEmpty(mEmailField.getText())) {
				Toast.makeText(this, "Please enter your email address.", Toast.LENGTH_SHORT).show();
			} else {
				// Disabling prevents a second request while this one is queued; every outcome
				// leaves the screen, so the button is not re-enabled.
				mRegisterButton.setEnabled(false);
				mRequestQueue.add(new RegistrationRequest());
			}
		} else {
			// Cancelling also marks registration complete, letting the app continue without an
			// email.
			PrefUtils.completeRegistration(this);
			startChannelActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		mEmailField = new EditText(this);
		mEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mEmailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Keeps the button enabled exactly when the field is non-empty.
				mRegisterButton.setEnabled(!TextUtils.isEmpty(editable));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Pass.
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Pass.
			}
		});
		linearLayout.addView(mEmailField);

		final LinearLayout buttonLayout = new LinearLayout(this);
		mRegisterButton = new Button(this);
		mRegisterButton.setText("Register");
		mRegisterButton.setOnClickListener(this);
		// Starts disabled because the field starts empty.
		mRegisterButton.setEnabled(false);
		buttonLayout.addView(mRegisterButton);

		final Button cancelButton = new Button(this);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(this);
		buttonLayout.addView(cancelButton);

		linearLayout.addView(buttonLayout);

		setContentView(linearLayout);

		mRequestQueue = Volley.newRequestQueue(this);

		mExtraOther = getIntent().getStringExtra(EXTRA_OTHER);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatcher threads before the activity is torn down.
		mRequestQueue.stop();
		super.onDestroy();
	}

	class RegistrationRequest extends StringRequest {

		private Map<String, String> mParams;

		RegistrationRequest() {
			super(Method.POST,
					getString(R.string.app_registration_url),
					new Response.Listener<String> () {
						@Override
						public void onResponse(String response) {
							PrefUtils.completeRegistration(RegistrationActivity.this);
							startChannelActivity();
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failure still continues to the channel screen, but without
							// completeRegistration, so registration stays incomplete.
							startChannelActivity();
						}
					});
		}

		@Override
		protected Map<String, String> getParams() {
			// Parameters are built on the first call and then reused; the email key and the
			// optional extra key both come from string resources.
			if ((mParams == null) && (mEmailField.getText() != null)) {
				mParams = new HashMap<String, String>();
				mParams.put(getString(R.string.app_registration_email_field), mEmailField.getText().toString());
				if (mExtraOther != null) {
					mParams.put(getString(R.string.app_registration_other_field), mExtraOther);
				}
			}
			return mParams;
		}
	}
}
