/*
 * Shows chat rooms in a list whose first two rows are fixed: a search bar at position 0 and an
 * "add public chat room" entry at position 1, with rooms from position 2 on. getCount adds those
 * two rows, and getView shifts the position back by two to fetch a room. Typing in the search bar
 * runs ArrayAdapter's filter, which narrows the rooms that super.getCount and getItem read.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatRoom;
import com.cynetor.easynotice.R;

import java.util.List;

public class ChatRoomListAdapter extends ArrayAdapter<EMChatRoom>{

	private LayoutInflater inflater;
	private String addPublicChatRoomText;

	public ChatRoomListAdapter(Context context, int resource, List<EMChatRoom> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		addPublicChatRoomText = context.getResources().getString(R.string.add_public_chat_room);
	}

	@Override
	public int getViewTypeCount() {
		// Three layouts (search bar, add entry, room row) match the three values getItemViewType
		// returns, so a recycled view is only handed back for the same kind of row.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0)
			return 0;
		else if(position == 1)
			return 1;
		else
			return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == 0){
			//search 
			boolean fresh = convertView == null;
			if(fresh){
				convertView = inflater.inflate(R.layout.em_search_bar_with_padding, null);
			}
			final EditText query = (EditText) convertView.findViewById(R.id.query);
			final ImageButton clearSearch = (ImageButton) convertView.findViewById(R.id.search_clear);
			// The watcher goes only on a newly inflated bar, because adding it on every reuse
			// would stack watchers and run the filter once per copy.
			if (fresh) {
			query.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
					getFilter().filter(s);
					if (s.length() > 0) {
						clearSearch.setVisibility(View.VISIBLE);
					} else {
						clearSearch.setVisibility(View.INVISIBLE);
					}
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });
			}
			clearSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					query.getText().clear();
				}
			});
			
		}else if(getItemViewType(position) == 1){
			if(convertView == null){
				convertView = inflater.inflate(R.layout.em_row_add_group, null);
			}
			((ImageView) convertView.findViewById(R.id.avatar)).setImageResource(R.drawable.em_add_public_group);
			((TextView) convertView.findViewById(R.id.name)).setText(addPublicChatRoomText);
			convertView.findViewById(R.id.header).setVisibility(View.VISIBLE);
		}else{
			if(convertView == null){
				convertView = inflater.inflate(R.layout.em_row_group, null);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(getItem(position - 2).getName());
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		// With 4 rooms left after filtering, the list shows 6 rows.
		return super.getCount() + 2;
	}

}
