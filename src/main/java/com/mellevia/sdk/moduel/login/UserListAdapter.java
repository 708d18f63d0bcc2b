/*
 * Adapter over the caller's own list of saved accounts. Each row shows a user name, highlighted
 * when it equals selected, plus a delete button. A delete removes the entry from that same list
 * object and from UserDBHelper, then refreshes the rows. It then tells the listener the name and
 * whether the list is now empty. Because the adapter holds the caller's reference, the caller sees
 * each removal.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.List;

/**
 * 本地帐号下拉列表;删除同时从列表和数据库移除
 */
public class UserListAdapter extends BaseAdapter {
    private Activity activity;
    private List<LoginUserInfo> list;
    private DeleteListener listener;
    /**
     * Compared with equals against each row's name; null highlights no row.
     */
    private String selected;

    public UserListAdapter(Activity activity, List<LoginUserInfo> list, DeleteListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    public void setSelected(String userName) {
        selected = userName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_item_user_list"), null);
        }
        // The name is captured at bind time for the delete handler, which runs later.
        final String name = list.get(position).userName;
        TextView tvName = ViewUtil.getView(convertView, ViewUtil.getIdRs(activity, "fjd_item_user_name"));
        tvName.setText(name);
        // Orange for the selected account and dark grey for others; set on every bind because
        // convertView is reused.
        tvName.setTextColor(name != null && name.equals(selected) ? 0xFFFF6600 : 0xFF333333);
        ViewUtil.getView(convertView, ViewUtil.getIdRs(activity, "fjd_item_user_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; notifyDataSetChanged right after
                // rebinds the rows, so later clicks see current positions.
                list.remove(position);
                UserDBHelper.deleteUser(activity, name);
                notifyDataSetChanged();
                if (listener != null) {
                    // isDeleteAll is true when the last saved account was just removed.
                    listener.delete(name, list.isEmpty());
                }
            }
        });
        return convertView;
    }

    public interface DeleteListener {
        void delete(String userName, boolean isDeleteAll);
    }
}
