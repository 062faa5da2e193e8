/*
 * A choice dialog whose title, list rows and click handlers the caller sets by looking up ids in
 * the dialog's content. setType shows it only for SAMPLE_ONE and ignores every other type.
 */
package com.ellaza.android.trybuynavi.route.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.route.view.absobject.AbsAhdDialog;
import com.ellaza.android.trybuynavi.route.view.iobject.IAhdDialog;

/**
 * 选择对话框：setType 后显示，标题、选择列表、取消按钮由调用者设置
 */
public class AhdDialogView extends AbsAhdDialog implements IAhdDialog {

	public AhdDialogView(Context context) {
		super(context);
	}

	@Override
	public void init() {
	}

	@Override
	public void setType(DialogType type) {
		switch (type) {
		case SAMPLE_ONE:
			show();
			break;
		default:
			break;
		}
	}

	@Override
	public void setTitle(int aTitleId) {
		((TextView) findViewById(R.id.route_dialog_title)).setText(aTitleId);
	}

	/**
	 * Each string becomes one plain list row. route_dialog_list is looked up on every call, so it
	 * must be in the dialog's content.
	 */
	@Override
	public void setListDate(String[] aListData) {
		((ListView) findViewById(R.id.route_dialog_list)).setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, aListData));
	}

	@Override
	public void addClickListener(int aViewId, View.OnClickListener aListener) {
		// An id that is not in the content is skipped without an error.
		View v = findViewById(aViewId);
		if (v != null) {
			v.setOnClickListener(aListener);
		}
	}

	@Override
	public void setListItemClickListener(AdapterView.OnItemClickListener aListener) {
		((ListView) findViewById(R.id.route_dialog_list)).setOnItemClickListener(aListener);
	}
}
