/*
 * Lists Metadata items as single text rows, each showing the item's metadata value. setMetadatas
 * swaps the list without redrawing, while refreshMetadatas swaps it and calls notifyDataSetChanged
 * so the list redraws.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Metadata;

import java.util.List;

public class MetadataAdapter extends BaseAdapter {

    private List<Metadata> metadatas = null;
    private Context context;

    public MetadataAdapter(Context context, List<Metadata> metadatas) {
        this.context = context;
        this.metadatas = metadatas;
    }

    public List<Metadata> getMetadatas() {
        return metadatas;
    }

    public void setMetadatas(List<Metadata> metadatas) {
        this.metadatas = metadatas;
    }

    public void refreshMetadatas(List<Metadata> metadatas) {
        this.metadatas = metadatas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Assumes a non-null list; the constructor and both setters store whatever reference they
        // are given.
        return metadatas.size();
    }

    @Override
    public Object getItem(int position) {
        return metadatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MetadataViewHolder viewHolder;
        Metadata metadata = metadatas.get(position);


        // A new row inflates the layout and caches its name view in a holder set as the tag; a
        // reused row reads the holder back, so each bind only sets the text.
        if (view == null) {
        	viewHolder = new MetadataViewHolder();
        	view = LayoutInflater.from(context).inflate(R.layout.actvity_metadata_list_item, null);
        	viewHolder.nameView = view.findViewById(R.id.name);
        	view.setTag(viewHolder);
        } else {
        	viewHolder = (MetadataViewHolder) view.getTag();
        }
        
        viewHolder.nameView.setText(metadata.getMetadataValue());


        return view;
    }

    public static final class MetadataViewHolder {
        public TextView nameView;
    }

}
