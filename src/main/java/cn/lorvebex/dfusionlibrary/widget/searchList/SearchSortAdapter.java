/*
 * Feeds a ListView from a SearchModel list, showing each name and a letter header above the
 * earliest row of each first-letter group. A section here is the character code of the uppercase
 * first letter, not an index into getSections, which returns null. getView computes a row's
 * section and shows the header only when getPositionForSection finds that same row first, so each
 * letter gets a single header.
 */
package cn.lorvebex.dfusionlibrary.widget.searchList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;

import java.util.List;

/**
 * 搜索列表容器数据
 */
public class SearchSortAdapter extends BaseAdapter implements SectionIndexer{
    private List<SearchModel> list = null;
    private Context mContext;

    public SearchSortAdapter(Context mContext, List<SearchModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<SearchModel> list) {
        // The given list is used directly, and notifyDataSetChanged makes the ListView rebuild its
        // rows from it.
        this.list = list;
        notifyDataSetChanged();
    }
    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        SearchModel sortModel = list.get(position);
        if(view==null){
            // Recycled row views are reused; a view is inflated only when none is passed in.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_list, null);
        }

        final TextView tvTitle = (TextView) view.findViewById(R.id.search_list_item_name);
        TextView tvLetter = (TextView) view.findViewById(R.id.search_list_item_letters);

        // Example: for rows Apple, Avocado, Banana, row 1 has section 65 ('A') whose first
        // position is 0, so its header is hidden, while row 2's 'B' first appears at 2, so its
        // header is shown.
        int section = getSectionForPosition(position);
        //显示index 字母
        if (position == getPositionForSection(section)) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(Character.toString(sortModel.getLetters().toUpperCase().charAt(0)));
        } else {
            tvLetter.setVisibility(View.GONE);
        }

        tvTitle.setText(sortModel.getName());
        return view;

    }


    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // The returned value is the character code, for example 66 for a name whose letters start
        // with b.
        return list.get(position).getLetters().toUpperCase().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            char firstChar = list.get(i).getLetters().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // -1 means no row starts with the given letter.
        return -1;
    }

    /**
     * 不提供分组数组
     */
    @Override
    public Object[] getSections() {
        return null;
    }
}
