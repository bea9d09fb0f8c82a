/*
 * Lists the raw sound resources whose field names end in "1", lets the user preview one by tapping
 * it, and hands the chosen resource id and display name back to the caller. onCreate builds the
 * name-to-id map by reflection. It then prepares each sound once on the shared MediaPlayer to
 * learn its length, and gives the names and lengths to the adapter. Item clicks update
 * selectedPosition, selectedBell and idle, and getView reads these to draw the checkbox and play
 * icon. The one MediaPlayer is released by releasePlayer right before finish() or in onDestroy.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class NoticeBellListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    /**
     * Starts as the caller's "default" extra and later holds the tapped name. getView calls equals
     * on it for every row, so it must be non-null once the list is drawn.
     */
    private String selectedBell;
    private MediaPlayer mediaPlayer;
    /**
     * Stays true until the first item click. While true, getView hides the play icon on every row.
     */
    private boolean idle = true;
    private MediaMetadataRetriever metadataRetriever;
    private HashMap<String, Integer> bellMap;
    private String[] bellNames;
    private AssetManager assets;
    /**
     * -1 means no row has been tapped yet, so the first tap always takes the different-row branch.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_bell_list);

        super.initTitleBar();

        // 获取并解析数据
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        selectedBell = intent.getStringExtra("default");
        titleBar.setTitle("选择" + title + "通知铃声");

        // 申请好标题控件
        setRightText(R.string.add);
        setRightVisibility(View.VISIBLE);
        setLeftVisibility(View.GONE);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                finish();
            }
        });

        this.assets = getAssets();
        this.mediaPlayer = new MediaPlayer();
        metadataRetriever = new MediaMetadataRetriever();
        mediaPlayer.reset();
        listView = (ListView) findViewById(R.id.activity_notice_bell_list_lv_list);
        bellMap = loadBellMap();
        // Maps each bell name to its length in whole seconds, which the adapter shows.
        final HashMap<String, Integer> durations = new HashMap<>();

        final ArrayList<String> nameList = new ArrayList<>();
        // Each sound is prepared synchronously just to read its duration. A name whose prepare
        // throws IOException is added to neither map nor list, so it is never shown. Rows follow
        // HashMap key order.
        for (String name : bellMap.keySet()) {
            AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(bellMap.get(name));
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                mediaPlayer.prepare();
                // Integer division truncates: 2500 ms becomes 2. getView then adds 1 and shows
                // "3秒".
                durations.put(name, mediaPlayer.getDuration()/1000);
                nameList.add(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final BellListAdapter adapter = new BellListAdapter(nameList, durations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The clicked row's holder, captured so the completion listener can reset its
                // icon.
                final BellListAdapter.ViewHolder tag = (BellListAdapter.ViewHolder) view.getTag();
                // 状态扭转
                idle = false;

                // 点击了不同的对象
                if (position != selectedPosition) {
                    selectedPosition = position;
                    selectedBell = nameList.get(position);

                    adapter.notifyDataSetChanged();

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // Reset is needed before setDataSource, because the player may still hold the
                    // previously tapped bell.
                    mediaPlayer.reset();

                    try {
                        int rawId = bellMap.get(selectedBell);
                        AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(rawId);
                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Only touches the icon while getView still has it visible on this
                                // row view.
                                if(tag.playIcon.getVisibility() == View.VISIBLE) {
                                    tag.playIcon.setImageResource(R.drawable.notice_bell_start);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // After an IOException, a toast is shown and the screen closes 3 seconds
                        // later.
                        showErrorAndExit();
                    }
                    // 点击了同一个对象
                } else {
                    // Tapping the same row toggles pause and resume and swaps the icon directly,
                    // without a list redraw. After playback completes, isPlaying is false, so
                    // start() plays the sound again.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        tag.playIcon.setImageResource(R.drawable.notice_bell_start);
                    } else {
                        mediaPlayer.start();
                        tag.playIcon.setImageResource(R.drawable.notice_bell_stop);
                    }
                }
            }
        });
    }

    // Collects the raw resources whose names end in "1" by reflecting over R.raw
    private HashMap<String, Integer> loadBellMap() {
        // R.raw holds one static int field per raw resource, so each field's value is a resource
        // id.
        Field[] declaredFields = R.raw.class.getDeclaredFields();
        HashMap<String, Integer> maps = new HashMap<>();
        Log.e("hcs", "NoticeBellListActivity obtainBellMap: 获取raw文件的大小" + declaredFields.length);
        for (Field field : declaredFields) {
            String name = field.getName();
            Log.e("hcs", "NoticeBellListActivity obtainBellMap: 的名字" + name);
            // Keeps only names ending in "1". For example, "soft_bell1" is kept and "soft_bell" is
            // skipped. getInt reads a static field, so the R.raw.class argument is not used as an
            // instance.
            if(name.endsWith("1")) {
                try {
                    int anInt = field.getInt(R.raw.class);
                    maps.put(name, anInt);
                    Log.e("hcs", "NoticeBellListActivity obtainBellMap: name" + name + "aint=" + anInt);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e("hcs", "NoticeBellListActivity obtainBellMap: 获取异常");
                }
            }
        }
        // Only logs the collected keys and has no effect on the returned map.
        Set<String> strings1 = maps.keySet();
        Iterator<String> iterator = strings1.iterator();
        while (iterator.hasNext()) {
            Log.e("hcs", "NoticeBellListActivity obtainBellMap: 遍历所有" + iterator.next());
        }
        return maps;
    }

    private void showErrorAndExit() {
        Toast.makeText(getApplicationContext(), "获取铃声列表失败", Toast.LENGTH_SHORT).show();
        // The Handler posts to the current thread's looper. The 3000 ms delay leaves the toast on
        // screen before finish() runs.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                finish();
                return true;
            }
        }).sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        finish();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        // Released once and then nulled, so a repeated onDestroy path does nothing.
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            metadataRetriever = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // right_layout is the title-bar button given the R.string.add text in onCreate.
        if (v.getId() == R.id.right_layout) {
            Intent intent = new Intent();
            if(bellMap != null) {
                // If selectedBell is not a key in the map, the intent goes back without either
                // extra.
                if (bellMap.containsKey(selectedBell)) {
                    intent.putExtra("selectResource", bellMap.get(selectedBell));
                    // Builds the display name by deleting every "1" and turning underscores into
                    // spaces. For example, "soft_bell1" becomes "soft bell".
                    intent.putExtra("select", selectedBell.replaceAll("1", "").replaceAll("_", " "));
                }
            }
            // Result code 0 is sent whether or not extras were added, so the caller can only tell
            // a selection by the extras.
            setResult(0, intent);
            releasePlayer();
            finish();
        }
    }

    /**
     * Safe to call more than once: the field is nulled after release. After this, click handlers
     * would hit a null player, so it is called only right before finish or at destroy.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shares the name list and duration map built in onCreate. It reads the activity's
     * selectedBell, selectedPosition and idle fields on every getView call.
     */
    class BellListAdapter extends BaseAdapter {
        private final ArrayList<String> names;
        private final HashMap<String, Integer> durations;

        public BellListAdapter(ArrayList<String> names, HashMap<String, Integer> durations) {
            this.names = names;
            this.durations = durations;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is none to reuse. Its ViewHolder is
            // stored as the tag, which the click handler reads back.
            if(convertView == null) {
                convertView = View.inflate(NoticeBellListActivity.this, R.layout.item_notice_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = names.get(position);
            // Produces the same display text as the result extra in onClick. replaceAll takes a
            // regex, but "1" has no special meaning, so it matches the literal.
            String realName = name.replaceAll("1","").replace("_"," ");
            // In onCreate, every listed name got its duration in the same step it was added to the
            // list, so this check passes for each row here.
            if(durations.containsKey(name)) {
                String duration = durations.get(name) + 1 + "秒";
                holder.durationView.setText(duration);
            }
            holder.nameView.setText(realName);

            // The checkbox follows the bell by name, not by position, so the caller's default bell
            // is checked before any tap.
            if (selectedBell.equals(name)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Only the last tapped row shows the icon, and every redraw sets it back to the stop
            // image.
            if (selectedPosition == position && !idle) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.notice_bell_stop);
            } else {
                holder.playIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the four child views looked up once per inflated row.
         */
        class ViewHolder {
            ImageView playIcon;
            TextView nameView;
            TextView durationView;
            CheckBox checkBox;

            public ViewHolder(View view) {
                playIcon = (ImageView) view.findViewById(R.id.item_notice_list_imv_play);
                nameView = (TextView) view.findViewById(R.id.item_notice_list_tv_name);
                durationView = (TextView) view.findViewById(R.id.item_notice_list_tv_second);
                checkBox = (CheckBox) view.findViewById(R.id.item_notice_list_cb);
            }
        }
    }
}
