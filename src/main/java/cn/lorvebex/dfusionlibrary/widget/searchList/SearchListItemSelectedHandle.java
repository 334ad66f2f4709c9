package cn.lorvebex.dfusionlibrary.widget.searchList;

/**
 * 列表项被点击接口
 */
public interface SearchListItemSelectedHandle {

    /**
     * 被选中的列表项的值
     *
     * @param hospital hospital key
     */
    void selectedHospital(String hospital);

}
