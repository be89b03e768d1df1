/*
 * Gives subclasses a short toast, a progress dialog and an exit confirmation. The progress dialog
 * is made on first use and kept in a field, so later calls only swap its message and show it
 * again. hideProgressDialog dismisses it but keeps it, and it does nothing before the first show.
 */
package cn.js.yiluzhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showExitDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗?").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}
}
