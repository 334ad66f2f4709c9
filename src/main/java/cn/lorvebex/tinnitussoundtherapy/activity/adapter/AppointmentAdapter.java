/*
 * Turns appointment records into rows for the history list. update converts each VisitPlanPatient
 * into a display Model with formatted strings, a button label and a layout chosen by state, then
 * tells the list to redraw. getView inflates the model's layout, fills six text views and sets a
 * click listener only on pending rows; that listener reports the row position. Rows therefore come
 * in two view types: pending, and cancelled or finished.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanPatient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointmentAdapter extends BaseAdapter {

    private Context              mContext;
    /**
     * A single holder shared by all getView calls. It is created only when a new view is inflated,
     * and its fields are refilled from the current view on every call.
     */
    private HanderView           mHanderView;
    private OnAppointmentAdapterListener listener;

    /**
     * Null until update is first called; the count and item methods treat null as empty.
     */
    private List<Model> data;

    public AppointmentAdapter(Context context, OnAppointmentAdapterListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public void update(List<VisitPlanPatient> data) {
        updateData(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 only when there is no data; otherwise the position is the id.
        return data == null ? -1 : position;
    }

    @Override
    public int getViewTypeCount() {
        // 待就诊一种布局，已取消、已完成一种
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches getViewTypeCount: type 0 for the normal layout and 1 for the unenabled one. The
        // list therefore hands back only a recycled view with the same layout.
        return data.get(position).layoutId == R.layout.adapter_appointment_normal ? 0 : 1;
    }

//-------------------- 覆盖 --------------------
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Model model = data.get(position);
        if (convertView == null) {
            // The layout comes from the row's model; a recycled view is of the same view type, so
            // it has the same layout.
            convertView = LayoutInflater.from(mContext).inflate(model.layoutId, null);
            // The holder is not stored on the view, so the six text views are looked up again
            // below on every call.
            mHanderView = new HanderView();
        }
        mHanderView.time = (TextView) convertView.findViewById(R.id.appointment_item_time);
        mHanderView.button = (TextView) convertView.findViewById(R.id.appointment_item_btn);
        mHanderView.organization = (TextView) convertView.findViewById(R.id.appointment_item_organization);
        mHanderView.doctor = (TextView) convertView.findViewById(R.id.appointment_item_doctor);
        mHanderView.date = (TextView) convertView.findViewById(R.id.appointment_item_date);
        mHanderView.patient = (TextView) convertView.findViewById(R.id.appointment_item_patient);

        mHanderView.time.setText(model.time);
        mHanderView.button.setText(model.btnText);
        mHanderView.organization.setText(model.organization);
        mHanderView.doctor.setText(model.doctor);
        mHanderView.date.setText(model.date);
        mHanderView.patient.setText(model.patient);

        // Only pending rows get a listener. A recycled view is given back only for the same view
        // type, so a view that got a listener here is reused only for another pending row.
        if (model.layoutId == R.layout.adapter_appointment_normal) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position indexes the list passed to update, which the caller uses to
                    // find the record.
                    listener.itemClicked(position);
                }
            });
        }
        return convertView;
    }

    private void updateData(List<VisitPlanPatient> data) {
        this.data = new ArrayList<Model>();
        if (data != null) {
            for (VisitPlanPatient patient : data) {
                Model model = new Model();
                // getGmtCreate is passed to the Date constructor, so it is read as epoch
                // milliseconds.
                model.time = DateTimeTool.parseTimeString(new Date(patient.getGmtCreate()));
                model.organization = patient.getOrganizationName();
                model.doctor = patient.getUserDoctorName();
                model.date = patient.getVisitDate() + "（" + DateTimeTool.weekdayString(DateTimeTool.parseDate(patient.getVisitDate())) + "）";
                model.patient = patient.getCreatePatientName();
                // State 1 gets the cancelled label and state 2 the finished label, both on the
                // unenabled layout. Any other value is pending, on the normal layout with the
                // cancel label.
                if (patient.getState() == 1) {
                    model.layoutId = R.layout.adapter_appointment_unenabled;
                    model.btnText = mContext.getString(R.string.appointment_history_canceled);
                } else if (patient.getState() == 2) {
                    model.layoutId = R.layout.adapter_appointment_unenabled;
                    model.btnText = mContext.getString(R.string.appointment_history_finished);
                } else {
                    model.layoutId = R.layout.adapter_appointment_normal;
                    model.btnText = mContext.getString(R.string.appointment_history_cancel);
                }
                this.data.add(model);
            }
        }
    }

    class HanderView {
        TextView                   time;
        TextView                   button;
        TextView                   organization;
        TextView                   doctor;
        TextView                   date;
        TextView                   patient;
    }

//-------------------- Model --------------------
    class Model {
        String time;
        String organization;
        String doctor;
        String date;
        String patient;
        String btnText;
        int    layoutId;
    }

//-------------------- 回调 --------------------
    public interface OnAppointmentAdapterListener {
        public void itemClicked(int position);
    }
}
