/*
 * Renders Wi-Fi access points in a list, each row showing a signal icon, the SSID and a connection
 * or security text. The icon is the wifi_signal drawable, driven by image level (signal strength
 * from getLevel) and by drawable state (STATE_SECURED for any security other than none). While a
 * point is connecting, a progress bar replaces the icon. The status text is first chosen from the
 * point's wifi status code, then overwritten from isConnected, the security level and whether the
 * network is saved. setData replaces the list and redraws, while setPoints only replaces it.
 */
package com.jalnerio.dginfinite.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnerio.dginfinite.R;
import com.jalnerio.dginfinite.domain.CustomWifiInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class CustomWifiInfoAdapter extends BaseAdapter {

    private List<CustomWifiInfo> points;

    private Context context;
    /**
     * Security codes compared against getSecurityLevel. A value outside these four leaves the
     * status text written from the wifi status code in place.
     */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    public CustomWifiInfoAdapter(Context context, List<CustomWifiInfo> points) {
        this.points = points;
        this.context = context;

    }

    public List<CustomWifiInfo> getPoints() {
        return points;
    }

    /**
     * Unlike setData, this does not call notifyDataSetChanged.
     */
    public void setPoints(List<CustomWifiInfo> points) {
        this.points = points;
    }

    @Override
    public int getCount() {
        return points.size();
    }

    public void setData(List<CustomWifiInfo> points) {
        this.points = points;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return points.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Custom attributes used as drawable states for the signal icon. getView applies either
     * STATE_SECURED or the empty STATE_NONE.
     */
    public static final int[] STATE_SECURED = {
            R.attr.state_encrypted
    };

    public static final int[] DGWIFI_STATE_ONEKEY = {
            R.attr.state_onekey
    };

    public static final int[] DGWIFI_STATE_CONNECTING = {
            R.attr.state_connecting
    };

    public static final int[] DGWIFI_STATE_CONNECTED = {
            R.attr.state_connected
    };

    public static final int[] DGWIFI_STATE_AUTHORIZED = {
            R.attr.state_authorizied
    };

    public static final int[] STATE_NONE = {};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 优化listview item布局加载慢的问题
        ViewHolder holder;
        if (convertView == null) { // 如果复用的view对象为空,再去加载显示布局的view对象
            holder = new ViewHolder(); // ViewHolder对象提前用来保存展示的item布局中的孩子
            LogUtils.e("inflate");
            convertView = View.inflate(context, R.layout.item_accesspoint, null);

            holder.ll_list = (LinearLayout) convertView.findViewById(R.id.ll_list);
            holder.iv_signal = (ImageView) convertView.findViewById(R.id.iv_signal);
            holder.tv_ssid = (TextView) convertView.findViewById(R.id.tv_ssid);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_conn_staus = (TextView) convertView.findViewById(R.id.tv_conn_staus);
            holder.wifi_conn_progressBar = (ProgressBar) convertView.findViewById(R.id.wifi_conn_progressBar);

            convertView.setTag(holder); // 保存holder对象到view内
        } else {
            holder = (ViewHolder) convertView.getTag(); // 从view对象内获取之前保存的holder
        }

        CustomWifiInfo accessPoint = points.get(position);

        int security = accessPoint.getSecurityLevel();

        // These are the same views as the holder's iv_signal, tv_conn_staus and
        // wifi_conn_progressBar, looked up again from the row.
        ImageView ivSignal = (ImageView) convertView.findViewById(R.id.iv_signal);
        TextView textViewStatus = (TextView) convertView.findViewById(R.id.tv_conn_staus);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.wifi_conn_progressBar);

        ivSignal.setImageResource(R.drawable.wifi_signal);
        // The level (0 to 2, or -1) selects the signal drawable's level. The secured state is
        // merged into the view's state, so the drawable can switch on whether the network is
        // protected.
        ivSignal.setImageLevel(getLevel(accessPoint.getSignalLevel()));
        ivSignal.setImageState((security != SECURITY_NONE) ? STATE_SECURED : STATE_NONE, true);

        int apstatus = accessPoint.getWifiStatus();
        boolean isConnecting = accessPoint.isConnecting();

        boolean isConnected = accessPoint.isConnected();

        // The icon and the progress bar are shown one at a time. Status codes 3 and 0 below hide
        // the progress bar again, even while connecting.
        if (isConnecting) {
            progressBar.setVisibility(View.VISIBLE);
            ivSignal.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            ivSignal.setVisibility(View.VISIBLE);
        }

        // Reset on every bind, because a recycled row keeps the texts and visibility of the point
        // it showed last.
        holder.ll_list.setVisibility(View.VISIBLE);
        holder.tv_status.setText("");
        holder.tv_ssid.setText(points.get(position).getSsid());
        // Codes 1 to 3 describe connection progress and 0 an idle point. Status 3 also writes
        // "已连接" into the second text view.
        if (apstatus == 1) {
            holder.tv_conn_staus.setText("正在连接...");
        } else if (apstatus == 1) {
            holder.tv_conn_staus.setText("已关联");
        } else if (apstatus == 2) {
            holder.tv_conn_staus.setText("正在获取IP地址...");
        } else if (apstatus == 3) {
            holder.wifi_conn_progressBar.setVisibility(View.GONE);
            holder.tv_conn_staus.setText("已连接");
            holder.tv_status.setText("已连接");
        } else if (apstatus == 0) {
            holder.wifi_conn_progressBar.setVisibility(View.GONE);
            holder.tv_status.setText("");

        }
        // Runs after the status-code branch. For a connected point, or an idle one with security 0
        // to 3, its text replaces what the branch wrote; the branch's text remains only while the
        // point is connecting and not connected. For example, a saved WPA network that is not
        // connecting shows "已保存,通过WPA/WPA2进行保护".
        if (isConnected) {
            holder.tv_conn_staus.setText("已连接");
        } else if (!isConnecting) {
            if (accessPoint.getSecurityLevel() == SECURITY_NONE) {
                if (accessPoint.isSave()) {
                    holder.tv_conn_staus.setText("已保存");
                } else {
                    holder.tv_conn_staus.setText("开放");
                }
            } else if (accessPoint.getSecurityLevel() == SECURITY_WEP) {
                if (accessPoint.isSave()) {
                    holder.tv_conn_staus.setText("已保存,通过WEP进行保护");
                } else {
                    holder.tv_conn_staus.setText("通过WEP进行保护");
                }
            } else if (accessPoint.getSecurityLevel() == SECURITY_PSK) {
                if (accessPoint.isSave()) {
                    holder.tv_conn_staus.setText("已保存,通过WPA/WPA2进行保护");
                } else {
                    holder.tv_conn_staus.setText("通过WPA/WPA2进行保护");
                }
            } else if (accessPoint.getSecurityLevel() == SECURITY_EAP) {
                if (accessPoint.isSave()) {
                    holder.tv_conn_staus.setText("已保存,通过EAP进行保护");
                } else {
                    holder.tv_conn_staus.setText("通过EAP进行保护");
                }
            }
        }


        return convertView;
    }


    /**
     * Integer.MAX_VALUE marks an unknown signal and yields -1. Otherwise
     * WifiManager.calculateSignalLevel maps the RSSI to 0, 1 or 2; for example, -55 dBm or
     * stronger gives 2, and -100 dBm or weaker gives 0.
     */
    public int getLevel(int level) {
        return level == Integer.MAX_VALUE ? -1 : WifiManager.calculateSignalLevel(level, 3);
    }


    /**
     * listview条目ViewHolder,添加对应children view的引用,提高运行速度,防止多次findViewById
     */
    private class ViewHolder {
        LinearLayout ll_list;
        ImageView iv_signal;
        ProgressBar wifi_conn_progressBar;
        TextView tv_ssid;
        TextView tv_status;
        TextView tv_conn_staus;
    }
}
