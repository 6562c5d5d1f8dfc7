/*
 * Builds a two-button confirmation dialog whose button actions depend on an integer type chosen by
 * the caller. A factory stores the type, the title and button label resource ids and the message
 * in the fragment arguments, so they survive re-creation. onCreateDialog reads them back and wires
 * each button to call back into the host activity for that type. The host must be the activity
 * class that the chosen type casts to.
 */
package pt.brileza.android.gestechtransport.fragments.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.activities.WebPageActivity;

public class DialogTwoButtons extends DialogFragment {
	
	/**
	 * Type codes compared in the button switches; any other value gives buttons that only dismiss
	 * the dialog.
	 */
	public static final int TYPE_DATA_TO_UPLOAD 		= 10;
	public static final int TYPE_ERROR_LOAD_DATA 		= 17;
	public static final int TYPE_START_TRANSPORT		= 22;
	public static final int TYPE_CONFIRM_PERMISSIONS	= 99;
	

	/**
	 * Message given as a string resource id; the "messageStr" key is left unset, so onCreateDialog
	 * resolves the id.
	 */
	public static DialogTwoButtons newInstance(int type, int title,
			int message, int buttonpos, int buttonneg) {

		DialogTwoButtons newErrorDialog = new DialogTwoButtons();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("title", title);
		args.putInt("message", message);
		args.putInt("buttonPos", buttonpos);
		args.putInt("buttonNeg", buttonneg);
		newErrorDialog.setArguments(args);
		return newErrorDialog;
	}
	
	/**
	 * Message given as text; "message" is left unset and reads back as 0, which goes unused
	 * because messageStr is present.
	 */
	public static DialogTwoButtons newInstance(int type, int title,
			String message, int buttonpos, int buttonneg) {

		DialogTwoButtons newErrorDialog = new DialogTwoButtons();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("title", title);
		args.putInt("buttonPos", buttonpos);
		args.putInt("buttonNeg", buttonneg);
		args.putString("messageStr", message);
		newErrorDialog.setArguments(args);
		return newErrorDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// type is final so the anonymous button listeners below can read it.
		final int type 			= getArguments().getInt("type");
		int title 				= getArguments().getInt("title");
		int message 			= getArguments().getInt("message");
		String messageStr 		= getArguments().getString("messageStr");
		int buttonpos 			= getArguments().getInt("buttonPos");
		int buttonneg 			= getArguments().getInt("buttonNeg");

		// A non-null messageStr wins; otherwise the id is resolved, so the int overload must be
		// given a real string id.
		String messageToUse = (messageStr == null) ? getString(message) : messageStr; 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);

		builder.setMessage(messageToUse)
				.setPositiveButton(buttonpos, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Each case casts getActivity() to a specific activity:
						// TYPE_DATA_TO_UPLOAD needs WebPageActivity, while TYPE_START_TRANSPORT
						// and TYPE_ERROR_LOAD_DATA need NavigationActivity, or the cast throws.
						switch (type) {
						case TYPE_DATA_TO_UPLOAD:
							((WebPageActivity)getActivity()).checkCredentialsResult();
							break;
						case TYPE_START_TRANSPORT:
							((NavigationActivity)getActivity()).startTransport();
							break;
						case TYPE_ERROR_LOAD_DATA:
							((NavigationActivity)getActivity()).loadingData();
							break;
						case TYPE_CONFIRM_PERMISSIONS: 
							// Opens this app's details page in the system settings, where
							// permissions can be granted; NO_HISTORY keeps that screen out of the
							// back stack, and the host activity is then finished.
							Intent i = new Intent();
							i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
							i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(i);
							getActivity().finish();
							break;
						default:
							break; 
						}

					}
				}).setNegativeButton(buttonneg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only TYPE_DATA_TO_UPLOAD and TYPE_CONFIRM_PERMISSIONS act on the
						// negative button; declining permissions closes the host activity.
						switch (type) {
						case TYPE_DATA_TO_UPLOAD:
							((WebPageActivity)getActivity()).resetWebView();
							break;
						case TYPE_CONFIRM_PERMISSIONS: 
							getActivity().finish();
						default:
							break;
						}
					}
				});

		return builder.create();

	}
}
