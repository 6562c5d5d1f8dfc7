/*
 * Shows a modal error dialog with a fixed "attention" title and "ok" button, for either a string
 * resource id or literal text. The finish flag is passed on so the host activity can be closed
 * once the user confirms.
 */
package pt.brileza.android.gestechtransport.utils;

import androidx.fragment.app.FragmentManager;

import pt.brileza.android.gestechtransport.activities.R;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;

/**
 * 
 * API to access error messages dialog
 *
 */
public class GlobalMessages {

	public static void presentErrorMessage(int messageID, boolean finishACtivity, FragmentManager manager){
		ErrorDialogFragment dialogo = ErrorDialogFragment.newInstance(R.string.attention, messageID, R.string.ok, finishACtivity);
		// A non-cancelable fragment keeps back presses from closing the dialog, so the user has to
		// press the button.
		dialogo.setCancelable(false);
		// Both overloads use the same tag, so code that looks the dialog up by tag treats them
		// alike.
		dialogo.show(manager, "ErrorFormTypeDialogGlobal");
	}
	
	public static void presentErrorMessage(String message, boolean finishActivity, FragmentManager manager){
		ErrorDialogFragment dialogo = ErrorDialogFragment.newInstance(R.string.attention, message, R.string.ok, finishActivity);
		dialogo.setCancelable(false);
		dialogo.show(manager, "ErrorFormTypeDialogGlobal");
	}
}
