/*
 * Answers the selectDate and selectTime actions from JavaScript by showing the platform date or
 * time picker and replying with the chosen value, formatted as yyyy-MM-dd or HH:mm, or with an
 * error carrying a cancel message. Each action stores its callback in a field, and the dialog's
 * button handler, set listener and cancel listener share that field and a per-call flag. The
 * handler that answers clears the field, so a later handler finds it null and does not reply. Any
 * other action returns false.
 */
package com.evdalix.cordova.plugin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimePicker extends CordovaPlugin {

    /**
     * Pending reply for the open date dialog; it is null once answered.
     */
    private CallbackContext dateCallbackContext;
    private CallbackContext timeCallbackContext;
    /**
     * Replaced on every action; the set listeners write the picked fields into it before
     * formatting the reply.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("selectDate")) {
            calendar = Calendar.getInstance();
            // The first argument is the initial value, and getString throws JSONException out of
            // execute if it is absent. An empty string, or text that fails to parse, leaves the
            // dialog starting at the current date.
            if (!args.getString(0).isEmpty()) {
                String dateString = args.getString(0);
                try {
                    calendar.setTimeInMillis(dateFormat.parse(dateString).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Mutable flag shared by the overridden onClick and the set listener; it records
            // whether the positive button was pressed.
            final AtomicBoolean selected = new AtomicBoolean(false);
            final DatePickerDialog dialog = new DatePickerDialog(cordova.getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if (dateCallbackContext != null) {
                        // Unless the positive button set the flag, this call is answered as a
                        // cancel.
                        if(selected.get()) {
                            dateCallbackContext.success(dateFormat.format(calendar.getTime()));
                        }else {
                            dateCallbackContext.error("用户取消选择");
                        }
                        dateCallbackContext = null;
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is written before delegating to super.onClick, so it already holds
                    // the pressed button if that call leads to onDateSet.
                    if(which == DialogInterface.BUTTON_POSITIVE){
                        selected.set(true);
                    }else {
                        selected.set(false);
                    }
                    super.onClick(dialog, which);
                }
            };

            // Stored before the dialog is shown, so any listener firing afterwards finds the
            // callback.
            dateCallbackContext =callbackContext;
            // The platform's dialog no longer reports a cancel through onDateSet: answer it here.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (dateCallbackContext != null) {
                        dateCallbackContext.error("用户取消选择");
                        dateCallbackContext = null;
                    }
                }
            });

            try {
                // The optional second argument may carry "from" and "to" in yyyy-MM-dd to bound
                // the picker. One try covers both, so if "from" fails to parse, "to" is not
                // applied either.
                if(args.length() > 1){
                    JSONObject option = args.getJSONObject(1);
                    if(option != null){
                        String from = option.optString("from");
                        if(!TextUtils.isEmpty(from)){
                            dialog.getDatePicker().setMinDate(dateFormat.parse(from).getTime());
                        }

                        String to = option.optString("to");
                        if(!TextUtils.isEmpty(to)){
                            dialog.getDatePicker().setMaxDate(dateFormat.parse(to).getTime());
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }


            dialog.show();

            return true;
        }else if (action.equals("selectTime")) {
            calendar = Calendar.getInstance();
            // A time such as 09:30 is parsed on its own, and only hour 9 and minute 30 from it
            // reach the dialog. Empty or unparsable text starts the dialog at the current time.
            if (!args.getString(0).isEmpty()) {
                String timeString = args.getString(0);
                try {
                    calendar.setTimeInMillis(timeFormat.parse(timeString).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final AtomicBoolean selected = new AtomicBoolean(false);
            // The final true argument asks for 24-hour display, matching the HH:mm reply format.
            Dialog dialog = new TimePickerDialog(cordova.getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE,minute);
                    if (timeCallbackContext != null) {
                        if(selected.get()) {
                        timeCallbackContext.success(timeFormat.format(calendar.getTime()));
                        }else {
                        timeCallbackContext.error("用户取消选择");
                        }
                        timeCallbackContext = null;
                        }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same positive-button flag as in the date dialog, written before delegating
                    // so that onTimeSet reads it.
                    if(which == DialogInterface.BUTTON_POSITIVE){
                    selected.set(true);

                }else {
                    selected.set(false);
                    }
                    super.onClick(dialog, which);
                }
            };


            timeCallbackContext = callbackContext;
            // A cancel of the dialog is answered here, and nulling the field stops a later
            // onTimeSet from replying a second time.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (timeCallbackContext != null) {
                        timeCallbackContext.error("用户取消选择");
                        timeCallbackContext = null;
                    }
                }
            });
            dialog.show();

            return true;
        }
            // Unknown action names return false, so Cordova reports them as not handled.
            return false;


    }
}
