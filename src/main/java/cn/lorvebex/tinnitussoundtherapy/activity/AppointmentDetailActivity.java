/*
 * Shows a booking confirmation for one date and saves it on request. The date arrives as an intent
 * extra and is stored in a fresh VisitPlanPatient. It is shown with its weekday, while the
 * organization, doctor and patient labels show whatever that new object already holds. Saving
 * first asks for confirmation through AlertUtil, then sends the object through HttpUtil, and on
 * success shows a toast and closes the screen.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanPatient;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;
import cn.lorvebex.tinnitussoundtherapy.util.ToastUtil;

public class AppointmentDetailActivity extends BaseActivity {

    /**
     * The caller puts the visit date string under this extra key. The string is also parsed by
     * DateTimeTool.parseDate, so it must be in the format that method reads.
     */
    public static String INTENT_VALUE_DATE = "intent_value_date";
    /**
     * Created with the screen and given only the visit date before it is sent.
     */
    private VisitPlanPatient    patient      = new VisitPlanPatient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(false);
        setContentView(R.layout.activity_appointment_detail);
        setTitle(getString(R.string.appointment_detail));
        initBack();
        initDetail();
        this.findViewById(R.id.appointment_detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void initDetail() {
        String date = getIntent().getStringExtra(INTENT_VALUE_DATE);
        patient.setVisitDate(date);

        TextView organizationText = (TextView) this.findViewById(R.id.appointment_detail_orignal);
        organizationText.setText(patient.getOrganizationName());
        TextView doctorText       = (TextView) this.findViewById(R.id.appointment_detail_doctor);
        doctorText.setText(patient.getUserDoctorName());
        TextView patientText      = (TextView) this.findViewById(R.id.appointment_detail_patient);
        patientText.setText(patient.getCreatePatientName());
        TextView dateText         = (TextView) this.findViewById(R.id.appointment_detail_date);
        // Shows the date followed by its weekday in full-width parentheses, the same format the
        // history rows use.
        date = date + "（" + DateTimeTool.weekdayString(DateTimeTool.parseDate(date)) + "）";
        dateText.setText(date);
    }

    private void save() {
        AlertUtil.showAppointmentCommit(this, new AlertUtil.CallBack() {
            @Override
            public void ok() {
                HttpUtil.appointmentSavePatient(AppointmentDetailActivity.this, patient, new HttpUtil.CallBackNull() {
                    @Override
                    public void success() {
                        ToastUtil.showAppointmentSaveSuccess(AppointmentDetailActivity.this);
                        // finish is called only inside success, so the screen stays open until a
                        // save succeeds.
                        finish();
                    }
                });
            }
        });
    }
}
