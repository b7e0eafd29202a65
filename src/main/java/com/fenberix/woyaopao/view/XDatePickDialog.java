/*
 * A DatePickerDialog whose title shows the selected date, set at construction and updated on each
 * change in the picker.
 */
package com.fenberix.woyaopao.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择框：标题显示当前选中的日期（yyyy年M月d日），只在点“确定”时回调
 */
public class XDatePickDialog extends DatePickerDialog {

	public XDatePickDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		updateTitle(year, month, day);
	}

	private void updateTitle(int year, int month, int day) {
		// The picker's month is 0-based, so index 0 shows as 1月.
		setTitle(year + "年" + (month + 1) + "月" + day + "日");
	}
}
