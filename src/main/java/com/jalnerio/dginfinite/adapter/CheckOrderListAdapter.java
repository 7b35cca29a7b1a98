/*
 * Shows the dishes of an order being checked, one row per FoodMenu with its name, count, unit
 * price and line total, on alternating white and light grey backgrounds. Rows are recycled through
 * a ViewHolder kept in each view's tag. setDataEntity swaps the list, and the owner then refreshes
 * the ListView.
 */
package com.jalnerio.dginfinite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.entity.FoodMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 点餐 -- listview适配器
 */
public class CheckOrderListAdapter extends BaseAdapter {


    /**
     * Read by every adapter method. The constructor stores it as given, so it must not be null
     * there, while setDataEntity swaps in an empty list for null.
     */
    private List<FoodMenu> mListData;
    private Context mContext;
    private String TAG = "CheckOrderListAdapter";

    public CheckOrderListAdapter(Context context, List<FoodMenu> data) {
        this.mContext = context;
        this.mListData = data;
    }

    /**
     * Only replaces the list and does not call notifyDataSetChanged, so the caller must do that
     * for the ListView to redraw.
     */
    public void setDataEntity(ArrayList<FoodMenu> arrayList) {
        if (arrayList != null)
            this.mListData = arrayList;
        else
            this.mListData = new ArrayList<FoodMenu>();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its child views are looked up once. A recycled row gets them
        // back from its tag instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.item_check_order_list, null);

            viewHolder.item_lay = (RelativeLayout) convertView.findViewById(R.id.item_lay);
            viewHolder.food_name_tv = (TextView) convertView.findViewById(R.id.food_name_tv);
            viewHolder.food_num_tv = (TextView) convertView.findViewById(R.id.food_num_tv);
            viewHolder.food_price_tv = (TextView) convertView.findViewById(R.id.food_price_tv);
            viewHolder.food_total_money_tv = (TextView) convertView.findViewById(R.id.food_total_money_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FoodMenu entity = mListData.get(position);
        viewHolder.food_name_tv.setText(entity.getMenuname());
        viewHolder.food_num_tv.setText("数量:" + entity.getOrderNum() + "份");
        viewHolder.food_price_tv.setText("单价:" + entity.getPprice() + "元");
        // The line total is count times unit price as a double, with no unit text. For example, 3
        // portions at 12.5 show "37.5".
        viewHolder.food_total_money_tv.setText(String.valueOf(entity.getOrderNum() * entity.getPprice().doubleValue()));

        // The colour is set on every bind because a recycled row keeps the colour of the position
        // it last showed. Even positions are white and odd ones light grey.
        if (position % 2 == 0)
            viewHolder.item_lay.setBackgroundColor(mContext.getResources().getColor(R.color.white_ffffff));
        else
            viewHolder.item_lay.setBackgroundColor(mContext.getResources().getColor(R.color.dark_f9f9f9));

        return convertView;
    }

    public static class ViewHolder {
        public TextView food_name_tv;
        public TextView food_num_tv;
        public TextView food_price_tv;
        public TextView food_total_money_tv;
        public RelativeLayout item_lay;
    }
}
