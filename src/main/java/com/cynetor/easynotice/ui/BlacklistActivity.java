/*
 * Shows the current user's blacklist as a sorted list and lets a long press remove one name from
 * it. onCreate loads the names and hands them to ContactAdapter, which draws each row with the
 * user's avatar and nickname. The context menu offers a remove item, and choosing it calls
 * removeFromBlacklist. That method makes the server call on a background thread and then, back on
 * the UI thread, either drops the name from the adapter or shows a failure toast.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.exceptions.EaseMobException;
import com.cynetor.easynotice.R;

import java.util.Collections;
import java.util.List;

/**
 * Shows the blacklisted users and lets them be removed from the blacklist.
 */
public class BlacklistActivity extends BaseActivity {

    private ListView listView;
    private  ContactAdapter adapter;
    
    /**
     * Called when the activity is first created.
     * 
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_black_list);
        listView = (ListView) findViewById(R.id.list);
        // The names are sorted in place before the adapter gets them, so row order is
        // alphabetical. For example, "bob", "amy" and "carl" show as amy, bob, carl.
        List<String> blacklist = EMContactManager.getInstance().getBlackListUsernames();
		if(blacklist != null){
			Collections.sort(blacklist);
			// The resource id passed here is never used for drawing, because getView below builds
			// every row itself and never calls the superclass version.
			adapter = new ContactAdapter(this, 1,blacklist);
			
			listView.setAdapter(adapter);
		}
		
		// Without this registration, a long press on a row would not open the context menu built
		// in onCreateContextMenu.
		registerForContextMenu(listView);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    }
    
    @Override
    protected void onPause() {
    	super.onPause();

    }

    /**
     * context menu
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.em_remove_from_blacklist, menu);
	}
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	if(item.getItemId() == R.id.remove){
    		// The position is the index of the pressed row in the adapter. A long press on the
    		// third row gives 2, which is the third name in sorted order.
    		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    		String tobeDeleteUser = adapter.getItem(menuInfo.position);
    		// remove user from black list
    		removeFromBlacklist(tobeDeleteUser);
    		return true;
    	}
		return super.onContextItemSelected(item);
    }

    
	/**
	 * remove
	 * 
	 * @param username
	 */
	void removeFromBlacklist(final String username) {
		// The dialog is shown before the thread starts, and both the success path and the failure
		// path dismiss it, so it never stays on screen after the call ends.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.be_removing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The blacklist call runs off the main thread so the UI does not block while it waits.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteUserFromBlackList(username);
					// Adapter changes and dialog calls must happen on the UI thread.
					// adapter.remove also refreshes the list, so the row disappears.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							adapter.remove(username);
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					// On failure the name stays in the list, and only the toast tells the user.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), R.string.Removed_from_the_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		
	}
	
	@Override
	public void back(View view){
		finish();
	}

	private class ContactAdapter extends ArrayAdapter<String> {

		public ContactAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and a new one is inflated only when none is
			// passed in.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.ease_row_contact, null);
			}
			
			String username = getItem(position);
			TextView nameTextview = (TextView) convertView.findViewById(R.id.name);
			ImageView avatarImage = ((ImageView) convertView.findViewById(R.id.avatar));
			// Avatar and nickname are set on every call, because a recycled row still shows
			// whichever user it last displayed.
			EaseUserUtils.setUserAvatar(getContext(), username, avatarImage);
			EaseUserUtils.setUserNick(username,nameTextview);

			return convertView;
		}

	}
    
}
