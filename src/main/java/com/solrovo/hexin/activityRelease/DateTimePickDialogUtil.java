package com.solrovo.hexin.activityRelease;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.solrovo.hexin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time picker dialog. OK writes the pick as "yyyy-MM-dd HH:mm" into the target field.
 * It starts at initDateTime in that form, or now when that is missing or unreadable.
 */
public class DateTimePickDialogUtil {
    private Activity activity;
    private String initDateTime;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public void dateTimePicKDialog(final EditText target) {
        View view = LayoutInflater.from(activity).inflate(R.layout.date_time_pick_dialog, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_pick_date);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.date_pick_time);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(initDateTime));
        } catch (Exception e) {
            // no start value: the picker opens at the current time
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setText(String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }
}
