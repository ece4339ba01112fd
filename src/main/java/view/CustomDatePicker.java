package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.djx.gxqc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time picker in a dialog: wheels for year, month, day and (after showSpecificTime(true))
 * hour and minute. Every date string in and out is "yyyy-MM-dd HH:mm". The wheels only offer
 * times between the start and end dates given to the constructor; confirming hands the picked
 * time to the ResultHandler and closes the dialog.
 */
public class CustomDatePicker {

    /**
     * Receives the picked time as "yyyy-MM-dd HH:mm" when the user confirms.
     */
    public interface ResultHandler {
        void handle(String time);
    }

    /** Calendar fields of the wheels, in wheel order. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /** Suffix shown after each wheel's number, in wheel order. */
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final ResultHandler handler;
    private final Calendar startCal = Calendar.getInstance();
    private final Calendar endCal = Calendar.getInstance();
    /** The time the wheels show. It is kept between startCal and endCal. */
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private Dialog dialog;
    private boolean isLoop = false;

    /**
     * startDate and endDate must be "yyyy-MM-dd HH:mm"; one that does not parse leaves that bound
     * at the current time.
     */
    public CustomDatePicker(Context context, String title, ResultHandler resultHandler,
                            String startDate, String endDate) {
        handler = resultHandler;
        startCal.setTime(parse(startDate));
        endCal.setTime(parse(endDate));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_date_picker);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.tv_picker_title)).setText(title);
        pickers[0] = (NumberPicker) dialog.findViewById(R.id.np_year);
        pickers[1] = (NumberPicker) dialog.findViewById(R.id.np_month);
        pickers[2] = (NumberPicker) dialog.findViewById(R.id.np_day);
        pickers[3] = (NumberPicker) dialog.findViewById(R.id.np_hour);
        pickers[4] = (NumberPicker) dialog.findViewById(R.id.np_minute);
        for (int i = 0; i < pickers.length; i++) {
            final int index = i;
            pickers[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (index == 0 ? String.valueOf(value) : String.format(Locale.CHINA, "%02d", value))
                            + UNITS[index];
                }
            });
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setField(index, newVal);
                }
            });
        }
        // Hour and minute stay hidden until showSpecificTime(true).
        showSpecificTime(false);

        dialog.findViewById(R.id.tv_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(sdf.format(selected.getTime()));
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows (true) or hides the hour and minute wheels. Hidden wheels keep the hour and minute of
     * the time the dialog was opened at.
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        pickers[3].setVisibility(visibility);
        pickers[4].setVisibility(visibility);
    }

    /**
     * Lets the wheels wrap around (after the last value comes the first).
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
        refresh();
    }

    /**
     * Opens the dialog at time ("yyyy-MM-dd HH:mm"; the current time if it does not parse), moved
     * into the start/end range.
     */
    public void show(String time) {
        selected.setTime(parse(time));
        refresh();
        dialog.show();
    }

    private Date parse(String time) {
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Stores a wheel's new value in selected. A day that the new month or year does not have
     * becomes that month's last day.
     */
    private void setField(int index, int value) {
        int field = FIELDS[index];
        if (field == Calendar.MONTH) {
            value -= 1; // the month wheel shows 1-12
        }
        int day = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(field, value);
        if (field != Calendar.DAY_OF_MONTH) {
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selected.set(Calendar.DAY_OF_MONTH, value);
        }
        refresh();
    }

    /**
     * Moves selected into the start/end range, then gives every wheel its range and value. A
     * wheel is bounded by the start (or end) value only while the wheels before it all show the
     * start (or end) values; otherwise it offers the field's whole range.
     */
    private void refresh() {
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        if (selected.before(startCal)) {
            selected.setTime(startCal.getTime());
        } else if (selected.after(endCal)) {
            selected.setTime(endCal.getTime());
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            int min = atStart ? startCal.get(field) : selected.getActualMinimum(field);
            int max = atEnd ? endCal.get(field) : selected.getActualMaximum(field);
            // The old range may not hold the new bounds, so widen it before narrowing.
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(max + offset);
            pickers[i].setMinValue(min + offset);
            pickers[i].setValue(selected.get(field) + offset);
            // Changing the range resets wrapping, so it is set again each time.
            pickers[i].setWrapSelectorWheel(isLoop);
            atStart = atStart && selected.get(field) == startCal.get(field);
            atEnd = atEnd && selected.get(field) == endCal.get(field);
        }
    }
}
