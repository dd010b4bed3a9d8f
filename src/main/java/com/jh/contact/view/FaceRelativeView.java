/*
 * Inflates the input bar layout and listens to three of its buttons. Send turns non-empty text
 * into a new ChatMsgEntity and hands it to the registered SendMessCall. Gallery and camera start
 * an activity for result on the hosting Activity, using request codes from PhotoSubmitManager, so
 * the host's onActivityResult receives the picture. The type and face icons get no listener here:
 * the host reaches them through their getters.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.market.PhotoSubmitManager;
import com.jh.market.R;

import java.util.List;

/**
 * 聊天输入栏: a text field with its send button, the voice and face buttons, and the gallery and
 * camera buttons.
 */
public class FaceRelativeView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Only the single-entity MessCall is called from this view.
	 */
	public interface SendMessCall {
		public void MessCall(ChatMsgEntity chatMsgEntity);

		public void MessCall(List<ChatMsgEntity> chatMsgEntities);
	}

	private EditText mEtContent;
	private ImageView mIvType;
	private ImageView mIvFace;
	private View mBtSend;
	private View mBtGallery;
	private View mBtCamera;
	private SendMessCall sendMessCall;

	public FaceRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.face_relative_view, this);
		mEtContent = (EditText) findViewById(R.id.et_send_content);
		mIvType = (ImageView) findViewById(R.id.iv_type);
		mIvFace = (ImageView) findViewById(R.id.iv_face);
		mBtSend = findViewById(R.id.btn_send);
		mBtGallery = findViewById(R.id.btn_gallery);
		mBtCamera = findViewById(R.id.btn_camera);
		mBtSend.setOnClickListener(this);
		mBtGallery.setOnClickListener(this);
		mBtCamera.setOnClickListener(this);
	}

	public ImageView getRelativeType() {
		return mIvType;
	}

	public ImageView getRelativeFaceeFacee() {
		return mIvFace;
	}

	public void setSendMessCall(SendMessCall sendMessCall) {
		this.sendMessCall = sendMessCall;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtSend) {
			String text = mEtContent.getText().toString();
			// With empty text or no callback nothing happens, and the typed text stays in the
			// field.
			if (!TextUtils.isEmpty(text) && sendMessCall != null) {
				// Only ourSelf, read and message are set, so comMeg keeps its default 0 and date,
				// guid and contact are left to the callback.
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setOurSelf(true);
				entity.setRead(true);
				entity.setMessage(text);
				// The field is cleared before the callback runs, so the callback cannot read the
				// text back from it.
				mEtContent.setText("");
				sendMessCall.MessCall(entity);
			}
		} else if (v == mBtGallery) {
			// The context must be an Activity, or this cast throws.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) getContext()).startActivityForResult(intent, PhotoSubmitManager.RESULT_LOAD_IMAGE);
		} else if (v == mBtCamera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			((Activity) getContext()).startActivityForResult(intent, PhotoSubmitManager.RESULT_LOAD_CAMERA);
		}
	}
}
