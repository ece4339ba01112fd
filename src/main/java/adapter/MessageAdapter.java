package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.djx.gxqc.R;
import com.bean.MessageBean;

import java.util.List;

import preference.CommonPreference;

/**
 * Message rows bound to item_message: title and time. A message counts as read once the boolean
 * preference id + addtime.trim() is true (MessageCenterActivity sets it when the row is opened);
 * a read row has a grey title and no unread dot.
 */
public class MessageAdapter extends BaseAdapter<MessageBean> {

    public MessageAdapter(Context con, List<MessageBean> list) {
        super(con, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_message, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.view_unread = convertView.findViewById(R.id.view_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageBean mBean = mList.get(position);
        holder.tv_title.setText(mBean.getTitle());
        holder.tv_time.setText(mBean.getAddtime());
        boolean read = CommonPreference.getBooleanValue(mBean.getId() + mBean.getAddtime().trim(), false);
        // Both branches set colour and visibility, so recycled rows never keep the other state.
        if (read) {
            holder.tv_title.setTextColor(Color.parseColor("#a6a6a6"));
            holder.view_unread.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_title.setTextColor(Color.parseColor("#333333"));
            holder.view_unread.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        View view_unread;
    }

}
