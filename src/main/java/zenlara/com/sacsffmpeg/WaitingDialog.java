package zenlara.com.sacsffmpeg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

public class WaitingDialog {
	ProgressDialog m_ProgressDialog;
	private Context mContext;
	private DialogListener m_Listener;

	public interface DialogListener
	{
		public void WaitingCancel(); 
	}

	public WaitingDialog(Context context, DialogListener listener)
	{
		mContext = context;
		m_Listener = listener;
	}

	public void dismissWaitingDialog()
	{
		Message msg = progressHandler.obtainMessage();
		progressHandler.sendMessage(msg);
	}

	protected Dialog onCreateDialog(String title, String msg)
	{
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		// BUTTON2 is the negative-button slot. Pressing it reports WaitingCancel to the listener.
		dialog.setButton(DialogInterface.BUTTON2, "Cancel", new DialogInterface.OnClickListener() 
		{
		 public void onClick(DialogInterface dialog, int which) 
		 {
			m_Listener.WaitingCancel();
		 }
		});

		return dialog;
	}

	/**
	 * Shows the dialog from a new thread that prepares its own Looper. loop() does not return
	 * while that looper runs, which keeps the thread alive to deliver the dialog's events, until
	 * the dialog is dismissed. Returns once the dialog is shown.
	 */
	public void startWaitingDialog(final String title, final String msg)
	{
		final CountDownLatch latchShown = new CountDownLatch(1);
		Thread th = new Thread()
		{
			public void run()
			{
				Looper.prepare();
				m_ProgressDialog    =  (ProgressDialog) onCreateDialog(title, msg);

				m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface arg0) 
					{

					}
				});
				// Runs on this thread once the dialog is gone, and ends its looper.
				m_ProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface arg0)
					{
						Looper.myLooper().quit();
					}
				});

				m_ProgressDialog.show();
				latchShown.countDown();

				Looper.loop();
			}
		};

		th.start();
		try {
			latchShown.await();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * This Handler is bound to the Looper of the thread that constructs this object, so that
	 * thread must have one. dismissWaitingDialog must follow startWaitingDialog, which returns
	 * only once the dialog thread has assigned m_ProgressDialog.
	 */
	private Handler progressHandler = new Handler(){
		public void handleMessage(Message msg){
			m_ProgressDialog.dismiss();
		}
	};
}
