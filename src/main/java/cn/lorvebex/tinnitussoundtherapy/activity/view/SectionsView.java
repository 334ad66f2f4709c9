/*
 * Renders a questionnaire option list in which each row is a radio button, optionally followed by
 * a sub area that holds either a single-choice group or a text input. setSections stores the
 * options and the saved answers, rebuilds the rows and restores their checks. Taps on a row, picks
 * in a sub group and edits in a sub input all reach addSelectedIndex or chooseSelectedIndex. These
 * update selectedIndexs according to the question type (one row, at most two, or any number),
 * redraw the checks and send the listener a key-to-answer map built by getSelectedText. A row's
 * position is the same in sections, radioButtonArray and its view tags.
 */
package cn.lorvebex.tinnitussoundtherapy.activity.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.tinnitussoundtherapy.R;
import cn.lorvebex.tinnitussoundtherapy.model.Questionnaire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionsView extends LinearLayout implements
        View.OnClickListener,
        OnRadioGroupViewListener{

    private List<Map<String,Object>> sections;
    private Questionnaire.ContentOptionType type;
    private List<HandView> radioButtonArray;
    /**
     * Row positions are kept in the order they were chosen. For DOUBLE the oldest comes first, and
     * it is the one dropped when a third row is picked.
     */
    private List<Integer> selectedIndexs=new ArrayList<>();
    /**
     * It is called without a null check whenever the selection or a sub answer changes, so it must
     * be set before the user interacts.
     */
    private OnValueChangedListener listener;

    public SectionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionsView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }

    /**
     * value maps option and sub keys to saved answers and may be null. The selection is reset here
     * and rebuilt only from rows whose saved answer equals their title. Null or empty sections
     * draw no rows.
     */
    public void setSections(List<Map<String,Object>> sections,Map<String,String> value, Questionnaire.ContentOptionType type){
        this.type=type;
        this.sections=sections;
        this.selectedIndexs=new ArrayList<>();

        // Rows exist only after an earlier drawing, so views are removed only in that case.
        if(radioButtonArray!=null){
            removeAllViews();
        }
        if(sections!=null && sections.size()>0) {
            drawTableLayout(value);
        }

    }

    public void setOnValueChangeListener(OnValueChangedListener listener){
        this.listener=listener;
    }

    private void drawTableLayout(Map<String,String> value){

        // Recreated on every draw so that position i matches sections.get(i) and the index tagged
        // on that row.
        radioButtonArray=new ArrayList<>();

        for(int i = 0; i< sections.size(); i++) {
            drawTableRow(sections.get(i),value, i);
        }

    }



    private void drawTableRow(Map<String,Object> section,Map<String,String> value, final int index){
        LayoutInflater inflater = LayoutInflater.from(getContext());

        HandView view=new HandView();
        view.layout = (LinearLayout)inflater.inflate(R.layout.view_questionnaire_section,null).
                findViewById(R.id.questionnaire_section_layout);
        view.section=(RadioButton)view.layout.findViewById(R.id.questionnaire_section);
        view.subLayout=(LinearLayout)view.layout.findViewById(R.id.questionnaire_section_sub_layout);
        view.subRadioGroup=(RadioGroupView)view.layout.findViewById(R.id.questionnaire_section_sub_radio_group);
        view.subEditText=(EditText)view.layout.findViewById(R.id.questionnaire_section_sub_editor);

        addView(view.layout);
        radioButtonArray.add(view);

        //每个控件赋值
        view.section.setTag(index);
        // The tag carries the row position to onClick and onRadioGroupViewChanged, which receive
        // only the view itself.
        view.subRadioGroup.setTag(index);

        view.section.setText(Questionnaire.getOptionTitle(section));
        view.section.setOnClickListener(this);

        String key = Questionnaire.getOptionKey(section);
        // A row starts checked only if the saved answer for its key is exactly its displayed
        // title. For example, {q1: "Yes"} checks the row with key q1 that is titled Yes.
        if(value!=null && value.containsKey(key) && value.get(key).equals(view.section.getText().toString())){
            view.section.setChecked(true);
            this.selectedIndexs.add(index);
        }else{
            view.section.setChecked(false);
        }

        List<Map<String,Object>> subs = Questionnaire.getOptionSub(section);
        if(subs!=null && subs.size()>0){

            view.subLayout.setVisibility(View.VISIBLE);

            // Each sub sets the visibility of both widgets, so when there are several subs the
            // last one's type decides which widget shows.
            for(Map<String,Object> sub:subs) {
                switch (Questionnaire.getType(sub)) {
                    case SINGLE:{

                        view.subRadioGroup.setVisibility(View.VISIBLE);
                        view.subEditText.setVisibility(View.GONE);

                        view.subRadioGroup.setTag(index);
                        view.subRadioGroup.setTitleText(Questionnaire.getTitle(sub));
                        view.subRadioGroup.setOnRadioGroupViewListener(this);

                        List<Map<String, Object>> subSelections = Questionnaire.getSelections(sub);
                        List<String> subValues=new ArrayList<>();
                        String subValue="";
                        for(int i = 0; i< subSelections.size(); i++){
                            Map<String, Object> subSelection = subSelections.get(i);

                            String subSelectionKey=Questionnaire.getOptionKey(subSelection);
                            String subSelectionTitle=Questionnaire.getOptionTitle(subSelection);
                            // The first non-empty saved value found among the selection keys
                            // becomes the checked title, and later keys are not consulted.
                            if((subValue==null || subValue.length()==0) && value!=null && value.containsKey(subSelectionKey)){
                                subValue=value.get(subSelectionKey);
                            }
                            subValues.add(subSelectionTitle);

                        }
                        view.subRadioGroup.setValues(subValues);
                        view.subRadioGroup.setDataChecked(subValue);

                        break;
                    }
                    case INPUT:{
                        view.subRadioGroup.setVisibility(View.GONE);
                        view.subEditText.setVisibility(View.VISIBLE);
                        view.subEditText.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE);

                        String inputKey=Questionnaire.getKey(sub);
                        if(value!=null && value.containsKey(inputKey)){
                            // The saved answer is restored before the text watcher is attached, so
                            // filling it in does not select the row.
                            view.subEditText.setText(value.get(inputKey));
                        }

                        view.subEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Done only hides the keyboard. The answer has already been
                                // reported through the text watcher.
                                if(actionId == EditorInfo.IME_ACTION_DONE) {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    return true;
                                }
                                return false;
                            }
                        });

                        view.subEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Any edit selects this row, or, if the row is already selected,
                                // only reports the new answer.
                                chooseSelectedIndex(index);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        break;
                    }
                }
            }
        }else{
            view.subLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Sub answers are cleared before the tapped row is added, so the tapped row is processed
        // last. Only SINGLE clears them: in DOUBLE and MULTIPLE the other chosen rows keep theirs.
        if(this.type==Questionnaire.ContentOptionType.SINGLE){
            updateSubRadio();
        }
        addSelectedIndex((Integer)v.getTag());
    }


    @Override
    public void onRadioGroupViewChanged(RadioGroupView v, RadioButton button, int index) {
        // Picking a sub choice selects its row, found through the tag set on the group.
        chooseSelectedIndex((Integer)v.getTag());
    }

    //子项作答即选中该行；已选中的行不取消，只更新答案
    private void chooseSelectedIndex(int index){
        if(this.selectedIndexs.contains(index)){
            listener.onValueChanged(getSelectedText());
        }else{
            addSelectedIndex(index);
        }
    }

    private void addSelectedIndex(int index){
        // SINGLE always ends with just the tapped row, so tapping the checked row keeps it
        // checked, and MULTIPLE toggles the row. For DOUBLE with [0, 2], tapping 2 leaves [0], and
        // tapping 3 drops 0 and gives [2, 3].
        switch (this.type){
            case SINGLE:{
                this.selectedIndexs.clear();
                this.selectedIndexs.add(index);
                break;
            }
            case DOUBLE:{
                //如果存在，则删除
                boolean found = removeSelectedIndex(index);
                if(!found){
                    if(this.selectedIndexs.size()==2){
                        //删除第一个
                        this.selectedIndexs.remove(0);
                    }
                    this.selectedIndexs.add(index);
                }
                break;
            }
            case MULTIPLE:{
                boolean found = removeSelectedIndex(index);
                if(!found){
                    this.selectedIndexs.add(index);
                }
                break;
            }
        }

        // A RadioButton stays checked when tapped again, so in DOUBLE and MULTIPLE unchecking a
        // deselected row depends on this redraw from selectedIndexs.
        updateCheckBox();

        Map<String,String> text=getSelectedText();
        listener.onValueChanged(text);

    }


    /**
     * The method returns right after the removal, so the for-each loop never continues over the
     * changed list. The boxed value makes remove drop the element equal to index rather than the
     * element at that position, so [5, 2] minus 2 gives [5].
     */
    private boolean removeSelectedIndex(int index){
        for(int i:this.selectedIndexs){
            if(i==index){
                this.selectedIndexs.remove(Integer.valueOf(i));
                return true;
            }
        }
        return false;
    }

    private void updateCheckBox(){
        //清空所有勾选
        for(HandView row:radioButtonArray){
            row.section.setChecked(false);
        }

        //勾选，复选具有
        for(int i:selectedIndexs){
            // Every stored position comes from a row that drawTableLayout drew, so it is a valid
            // index into radioButtonArray.
            radioButtonArray.get(i).section.setChecked(true);
        }
    }

    private void updateSubRadio(){
        for(HandView row:radioButtonArray){
            // The group and the input are both reset on every row with a visible sub area,
            // whichever of the two is showing.
            if(row.subLayout.getVisibility()==VISIBLE){
                row.subRadioGroup.setDataChecked("");
                row.subEditText.setText("");
            }
        }
    }

    private Map<String,String> getSelectedText(){

        Map<String,String> text= new HashMap<>();

        // Entries go into a HashMap in selection order, so if two rows share a key, the later
        // row's value is kept.
        for(int i:selectedIndexs){

            Map<String,Object> section= sections.get(i);
            HandView view=this.radioButtonArray.get(i);
            // The option key maps to the displayed title, the same form that setSections compares
            // saved answers against.
            text.put(Questionnaire.getOptionKey(section),view.section.getText().toString());

            if(view.subLayout.getVisibility()==VISIBLE){
                List<Map<String,Object>> subs = Questionnaire.getOptionSub(section);
                for(Map<String,Object> sub:subs) {
                    switch (Questionnaire.getType(sub)) {
                        case SINGLE:{
                            List<Map<String, Object>> subSelections = Questionnaire.getSelections(sub);
                            String selected = view.subRadioGroup.getDataChecked();
                            if(selected!=null && selected.length()>0) {
                                //需要查找key

                                for (int j = 0; j < subSelections.size(); j++) {
                                    Map<String, Object> subSelection = subSelections.get(j);
                                    String questionKey=Questionnaire.getOptionKey(subSelection);
                                    String questionTitle=Questionnaire.getOptionTitle(subSelection);

                                    // The group reports titles, so the chosen title is mapped back
                                    // to its selection key, and the first selection with a
                                    // matching title wins.
                                    if(questionTitle.equals(selected)){
                                        //放入key和值
                                        text.put(questionKey,selected);
                                        break;
                                    }
                                }
                            }

                            break;
                        }
                        case INPUT:{
                            String inputKey=Questionnaire.getKey(sub);
                            String content=view.subEditText.getText().toString();
                            // The input is reported even when it is empty, so each INPUT sub of a
                            // selected row with a visible sub area always has its key in the map.
                            text.put(inputKey,content);

                            break;
                        }
                    }
                }
            }
        }

        return text;

    }

    /**
     * Holds the widgets of one row. Its position in radioButtonArray equals its section index.
     */
    class HandView{
        LinearLayout layout;
        RadioButton section;
        LinearLayout subLayout;
        RadioGroupView subRadioGroup;
        EditText subEditText;
    }

    /**
     * Receives the whole current answer map after each change, not only the part that changed.
     */
    public interface OnValueChangedListener{
        void onValueChanged(Map<String,String> values);
    }


}
