/*
 * Adapts a list of AccountItem to dropdown rows. getView inflates item_account only when no
 * recycled row is given, then fills that row with the icon and name of the item at the position.
 * Positions double as item ids, so an id follows the row's place in the list rather than the
 * account.
 */
package com.hy.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.sdk.data.model.AccountItem;
import com.hy.sdk.ui.utils.ResourceUtils;

import java.util.List;

/**
 * Rows of the account dropdown: the account's icon and name.
 */
public class AccountListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AccountItem> accounts;

    public AccountListAdapter(Context context, List<AccountItem> accounts) {
        this.context = context;
        // The caller's list is kept as it is, not copied, so changes the caller makes show after
        // notifyDataSetChanged.
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public AccountItem getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout and view ids are looked up by name through ResourceUtils, so renaming
            // item_account, iv_account_icon or tv_account breaks the rows.
            view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("item_account"), parent, false);
        }
        AccountItem item = getItem(position);
        ((ImageView) view.findViewById(ResourceUtils.getId("iv_account_icon"))).setImageResource(item.getIconResource());
        ((TextView) view.findViewById(ResourceUtils.getId("tv_account"))).setText(item.getAccountName());
        return view;
    }
}
