package galmeto.imzhimai.com.zhimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.ReportCheck;

/**
 * Shows report reasons, with a check mark on each selected reason.
 */
public class ReportAdapter extends BaseAdapter {

    private ArrayList<ReportCheck> reportCheckArrayList;
    private Context context;
    private LayoutInflater inflater;

    public ReportAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reportCheckArrayList == null ? 0 : reportCheckArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return reportCheckArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView=inflater.inflate(R.layout.item_report,null);
            holder.textViewRePortNAme = (TextView) convertView.findViewById(R.id.textViewRePortNAme);
            holder.imageViewCheck = (ImageView) convertView.findViewById(R.id.imageViewCheck);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        ReportCheck reportCheck=reportCheckArrayList.get(position);
        holder.reportCheck=reportCheck;
        holder.textViewRePortNAme.setText(reportCheck.getReportName());
        // Both branches set visibility, so a recycled row never keeps a stale check mark.
        if (reportCheck.isCheck()) {
            holder.imageViewCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewCheck.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ReportCheck reportCheck;
        TextView textViewRePortNAme;
        ImageView imageViewCheck;
    }

    public ArrayList<ReportCheck> getReportCheckArrayList() {
        return reportCheckArrayList;
    }

    public void setReportCheckArrayList(ArrayList<ReportCheck> reportCheckArrayList) {
        // Stores the caller's list by reference. Toggling isCheck on its items and calling
        // notifyDataSetChanged is enough to redraw.
        this.reportCheckArrayList = reportCheckArrayList;
    }
}
