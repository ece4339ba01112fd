/*
 * Binds DingdanBean orders to dingdan_item rows and reuses each row through a ViewHolder stored as
 * its tag. Each row shows the order id, the car name, the two park names from getQuPark and
 * getHuanPark, and the car image loaded through the shared ImageLoader. It also shows a status
 * label whose text and colour are chosen from the bean's paytype code. The car photo height is the
 * half-width value the constructor computes once.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.djx.gxqc.R;
import com.bean.DingdanBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import utils.DensityUtils;

import view.RoundImageView;

public class DingdanAdapter extends BaseAdapter<DingdanBean> {
    private Context mContext;
    private ImageLoader mImageLoader;
    int height;

    public DingdanAdapter(Context con, List<DingdanBean> list) {
        super(con, list);
        mContext = con;
        // The width from DensityUtils.getWidth minus 15 dp in pixels, halved by integer division.
        // For example, 1080 and 45 give 517.
        height = (DensityUtils.getWidth(con) - DensityUtils.dip2px(con, 15)) / 2;
        mImageLoader = ImageLoader.getInstance();

    }

    public void setData(List<DingdanBean> list) {
        // Swaps the list that getView reads, without notifying the view.
        mList = list;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dingdan_item, null);
            holder = new ViewHolder();
            holder.tv_order = (TextView) convertView
                    .findViewById(R.id.tv_order);
            holder.car_name = (TextView) convertView.findViewById(R.id.car_name);
            holder.car_qu = (TextView) convertView.findViewById(R.id.car_qu);
            holder.car_huan = (TextView) convertView.findViewById(R.id.car_huan);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.mIvPhoto = (RoundImageView) convertView
                    .findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DingdanBean mBean = mList.get(position);
        // The height is applied again on every bind, so all rows match.
        ViewGroup.LayoutParams params = holder.mIvPhoto.getLayoutParams();
        params.height = height;
        holder.mIvPhoto.setLayoutParams(params);

        mImageLoader.displayImage(mBean.getCar_img(), holder.mIvPhoto);
        holder.tv_order.setText(mBean.getOrderid());
        holder.car_name.setText(mBean.getCar_name());
        holder.car_qu.setText(mBean.getQuPark());
        holder.car_huan.setText(mBean.getHuanPark());
        // getPaytype must not return null. The codes map as follows: "3" gives 待取车, "0" gives 租车中
        // and "2" gives 未支付, all in #feaa0c. "1" gives 已完成 in #3986f8, and "4" gives an empty
        // label.
        if (mBean.getPaytype().equalsIgnoreCase("3")) {
            holder.tv_state.setText("待取车");
            holder.tv_state.setTextColor(Color.parseColor("#feaa0c"));
        } else if (mBean.getPaytype().equalsIgnoreCase("0")) {
            holder.tv_state.setText("租车中");
            holder.tv_state.setTextColor(Color.parseColor("#feaa0c"));
        } else if (mBean.getPaytype().equalsIgnoreCase("1")) {
            holder.tv_state.setText("已完成");
            holder.tv_state.setTextColor(Color.parseColor("#3986f8"));
        } else if (mBean.getPaytype().equalsIgnoreCase("2")) {
            holder.tv_state.setText("未支付");
            holder.tv_state.setTextColor(Color.parseColor("#feaa0c"));
        } else if (mBean.getPaytype().equalsIgnoreCase("4")) {
            holder.tv_state.setText("");
        }
        return convertView;
    }


    class ViewHolder {
        RoundImageView mIvPhoto;
        TextView tv_order;
        TextView car_name;
        TextView car_qu;
        TextView car_huan;
        TextView tv_state;

    }

}
