/*
 * Shows received messages as list rows with the sender's contact, phone number, content, date and
 * the user's own reply. Each row's delete, reply and contact buttons post a Message to the shared
 * Handler, with a Values action code in what and the row position in arg1, leaving the action
 * itself to the Handler's owner. The isVip flag, fixed at construction, decides both the number
 * masking and which code the reply button sends.
 */
package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.MessageBean;
import galmeto.imzhimai.com.zhimai.commen.Values;

public class MessageManageItemAdapter extends BaseAdapter {
    /**
     * Kept as given, not copied; getCount calls size on it, so it must not be null.
     */
    private List<MessageBean> listMessage;
    /**
     * Receives every button action from every row.
     */
    private Handler handler;
    private Context context;
    private boolean isVip;

    public MessageManageItemAdapter(List<MessageBean> listMessage, Handler handler,
                                    Context context, boolean isVip) {
        this.listMessage = listMessage;
        this.handler = handler;
        this.context = context;
        this.isVip = isVip;
    }

    @Override
    public int getCount() {
        return listMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_message_vip, null);
            holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.tv_phoneNumber = (TextView) convertView.findViewById(R.id.tv_phoneNumber);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_reply_tel = (TextView) convertView.findViewById(R.id.tv_reply_tel);
            holder.tv_my_reply = (TextView) convertView.findViewById(R.id.tv_my_reply);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.bt_delet = (Button) convertView.findViewById(R.id.bt_delet);
            holder.bt_reply = (Button) convertView.findViewById(R.id.bt_reply);
            holder.bt_contact = (Button) convertView.findViewById(R.id.bt_contact);
            holder.rl_3 = (RelativeLayout) convertView.findViewById(R.id.rl_3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String str_contact = "";
        // Each field is cleared and its visibility restored first, because a recycled row still
        // holds the previous message's text and may have hidden labels.
        holder.tv_contact.setText(str_contact);
        //是否显示
        holder.tv_contact.setVisibility(View.VISIBLE);
        // The bean's getters are compared with equals directly, so they must return non-null
        // strings; an empty string means the value is absent.
        if (!listMessage.get(position).getTv_contact().equals("")) {
            str_contact = listMessage.get(position).getTv_contact();
            holder.tv_contact.setText(str_contact);

        } else {
            holder.tv_contact.setVisibility(View.GONE);
            holder.tv_contact.setText(str_contact);
        }

        String str_phoneNumber = "";
        holder.tv_phoneNumber.setText(str_phoneNumber);
        if (!listMessage.get(position).getTv_phoneNumber().equals("")) {
            str_phoneNumber = listMessage.get(position).getTv_phoneNumber();
        }
        // Stays empty except in the branch for 11 or more digits, where it collects one star per
        // digit beyond eight.
        String str_at = "";
        // Non-VIP viewers see a partly starred number that keeps the first three digits. For
        // example, 11 digits "13812345678" become "138***45678", 10 digits "0123456789" become
        // "012***89" and 9 digits "012345678" become "012**8". Numbers shorter than 8 digits are
        // shown as they are.
        if (!isVip) {
            // 非vip用户只显示部分号码
            if (str_phoneNumber.length() >= 11) {
                String phone_start = str_phoneNumber.substring(0, 3);
                String phone_end = str_phoneNumber.substring(
                        str_phoneNumber.length() - 5,
                        str_phoneNumber.length());
                for (int i = 0; i < str_phoneNumber.length() - 8; i++) {
                    str_at += "*";
                }
                str_phoneNumber = phone_start + str_at + phone_end;
            } else if (str_phoneNumber.length() == 10) {
                String phone_start = str_phoneNumber.substring(0, 3);
                String phone_end = str_phoneNumber.substring(8, 10);
                str_phoneNumber = phone_start + "***" + phone_end;
            } else if (str_phoneNumber.length() == 9) {
                String phone_start = str_phoneNumber.substring(0, 3);
                String phone_end = str_phoneNumber.substring(8, 9);
                str_phoneNumber = phone_start + "**" + phone_end;
            } else if (str_phoneNumber.length() == 8) {
                // An 8-digit number keeps only its first three digits and one star, since str_at
                // is still empty here; "12345678" shows as "123*".
                String phone_start = str_phoneNumber.substring(0, 3);
                str_phoneNumber = phone_start + "*" + str_at;
            }
        }
        holder.tv_phoneNumber.setText(str_phoneNumber);
        // With neither a contact nor a number, the contact label is hidden and the number label
        // shows placeholder text.
        if (str_contact.equals("") && str_phoneNumber.equals("")) {
            holder.tv_contact.setVisibility(View.GONE);
            holder.tv_phoneNumber.setText("没有联系方式");
        }
        holder.tv_date.setText("");
        if (!listMessage.get(position).getStrDate().equals("")) {
            holder.tv_date.setText(listMessage.get(position).getStrDate());
        }
        holder.tv_content.setText("");
        String str_content = "";
        if (!listMessage.get(position).getTv_content().equals("")) {
            str_content = listMessage
                    .get(position).getTv_content();
        }
        holder.tv_content.setText(str_content);
        String str_reply = "";
        holder.tv_my_reply.setText("");
        if (!listMessage.get(position).getTv_my_reply()
                .equals("")) {
            str_reply = listMessage
                    .get(position).getTv_my_reply();
        }
        holder.tv_my_reply.setText(str_reply);
        // The reply block rl_3 is shown only when a reply exists. Its number line reuses
        // str_phoneNumber, so non-VIP viewers see the masked form there too.
        holder.rl_3.setVisibility(View.VISIBLE);
        holder.tv_reply_tel.setText("");
        if (str_reply.length() > 0) {
            if (str_phoneNumber.equals("")) {
                holder.tv_reply_tel.setText("没有联系方式");
            } else {
                holder.tv_reply_tel.setText(str_phoneNumber);
            }
        } else {
            holder.rl_3.setVisibility(View.GONE);
        }
        // 赋值已经结束
        // 功能按钮开始
        // 删除按钮
        holder.bt_delet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is the final parameter captured at bind time, so arg1 names the row
                // this view showed; rebinding the view replaces the listener.
                Message msg = new Message();
                msg.what = Values.MESSAGE_WHAT_BUTTON_DELET;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
        // 功能按钮中的回复按钮
        holder.bt_reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For non-VIP viewers the reply button sends the contact code, the same code
                // bt_contact sends.
                if (isVip) {
                    Message msg = new Message();
                    msg.what = Values.MESSAGE_WHAT_BUTTON_REPLY;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = Values.MESSAGE_WHAT_BUTTON_CONTACT;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        });
        // The contact button is shown only to non-VIP viewers; visibility is set in both branches
        // for recycled rows.
        if (isVip) {
            holder.bt_contact.setVisibility(View.GONE);
        } else {
            holder.bt_contact.setVisibility(View.VISIBLE);
            holder.bt_contact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = Values.MESSAGE_WHAT_BUTTON_CONTACT;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views, found once per inflated row and stored in the view tag.
     */
    class ViewHolder {
        private TextView tv_contact, tv_phoneNumber, tv_content, tv_reply_tel, tv_my_reply, tv_date;
        private Button bt_delet, bt_reply, bt_contact;
        private RelativeLayout rl_3;
    }

}
