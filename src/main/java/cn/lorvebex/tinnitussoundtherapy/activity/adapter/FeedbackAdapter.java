/*
 * Lists the messages of a Section04 as chat rows, using a right-aligned layout for patient
 * messages and a left-aligned one otherwise. update swaps in the data and refreshes the list.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Section04;

public class FeedbackAdapter extends BaseAdapter{

    private final Context mContext;

    private HanderView mHanderView;

    private Section04 data;

    public FeedbackAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void update(Section04 data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first update this reports zero rows, so getView is never asked for a row
        // while data is null.
        return data == null ? 0 : data.getMessages().size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return data == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // isPatient picks the layout per row. Each call inflates a new row and fills its time and
        // text from the same position.
        int id = data.isPatient(position) ? R.layout.adapter_feedback_right : R.layout.adapter_feedback_left;
        View view = LayoutInflater.from(mContext).inflate(id, null);

        mHanderView = new HanderView();
        mHanderView.time = view.findViewById(R.id.feedback_item_time);
        mHanderView.content = view.findViewById(R.id.feedback_item_text);

        mHanderView.time.setText(data.getContentTime(position));
        mHanderView.content.setText(data.getContentMsg(position));

        return view;
    }

    private static class HanderView {
        TextView time;
        TextView content;
    }

}
