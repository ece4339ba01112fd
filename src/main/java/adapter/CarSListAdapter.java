/*
 * Binds CarBean items to item_car_list rows through a ViewHolder stored as each row's tag, like
 * CarListAdapter. It adds more fields: energy, a derived distance, the car type, and a panel that
 * appears only for certain statuses. The distance is computed with BigDecimal from the bean's
 * maximum distance, with its energy read as a percentage. Images load through the shared
 * ImageLoader, and the photo height is the half-width value set in the constructor.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.djx.gxqc.R;
import com.bean.CarBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

import utils.DensityUtils;

import view.RoundImageView;

public class CarSListAdapter extends BaseAdapter<CarBean> {
    private Context mContext;
    private ImageLoader mImageLoader;
    int height;

    public CarSListAdapter(Context con, List<CarBean> list) {
        super(con, list);
        mContext = con;
        // Same photo height rule as CarListAdapter: the width minus 15 dp in pixels, halved by
        // integer division.
        height = (DensityUtils.getWidth(con) - DensityUtils.dip2px(con, 15)) / 2;
        mImageLoader = ImageLoader.getInstance();

    }

    public void setData(List<CarBean> list) {
        // Swaps the list that getView reads, without notifying the view.
        mList = list;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_car_list, null);
            holder = new ViewHolder();
            holder.mIvPhoto = (RoundImageView) convertView
                    .findViewById(R.id.iv_photo);
            holder.mTvName = (TextView) convertView.findViewById(R.id.car_name);
            holder.mTvEn = (TextView) convertView.findViewById(R.id.car_en);
            holder.mTvDp = (TextView) convertView.findViewById(R.id.car_dp);
            holder.mTvTp = (TextView) convertView.findViewById(R.id.car_tp);
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.car_i);
            holder.ly_use = (LinearLayout) convertView.findViewById(R.id.ly_use);
            holder.mTvDi = (TextView) convertView.findViewById(R.id.car_distance);
            holder.mTvType = (TextView) convertView.findViewById(R.id.car_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBean mBean = mList.get(position);
        // The height is applied again on each bind, so recycled rows keep the same height.
        ViewGroup.LayoutParams params = holder.mIvPhoto.getLayoutParams();
        params.height = height;
        holder.mIvPhoto.setLayoutParams(params);
        holder.mTvName.setText(mBean.getCar_name());
        // The energy text is shown as it is here, and it is used again below as the percentage.
        holder.mTvEn.setText(mBean.getCar_energy());

        // Both strings must parse as decimals, because new BigDecimal throws on null or
        // non-numeric text. Dividing by 100 is always exact, so no rounding mode is needed.
        // Example: maxdis "300" and energy "80" give 0.8, then 240.0, and 240.0 is the text shown.
        BigDecimal b1 = new BigDecimal(mBean.getCar_maxdis());
        BigDecimal b2 = new BigDecimal(mBean.getCar_energy());
        b2 = b2.divide(new BigDecimal("100"));
        BigDecimal b3 = b1.multiply(b2);
        holder.mTvDi.setText(b3 + "");
        holder.mTvType.setText(mBean.getCar_type());
        holder.mTvDp.setText(mBean.getDistance_price());
        holder.mTvTp.setText(mBean.getTime_price());
        mImageLoader.displayImage(mBean.getCar_img(), holder.mIvPhoto);
        mImageLoader.displayImage(mBean.getVehicle_img(), holder.mIvIcon);
        // Status "2" or "3" shows ly_use, any other hides it (the row may be recycled). getStatus
        // must not return null.
        if (mBean.getStatus().equalsIgnoreCase("3") || mBean.getStatus().equalsIgnoreCase("2"))
            holder.ly_use.setVisibility(View.VISIBLE);
        else
            holder.ly_use.setVisibility(View.GONE);
        return convertView;
    }


    class ViewHolder {
        RoundImageView mIvPhoto;
        TextView mTvName;
        TextView mTvEn;
        TextView mTvDi;
        TextView mTvType;
        ImageView mIvIcon;
        TextView mTvDp;
        TextView mTvTp;
        LinearLayout ly_use;

    }

}
