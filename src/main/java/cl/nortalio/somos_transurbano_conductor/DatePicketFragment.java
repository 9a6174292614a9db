/*
 * Shows a date picker opened on the device's current date and passes the chosen year, month and
 * day to the listener that the static factory newInstance stores on the new fragment.
 */
package cl.nortalio.somos_transurbano_conductor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date dialog on today's date; the picked date goes to the listener given to newInstance.
 */
public class DatePicketFragment extends DialogFragment {

    /**
     * Kept only in this field, not in the fragment arguments; newInstance is the only place that
     * sets it.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public static DatePicketFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
        DatePicketFragment fragment = new DatePicketFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the month
        // goes through unchanged.
        return new DatePickerDialog(getActivity(), listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
