/*
 * Lets the user choose a time range as two millisecond timestamps and returns it through the
 * callback. Three presets return a full day starting at the beginning of today, yesterday or the
 * day before. The period button returns whatever the date and time pickers have written into the
 * shared period array, ordered ascending. The pickers edit period in place and relabel their
 * buttons. Only a preset or period click dismisses the dialog and calls back.
 */
package vvv.locationtracker.gui.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import vvv.locationtracker.R;
import vvv.locationtracker.listener.Callback;
import vvv.locationtracker.util.AppUtils;

public class MovementsPeriodDialog extends BaseDialog {

  private Button dateStartButton;

  private Button dateEndButton;

  private Button timeStartButton;

  private Button timeEndButton;

  /**
   * Start of the current day in milliseconds, computed once per show. All presets are offsets from
   * it.
   */
  private long today;

  /**
   * Holds [start, end] in milliseconds. The pickers and onPresetClick share it, and this same
   * array is what the callback receives.
   */
  private long[] period = new long[2];

  private Callback<long[]> callback;

  public void show(Activity activity, Callback<long[]> callback) {

    this.callback = callback;
    init(activity, R.layout.dialog_movements_period);

    today = AppUtils.startOfDay(System.currentTimeMillis());

    period[0] = today;
    // The default range runs from today's start to 24*60*60*1000 = 86400000 ms later.
    period[1] = today + 24*60*60*1000;

    contentView.findViewById(R.id.mmpdToday).setOnClickListener(v -> onPresetClick(v));
    contentView.findViewById(R.id.mmpdYesterday).setOnClickListener(v -> onPresetClick(v));
    contentView.findViewById(R.id.mmpdBeforeYesterday).setOnClickListener(v -> onPresetClick(v));
    contentView.findViewById(R.id.mmpdPeriod).setOnClickListener(v -> onPresetClick(v));

    dateStartButton = contentView.findViewById(R.id.mmpdDate1);
    dateEndButton = contentView.findViewById(R.id.mmpdDate2);
    dateStartButton.setText(AppUtils.formatDate(period[0]));
    dateEndButton.setText(AppUtils.formatDate(period[1]));
    dateStartButton.setOnClickListener(v -> pickDate(activity, v));
    dateEndButton.setOnClickListener(v -> pickDate(activity, v));

    timeStartButton = contentView.findViewById(R.id.mmpdTime1);
    timeEndButton = contentView.findViewById(R.id.mmpdTime2);
    timeStartButton.setText(AppUtils.formatClock(period[0]));
    timeEndButton.setText(AppUtils.formatClock(period[1]));
    timeStartButton.setOnClickListener(v -> pickTime(activity, v));
    timeEndButton.setOnClickListener(v -> pickTime(activity, v));

    super.display();

  }

  private void onPresetClick(View v) {

    if (v.getId() == R.id.mmpdPeriod) {

      // Equal start and end returns without dismissing or calling back, so the dialog stays open.
      if (period[0] == period[1]) return;

      // Swapped so that start comes first. A picked start of 18:00 and end of 09:00 on the same
      // day become 09:00 to 18:00.
      if (period[0] > period[1]) {
        long temp = period[0];
        period[0] = period[1];
        period[1] = temp;
      }

    } else {

      if (v.getId() == R.id.mmpdToday) {
        period[0] = today;
      } else
      if (v.getId() == R.id.mmpdYesterday) {
        period[0] = today - 24*60*60*1000;
      } else
      if (v.getId() == R.id.mmpdBeforeYesterday) {
        // Two days back: today minus 172800000 ms.
        period[0] = today - 24*60*60*1000 - 24*60*60*1000;
      }

      // Every preset spans exactly 86400000 ms from its start.
      period[1] = period[0] + 24*60*60*1000;

    }

    dismiss();

    // The callback gets the period array itself.
    callback.onResult(period);

  }

  private void pickDate(Context context, View v) {

    Calendar calendar = Calendar.getInstance();
    // The picker opens at the date already held for the clicked side. The calendar keeps that
    // value's time of day, so only year, month and day change.
    calendar.setTime(new Date(v == dateStartButton ? period[0] : period[1]));

    DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {

      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

      if (v == dateStartButton) {
        period[0] = calendar.getTimeInMillis();
      } else {
        period[1] = calendar.getTimeInMillis();
      }

      ((Button)v).setText(AppUtils.formatDate(calendar.getTimeInMillis()));

    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    datePickerDialog.show();

  }

  private void pickTime(Context context, View v) {

    Calendar calendar = Calendar.getInstance();
    // The picker starts from the stored value for the clicked side. Only hour and minute are
    // replaced, so the date, seconds and milliseconds of that value stay.
    calendar.setTime(new Date(v == timeStartButton ? period[0] : period[1]));

    // The final true argument selects the 24-hour clock view.
    TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view, hourOfDay, minute) -> {

      calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
      calendar.set(Calendar.MINUTE, minute);

      if (v == timeStartButton) {
        period[0] = calendar.getTimeInMillis();
      } else {
        period[1] = calendar.getTimeInMillis();
      }

      ((Button)v).setText(AppUtils.formatClock(calendar.getTimeInMillis()));

    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

    timePickerDialog.show();

  }

}
