package wechat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import app.wechat.DeviceRecord;

/**
 * The device chooser of a re-login: the account's device records (DeviceRecord) in a list whose
 * first row is a header; a tap (ItemClickRouter kind 26) checks one record and keeps it as
 * selected.
 */
public final class DeviceAuthAdapter {
    public final Activity activity;
    public final ArrayList deviceList;
    public final Rows adapter;
    public DeviceRecord selected;

    public DeviceAuthAdapter(Activity activity, ArrayList deviceList) {
        this.activity = activity;
        this.deviceList = deviceList;
        this.adapter = new Rows(this);
    }

    /** Rows of the device list: device id and expiry date, the checked record marked. */
    public static final class Rows extends BaseAdapter {
        public final DeviceAuthAdapter owner;
        public int selectedPosition = -1;

        public Rows(DeviceAuthAdapter owner) {
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return owner.deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return owner.deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                    : (CheckedTextView) owner.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            DeviceRecord record = (DeviceRecord) owner.deviceList.get(position);
            row.setText(record.deviceId + "  " + record.expireDate);
            row.setChecked(record.checked);
            return row;
        }
    }
}
