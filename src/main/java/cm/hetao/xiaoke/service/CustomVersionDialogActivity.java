/*
 * Shows the result of a version check. When hasNewVersion has been set by the update service, the
 * library's own update dialog opens; otherwise a plain notice says the app is already current. Its
 * button clears MyApplication.manualVersionCheck and closes the activity. The static flags are
 * shared with VerUpdateService, which sets hasNewVersion before it asks for a dialog.
 */
package cm.hetao.xiaoke.service;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import cm.hetao.xiaoke.MyApplication;

import com.allenliu.versionchecklib.core.VersionDialogActivity;

public class CustomVersionDialogActivity extends VersionDialogActivity {

	public static int dialogType = 1;
	public static boolean forceUpdate = false;
	public static boolean updateChecked = false;
	/**
	 * Set true when the server version is higher than the installed version code, false otherwise;
	 * false sends showVersionDialog to the local "latest version" notice.
	 */
	public static boolean hasNewVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is chosen here at creation, so hasNewVersion must already hold the outcome of
		// the current check.
		showVersionDialog();
	}

	@Override
	public void showVersionDialog() {
		if (!hasNewVersion) {
			showLatestDialog();
		} else {
			super.showVersionDialog();
		}
	}

	private void showLatestDialog() {
		versionDialog = new AlertDialog.Builder(this)
				.setTitle("版本更新")
				.setMessage("已经是最新版本")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Clearing manualVersionCheck means a later check that finds no new
								// version shows no "latest" notice.
								MyApplication.manualVersionCheck = false;
								CustomVersionDialogActivity.this.finish();
							}
						}).create();

		versionDialog.show();

	}

}
