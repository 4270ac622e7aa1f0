package net.zallevex.mbc2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The Food tab's options list: 0 Recipes, 1 Preferences. The choice goes to the host activity
 * (argument isfragment false) or to the target fragment.
 */
public class CustomListDialog extends DialogFragment {

	public interface CustomListDialogListener {
		void onOkEditDialog(int selected);
	}

	static final String[] ITEMS = { "Recipes", "Preferences" };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args != null ? args.getString("title") : null)
				.setItems(ITEMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle args = getArguments();
						CustomListDialogListener listener = (CustomListDialogListener) (args != null
								&& args.getBoolean("isfragment") ? getTargetFragment() : getActivity());
						listener.onOkEditDialog(which);
						dismiss();
					}
				}).create();
	}
}
