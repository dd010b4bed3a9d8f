/*
 * A bare View inflated from layout XML, with no drawing or behaviour of its own.
 */
package com.jh.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The voice recording panel of the chat screen; voice messages are not supported yet.
 */
public class SoundRecordingView extends View {
	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
