/*
 * Shows a list of CouponBean items in item_coupon rows and styles every row by one type label
 * given at construction. Each row shows the type name, the code, the price in whole yuan, and the
 * date part of the start and end times. For the labels "已使用" and "已失效" the row is greyed out and
 * its button relabelled. For any other label, tapping the row sends the coupon as a local
 * broadcast with the action "com.mocha.coupon.use".
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.djx.gxqc.R;
import com.bean.CouponBean;

import java.util.List;

public class CouponAdapter extends android.widget.BaseAdapter {
    private List<CouponBean> list;
    private Context mContext;
    /**
     * The type is fixed for each adapter, so every row takes the same styling branch and the same
     * click rule.
     */
    private String type;

    public CouponAdapter(Context mContext, List<CouponBean> list, String type) {
        this.type = type;
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null, and its size sets the row count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay tied to a coupon when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, null);
            holder = new ViewHolder();
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            holder.btnUse = (Button) convertView.findViewById(R.id.btn_use);
            holder.ic_coupon_used = (ImageView) convertView.findViewById(R.id.ic_coupon_used);
            holder.layout_item_coupon = (LinearLayout) convertView.findViewById(R.id.layout_item_coupon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The price must be an integer string. Integer.parseInt throws NumberFormatException on
        // "12.5" or on empty text, and "20" is shown as "¥ 20".
        int money = Integer.parseInt(list.get(position).getPrice());
        holder.tv_top.setText(list.get(position).getTypename());
        holder.tvCode.setText(list.get(position).getCoupon_code());
        holder.tvMoney.setText("¥ " + money);
        // Keeps only the text before the first "T", so a timestamp written as date, then T, then
        // time shows only its date. Text without a "T" is shown whole.
        holder.tvStartTime.setText(list.get(position).getStarttime().split("T")[0]);
        holder.tvEndTime.setText(list.get(position).getEndtime().split("T")[0]);

        if (type.equals("已使用")) {
            holder.layout_item_coupon.setBackgroundResource(R.drawable.bg_item_coupon_used);
            holder.btnUse.setText("已使用");
            // These are ARGB ints: black text at alpha 0x50 and white button text at alpha 0x70,
            // which give faded colours on the used background.
            holder.tvType.setTextColor(0x50000000);
            holder.btnUse.setTextColor(0x70FFFFFF);
            holder.tvMoney.setTextColor(0x50000000);
            holder.tv_top.setTextColor(0x50000000);

            // Only the button is made non-clickable; the row click below sends nothing for this
            // type.
            holder.btnUse.setClickable(false);
            holder.ic_coupon_used.setVisibility(View.VISIBLE);
        } else if (type.equals("已失效")) {
            // Expired rows use the same background and faded text as used ones, with the button
            // labelled to match.
            holder.layout_item_coupon.setBackgroundResource(R.drawable.bg_item_coupon_used);
            holder.btnUse.setText("已失效");
            holder.btnUse.setClickable(false);
            holder.btnUse.setTextColor(0x70FFFFFF);
            holder.tvType.setTextColor(0x50000000);
            holder.tv_top.setTextColor(0x50000000);
            holder.tvMoney.setTextColor(0x50000000);
        }

        //使用优惠券
        holder.layout_item_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is checked again here because the row itself stays clickable for every
                // type.
                if (type.equals("已使用") || type.equals("已失效")) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("com.mocha.coupon.use");
                // CouponBean travels as a Serializable extra. The final position picks the row
                // that was current when this listener was set.
                intent.putExtra("data", list.get(position));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });

        return convertView;
    }


    private class ViewHolder {
        TextView tvEndTime;
        TextView tvType;
        TextView tv_top;
        TextView tvMoney;
        TextView tvStartTime;
        TextView tvCode;
        Button btnUse;
        ImageView ic_coupon_used;
        LinearLayout layout_item_coupon;
    }
}
