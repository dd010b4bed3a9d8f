/*
 * A dialog with its own style and layout. The cancelable flag decides whether it can be cancelled,
 * and setMessage works as soon as it is constructed, because the text view is looked up in the
 * constructor.
 */
package com.jh.news.com.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 加载提示框: a spinner with a message.
 */
public class ProgressDialog extends Dialog {
	private TextView mTvMessage;

	public ProgressDialog(Context context, boolean cancelable) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.progress_dialog);
		setCancelable(cancelable);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
	}

	public void setMessage(String message) {
		mTvMessage.setText(message);
	}
}
