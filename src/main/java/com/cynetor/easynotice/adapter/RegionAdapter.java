/*
 * Shows regions by name, with a forward arrow on regions that have children. Tapping the arrow
 * opens another RegionActivity for that region, so the hierarchy is walked one screen per level.
 * The adapter sets no listener on the rest of the row.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Region;
import com.cynetor.easynotice.ui.RegionActivity;

import java.util.List;

public class RegionAdapter extends BaseAdapter {
    private Context context;

    /**
     * Must be set before the list is drawn, because getCount calls size() on it.
     */
    private List<Region> regions = null;

    public RegionAdapter(Context ctx, List<Region> cons) {
        this.context = ctx;
        this.regions = cons;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    /**
     * Replaces the list and redraws; setRegions only replaces it.
     */
    public void updateRegions(List<Region> list) {
        this.regions = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        RegionViewHolder vh = null;
        final Region region = regions.get(position);
        if (convertView == null) {
            vh = new RegionViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.actvity_region_list_item, null);
            vh.nameView = ((TextView) convertView.findViewById(R.id.name));
            vh.nextArrow = (LinearLayout) convertView.findViewById(R.id.ll_next);
            convertView.setTag(vh);
        } else {
            vh = (RegionViewHolder) convertView.getTag();
        }
        vh.nameView.setText(region.getName());

        // Set in both branches because a recycled row may still carry the previous region's arrow
        // state.
        if (!region.isHasChild()) {
            vh.nextArrow.setVisibility(View.GONE);
        } else {
            vh.nextArrow.setVisibility(View.VISIBLE);
        }
        // Rebound on every bind so the listener captures this row's region. The region goes as
        // "parameter", so Region must be Serializable or Parcelable, and "type" is false.
        vh.nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RegionActivity.class);
                intent.putExtra("parameter", region);
                intent.putExtra("type", false);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public static final class RegionViewHolder {
        public TextView nameView;
        public LinearLayout nextArrow;
    }
}
