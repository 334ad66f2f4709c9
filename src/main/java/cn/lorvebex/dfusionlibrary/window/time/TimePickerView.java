/*
 * Shows a 24-hour TimePicker set to an hour and minute given as strings, and keeps the public hour
 * and minute fields in step with the user's choice through a change listener, so the owning window
 * can read them later. init must be called after the view exists: it parses the strings, then sets
 * up the widget and only after that attaches the listener. The digits of the picker's hour, minute
 * and AM/PM wheels are recoloured by reaching into each NumberPicker's private selector Paint
 * through reflection.
 */
package cn.lorvebex.dfusionlibrary.window.time;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.ui.base.BaseView;
import cn.lorvebex.dfusionlibrary.ui.model.Entry;

import java.lang.reflect.Field;
import java.util.List;

public class TimePickerView extends BaseView<List<Entry<Integer, String>>> {

    TimePickerView(Activity activity, Resources resources) {
        super(activity, resources);
    }

    private TimePicker vTimePicker;

    /**
     * Start as the parsed init values and are overwritten on every time change, so they always
     * hold the picker's latest selection.
     */
    int hour;
    int minute;

    /**
     * Both strings must parse as integers, since Integer.valueOf throws NumberFormatException
     * otherwise; for example "09" and "5" give hour 9 and minute 5.
     */
    final void init(
            String _hour,
            String _minute
    ) {
        hour = Integer.valueOf(_hour);
        minute = Integer.valueOf(_minute);
        initWidget();
        initAction();
    }

    private void initWidget() {
        vTimePicker = (TimePicker) findViewById(R.id.time_picker);
        // 24-hour mode lets setHour take 0–23 directly, matching the HOUR_OF_DAY values the window
        // passes in.
        vTimePicker.setIs24HourView(true);
        vTimePicker.setHour(hour);
        vTimePicker.setMinute(minute);
        set_timepicker_text_colour(vTimePicker);
    }

    private void initAction() {
        vTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int _hour, int _minute) {
                hour = _hour;
                minute = _minute;
            }
        });
    }


    @Override
    public void bindView(List<Entry<Integer, String>> list) {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.time_picker_view, null);
        return convertView;
    }

    private void set_timepicker_text_colour(TimePicker myTimePicker)
    {
        // The inner pickers have no public ids, so their ids are looked up by name in the
        // framework's own resources.
        Resources system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        int ampm_numberpicker_id = system.getIdentifier("amPm", "id", "android");

        NumberPicker hour_numberpicker = (NumberPicker) myTimePicker.findViewById(hour_numberpicker_id);
        NumberPicker minute_numberpicker = (NumberPicker) myTimePicker.findViewById(minute_numberpicker_id);
        NumberPicker ampm_numberpicker = (NumberPicker) myTimePicker.findViewById(ampm_numberpicker_id);
        set_numberpicker_text_colour(hour_numberpicker);
        set_numberpicker_text_colour(minute_numberpicker);
        set_numberpicker_text_colour(ampm_numberpicker);
    }

    private void set_numberpicker_text_colour(NumberPicker number_picker)
    {
        final int count = number_picker.getChildCount();
        // The colour is resolved once per picker, not once per loop pass.
        final int color = ContextCompat.getColor(context, android.R.color.holo_orange_dark);

        for(int i = 0; i < count; i++){
            try{
                // The selector wheel draws its numbers with this private Paint, so changing its
                // colour and then invalidating recolours the digits; any reflection failure is
                // printed and the picker keeps its default colour.
                Field selectorwheelpaintField = number_picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorwheelpaintField.setAccessible(true);
                ((Paint)selectorwheelpaintField.get(number_picker)).setColor(color);
                number_picker.invalidate();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

    }

}
