/*
 * Shows a single-button alert whose title, message and button label come from fragment arguments.
 * One factory takes the message as a string resource id and the other as literal text. Pressing
 * the button dismisses the dialog and, when finishFlag is set, also finishes the host activity.
 */
package pt.brileza.android.gestechtransport.fragments.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
	/**
	 * Assigned only inside onCreateDialog, so it is null until the fragment has built its dialog.
	 */
	public AlertDialog dialog;

	public static ErrorDialogFragment newInstance(int title, int message,
			int button, boolean finishFlag) {

		ErrorDialogFragment newErrorDialog = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putInt("button", button);
		args.putBoolean("finishFlag", finishFlag);
		newErrorDialog.setArguments(args);
		return newErrorDialog;
	}

	public static ErrorDialogFragment newInstance(int title, String message,
			int button, boolean finishFlag) {

		ErrorDialogFragment newErrorDialog = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putString("messageStr", message);
		args.putInt("button", button);
		args.putBoolean("finishFlag", finishFlag);
		newErrorDialog.setArguments(args);
		return newErrorDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		String messageStr = getArguments().getString("messageStr");
		int button = getArguments().getInt("button");
		final boolean finishFlag = getArguments().getBoolean("finishFlag");

		// Literal text takes priority; an id-based instance has no "messageStr" key, so getString
		// returns null here and the id is resolved instead.
		final String messageToUse = (messageStr == null) ? getString(message)
				: messageStr;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(messageToUse).setPositiveButton(button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// With finishFlag false the host activity stays open after the dialog is
						// dismissed.
						if (finishFlag)
							getActivity().finish();
					}
				});

		dialog = builder.create();

		dialog.setCancelable(false);
		return dialog;

	}
}
