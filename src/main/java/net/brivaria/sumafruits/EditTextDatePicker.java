package net.brivaria.sumafruits;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * this class handles the custom date picker dialog
 * it binds the date picker dialog to the given edit text and sets the
 * picked date as the edit text's string date value
 */
public class EditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Context _context ;
    EditText _editText;

    private int _Year;

    private int _month;

    private int _day;

    private String _monthText;

    private String _dayText;
 
    private String _is_package_set = "";
 
    int is_date_set = 0;

    public EditTextDatePicker(Context context, EditText editText) {
        super();

        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        this._editText = editText;
        this._editText.setOnClickListener(this); 
        _context = context ;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        _Year = year;
        _month = month;
        _day = day;
        updateDisplay();
        // After the first pick, reopening the dialog starts at the picked date instead of today.
        is_date_set = 1;
    }

    @Override
    public void onClick(View buttonView) {

        final Calendar c = Calendar.getInstance(TimeZone.getDefault());

        if (is_date_set == 1) {
            // _month is the 0-based Calendar month, as DatePickerDialog supplies and expects.
            c.set(Calendar.MONTH, _month);
            c.set(Calendar.DAY_OF_MONTH, _day);
            c.set(Calendar.YEAR, _Year);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                _context,
                R.style.CalendarDatePickerDialog,
                this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        Calendar min_date = Calendar.getInstance();
        min_date = (Calendar) min_date.clone();
        min_date.add(Calendar.DATE, 1);

        int max_day = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min_day = min_date.get(Calendar.DAY_OF_MONTH);

        // selectable range: from tomorrow to seven days after tomorrow
        Calendar max_date = min_date;
        // This clone is required. Without it, max_date would alias min_date, and
        // adding 7 days would also move the minimum.
        max_date = (Calendar) max_date.clone();
        max_date.add(Calendar.DATE, 7);

        datePickerDialog.getDatePicker().setMinDate(min_date.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(max_date.getTimeInMillis());
        datePickerDialog.show();


    }

    // updates the date in the edit text
    private void updateDisplay() {

        // DatePicker months are 0-based, hence the +1. For example, month 8 and day 3 give "09"
        // and "03".
        if ((_month + 1) < 10) {
            _monthText = "0" + String.valueOf((_month + 1));
        } else {
            _monthText = String.valueOf((_month + 1));
        }

        if (_day < 10) {
            _dayText = "0" + String.valueOf(_day);
        } else {
            _dayText = String.valueOf(_day);
        }

        // Clears any validation error left on the field once a date is picked.
        _editText.setError(null);
        _editText.setText(new StringBuilder().append(_Year).append("-").append(_monthText).append("-").append(_dayText));
    }
 
  }
