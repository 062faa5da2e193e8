/*
 * Provides a full-screen, untitled dialog with a title text, a single-choice list and up to two
 * buttons, set up through Builder before it is shown. The Builder setters only store values in
 * fields. onCreate, which runs on the first show, loads rotate_alert_dialog unless a custom
 * content view was given, looks up its views, and calls setupView to copy the stored values into
 * them. Because of this, settings have to be made before show. List taps update mCheckedItem, and
 * both buttons report that index to their listeners.
 */
package com.ellaza.android.trybuynavi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MRotateDialog extends Dialog implements DialogInterface {

	private Button mButtonPositive;
	private Button mButtonNegative;

	private CharSequence mPositiveButtonText;
	private OnClickListener mPositiveButtonListener;
	private CharSequence mNegativeButtonText;
	private OnClickListener mNegativeButtonListener;
	private TextView mDialogTitle;
	private CharSequence mTitle;
	private ListView mListView;
	private CharSequence[] mItems;
	/**
	 * Starts at 0 and changes with list taps. Button listeners receive it as their "which"
	 * argument.
	 */
	private int mCheckedItem;
	private OnClickListener mOnClickListener;

	/**
	 * setParameter sets this to true, and nothing in this class sets it to false.
	 */
	private boolean mIsSingleChoice = true;
	private View mContentView;

	public MRotateDialog(Context paramContext) {
		super(paramContext);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// 不要标题
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 要全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A custom content view skips setupView, so the stored title, items and button settings
		// are not applied to it.
		if (mContentView != null) {
			this.getWindow().setContentView(mContentView);
		} else {
			this.getWindow().setContentView(R.layout.rotate_alert_dialog);
		}

		View tView = this.getWindow().findViewById(
				android.R.id.title);
		if (tView != null)
			tView.setVisibility(View.GONE);

		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		this.getWindow().setBackgroundDrawableResource(R.drawable.empty);

		mDialogTitle = (TextView) this.getWindow().findViewById(R.id.dialog_title);
		mListView = (ListView) this.getWindow().findViewById(R.id.dialog_list);
		mButtonPositive = (Button) this.getWindow().findViewById(R.id.button1);
		mButtonNegative = (Button) this.getWindow().findViewById(R.id.button2);

		// Volume keys change the music stream while the dialog has focus.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (mContentView == null) {
			setupView();
		}
	}

	private void setParameter(CharSequence[] items, int checkedItem,
			OnClickListener listener) {
		mItems = items;
		mOnClickListener = listener;
		// An index at or past the item count keeps the previous value, which is 0 at first. A
		// negative index is stored here, and setupView's range check then skips preselecting it.
		if (items != null && checkedItem < items.length) {
			mCheckedItem = checkedItem;
		}
		mIsSingleChoice = true;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Unlike Dialog's own setTitle, this only stores the text; setupView puts it into
		// dialog_title, so calls made after the dialog is created don't update the screen.
		mTitle = title;
	}

	private void setPositiveButton(int resId, OnClickListener listener) {
		mPositiveButtonText = getContext().getText(resId);
		mPositiveButtonListener = listener;
	}

	private void setPositiveButton(CharSequence text, OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}

	private void setNegativeButton(int resId, OnClickListener listener) {
		mNegativeButtonText = getContext().getText(resId);
		mNegativeButtonListener = listener;
	}

	private void setNegativeButton(CharSequence text, OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}

	private void apply() {
	}

	private void setupView() {

		if (!TextUtils.isEmpty(mTitle)) {
			mDialogTitle.setText(mTitle);
		}

		mButtonPositive.setOnClickListener(mButtonHandler);
		// An empty label hides the button even when a listener is set.
		if (TextUtils.isEmpty(mPositiveButtonText)) {
			mButtonPositive.setVisibility(View.GONE);
		} else {
			mButtonPositive.setText(mPositiveButtonText);
			mButtonPositive.setVisibility(View.VISIBLE);
		}

		mButtonNegative.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mNegativeButtonText)) {
			mButtonNegative.setVisibility(View.GONE);
		} else {
			mButtonNegative.setText(mNegativeButtonText);
			mButtonNegative.setVisibility(View.VISIBLE);
		}

		if (mItems != null && mItems.length > 0) {
			// The row layout must contain a TextView with id reality_type_item, which ArrayAdapter
			// fills with each item's text.
			int layout = mIsSingleChoice ? R.layout.select_dialog_singlechoice
					: android.R.layout.select_dialog_item;
			ListAdapter adapter =
			new ArrayAdapter<CharSequence>(getContext(), layout, R.id.reality_type_item, mItems);
			mListView.setAdapter(adapter);

			if (mIsSingleChoice) {
				mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}

			// An out-of-range index leaves nothing checked and doesn't scroll the list.
			if (mCheckedItem > -1 && mCheckedItem < mItems.length) {
				mListView.setItemChecked(mCheckedItem, true);
				mListView.setSelection(mCheckedItem);
			}
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					mCheckedItem = position;
					if (mOnClickListener != null) {
						mOnClickListener.onClick(MRotateDialog.this, position);
					}
					// In single-choice mode a tap doesn't close the dialog; the listener has to
					// dismiss it.
					if (!mIsSingleChoice) {
						MRotateDialog.this.dismiss();
					}
				}
				
			});
		}
	}

	private View.OnClickListener mButtonHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener gets the checked list index, not a button constant, so one handler can
			// read both the button and the current choice.
			if (v == mButtonPositive && mPositiveButtonListener != null) {
				mPositiveButtonListener.onClick(MRotateDialog.this,
						mCheckedItem);
			} else if (v == mButtonNegative && mNegativeButtonListener != null) {
				mNegativeButtonListener.onClick(MRotateDialog.this,
						mCheckedItem);
			}
		}
	};

	public static class Builder {
		private MRotateDialog mRotateDialog;

		public Builder(Context context) {
			mRotateDialog = new MRotateDialog(context);
		}

		public Builder setSingleChoiceItems(CharSequence[] items,
				int checkedItem, OnClickListener listener) {
			mRotateDialog.setParameter(items, checkedItem, listener);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mRotateDialog.setTitle(title);
			return this;
		}

		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			mRotateDialog.setOnKeyListener(onKeyListener);
			return this;
		}

		public Builder setPositiveButton(int resId, OnClickListener listener) {
			mRotateDialog.setPositiveButton(resId, listener);
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				OnClickListener listener) {
			mRotateDialog.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(int resId, OnClickListener listener) {
			mRotateDialog.setNegativeButton(resId, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text,
				OnClickListener listener) {
			mRotateDialog.setNegativeButton(text, listener);
			return this;
		}

		public Builder setContentView(View view) {
			mRotateDialog.mContentView = view;
			return this;
		}

		public MRotateDialog create() {
			// apply does nothing, so no views exist until onCreate runs on show.
			mRotateDialog.apply();
			return mRotateDialog;
		}

		public MRotateDialog show() {
			MRotateDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

}
