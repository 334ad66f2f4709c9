/*
 * Lists the appointments returned for a null date and lets pending ones be cancelled. updateData
 * fetches the records, and orderByState sorts them into pending, finished and cancelled groups
 * kept in the field list. The adapter then shows that list. A tap on a pending row comes back as a
 * position into the same list. After confirmation, that record's state is set to 1 and it is sent
 * back, and the adapter redraws on success.
 */
package cn.lorvebex.tinnitussoundtherapy.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.activity.adapter.AppointmentAdapter;
import cn.lorvebex.tinnitussoundtherapy.model.VisitPlanPatient;
import cn.lorvebex.tinnitussoundtherapy.util.AlertUtil;
import cn.lorvebex.tinnitussoundtherapy.util.HttpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointmentHistoryActivity extends BaseActivity {

    private AppointmentAdapter adapter;
    /**
     * The ordered list built by orderByState. Adapter positions index into it, so it must match
     * what the adapter was last given.
     */
    private List<VisitPlanPatient> list;

    private ListView              listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(true);
        setContentView(R.layout.activity_common_list);
        setTitle(getString(R.string.appointment_history));
        initBack();
        findWidget();
        initWidget();
        updateData();
    }

    private void findWidget() {
        listView = (ListView) this.findViewById(R.id.common_list);
    }

    private void initWidget() {
        adapter = new AppointmentAdapter(this, new AppointmentAdapter.OnAppointmentAdapterListener() {
            @Override
            public void itemClicked(int position) {
                cancleAppointment(position);
            }
        });
        listView.setAdapter(adapter);
    }

    private void updateData() {
        HttpUtil.appointmentGetPatient(this, null, new HttpUtil.CallBackVisitPlanPatient() {
            @Override
            public void getList(final List<VisitPlanPatient> list) {
                // Fills the field list. The callback parameter shadows it, which is why the next
                // line qualifies the name.
                orderByState(list);
                adapter.update(AppointmentHistoryActivity.this.list);
            }
        });
    }

    private void orderByState(List<VisitPlanPatient> data) {
        List<VisitPlanPatient> appointing = new ArrayList<VisitPlanPatient>();
        List<VisitPlanPatient> finish = new ArrayList<VisitPlanPatient>();
        List<VisitPlanPatient> cancled = new ArrayList<VisitPlanPatient>();
        if (data != null) {
            for (VisitPlanPatient patient : data) {
                // State 1 is cancelled. Any other record is split by its visit date: one already
                // passed is set to state 2 so the adapter labels it finished, and the rest stay
                // pending.
                if (patient.getState() == 1) {
                    cancled.add(patient);
                } else {
                    if (DateTimeTool.moreThan(new Date(), DateTimeTool.parseDate(patient.getVisitDate()))) {
                        patient.setState(2);
                        finish.add(patient);
                    } else {
                        appointing.add(patient);
                    }
                }
            }
        }
        // Pending records come first, then finished, then cancelled, each group keeping the
        // server's order. Example: records with state 1, state 0 in the past and state 0 in the
        // future come out as the future one, the past one now in state 2, then the cancelled one.
        list = new ArrayList<VisitPlanPatient>();
        list.addAll(appointing);
        list.addAll(finish);
        list.addAll(cancled);
    }

    private void cancleAppointment(final int position) {
        AlertUtil.showAppointmentCancle(this, new AlertUtil.CallBack() {
            @Override
            public void ok() {
                // The state is set before the call because this record object is what gets sent.
                // The row redraws only after success.
                list.get(position).setState(1);
                HttpUtil.appointmentSavePatient(AppointmentHistoryActivity.this, list.get(position), new HttpUtil.CallBackNull() {
                    @Override
                    public void success() {
                        // The list is not re-sorted, so the cancelled row keeps its position until
                        // the screen loads again.
                        adapter.update(list);
                    }
                });
            }
        });
    }

}
