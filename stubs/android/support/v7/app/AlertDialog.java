// Stand-in for appcompat's AlertDialog: a thin wrapper around the framework's android.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Appcompat's AlertDialog extends Dialog, but this stub only implements DialogInterface, so it
 * cannot be used or cast as a Dialog.
 */
public class AlertDialog implements DialogInterface {

	private final android.app.AlertDialog dialog;

	AlertDialog(android.app.AlertDialog dialog) {
		this.dialog = dialog;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void cancel() {
		dialog.cancel();
	}

	public static class Builder {
		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			builder.setCancelable(cancelable);
			return this;
		}

		public AlertDialog create() {
			return new AlertDialog(builder.create());
		}
	}
}
