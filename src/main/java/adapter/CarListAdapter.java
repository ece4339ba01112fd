/*
 * Binds a list of CarBean items to item_car rows and reuses each inflated row through a ViewHolder
 * stored as its tag. Each row shows the car's name, type and two prices as text. It loads the car
 * and vehicle images through the shared ImageLoader and fixes the photo height to the value the
 * constructor computes once.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.djx.gxqc.R;
import com.bean.CarBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import utils.DensityUtils;

import view.RoundImageView;

public class CarListAdapter extends BaseAdapter<CarBean> {
    private Context mContext;
    private ImageLoader mImageLoader;
    int height;

    public CarListAdapter(Context con, List<CarBean> list) {
        super(con, list);
        mContext = con;
        // Photo height is the width from DensityUtils.getWidth minus 15 dp converted to pixels,
        // halved by integer division. For 1080 and 45 px the height is (1080 - 45) / 2 = 517.
        height = (DensityUtils.getWidth(con) - DensityUtils.dip2px(con, 15)) / 2;
        mImageLoader = ImageLoader.getInstance();

    }

    public void setData(List<CarBean> list) {
        // Replaces the list reference that getView reads, but does not notify the view of the
        // change.
        mList = list;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_car, null);
            holder = new ViewHolder();
            holder.mIvPhoto = (RoundImageView) convertView
                    .findViewById(R.id.iv_photo);
            holder.mTvName = (TextView) convertView.findViewById(R.id.car_name);
            holder.mTvEn = (TextView) convertView.findViewById(R.id.car_en);
            holder.mTvDp = (TextView) convertView.findViewById(R.id.car_dp);
            holder.mTvTp = (TextView) convertView.findViewById(R.id.car_tp);
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.car_i);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBean mBean = mList.get(position);
        // The height is applied again on every bind, so recycled rows and new rows keep the same
        // photo height.
        ViewGroup.LayoutParams params = holder.mIvPhoto.getLayoutParams();
        params.height = height;
        holder.mIvPhoto.setLayoutParams(params);
        holder.mTvName.setText(mBean.getCar_name());
        holder.mTvEn.setText(mBean.getCar_type());
        holder.mTvDp.setText(mBean.getDistance_price());
        holder.mTvTp.setText(mBean.getTime_price());
        mImageLoader.displayImage(mBean.getCar_img(), holder.mIvPhoto);
        mImageLoader.displayImage(mBean.getVehicle_img(), holder.mIvIcon);
        return convertView;
    }


    class ViewHolder {
        RoundImageView mIvPhoto;
        TextView mTvName;
        TextView mTvEn;
        ImageView mIvIcon;
        TextView mTvDp;
        TextView mTvTp;

    }

}
