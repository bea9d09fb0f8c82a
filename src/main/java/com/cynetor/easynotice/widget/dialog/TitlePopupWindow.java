/*
 * A drop-down menu popup listing icon-and-text items. addItem and clearItems change the backing
 * list and only mark it dirty. When the list is dirty, showAt rebuilds the ListView adapter before
 * placing the popup at a fixed offset from the right edge of the screen. Tapping a row dismisses
 * the popup and passes the tapped IconText and its position to the registered listener.
 */
package com.cynetor.easynotice.widget.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.ViewFinder;

import java.util.ArrayList;

/**
 * 标题窗口
 */
public class TitlePopupWindow extends PopupWindow {

    protected final int margin = 10;

    private Context context;

    private ListView listView;
    /**
     * Dirty flag, set by addItem and by a non-empty clearItems and cleared by updateAdapter. It
     * starts false, so until an item is added no adapter is set and the list stays blank.
     */
    private boolean needsRefresh;
    private OnPopupItemClickListener listener;
    private Rect rect = new Rect();
    private final int[] location = new int[2];
    private int screenWidth;
    private int screenHeight;
    /**
     * Passed to showAtLocation. 0 is Gravity.NO_GRAVITY, which the platform treats as top-left, so
     * the offsets in showAt count from the top-left corner of the display.
     */
    private int gravity = 0;

    private ArrayList<IconText> items;

    /**
     * Both dimensions default to WRAP_CONTENT.
     */
    public TitlePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TitlePopupWindow(Context context, int width, int height) {
        super();
        this.context = context;
        items = new ArrayList<IconText>();

        // Being focusable and outside-touchable lets a touch outside the popup, or the back key,
        // dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        setWidth(width);
        setHeight(height);

        // An empty BitmapDrawable gives the popup a background, which older platform versions need
        // before outside touches and the back key dismiss a PopupWindow.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.title_popup, null));
        setAnimationStyle(R.style.AnimHead);

        // Must follow setContentView, because it looks up the ListView inside the inflated
        // content.
        initListView();
    }

    private void initListView() {
        listView = (ListView) getContentView().findViewById(R.id.title_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The popup closes before the callback runs. position indexes items directly,
                // matching the order the adapter shows.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
    }

    /**
     * x is the screen width minus 132 dp, and y is the anchor height plus the status bar height.
     * On a 1080 px wide screen at density 3.0, 132 dp is 396 px, so x = 684. The anchor supplies
     * only its height and its window token.
     */
    public void showAt(View anchor) {
        if (needsRefresh) {
            updateAdapter();
        }
        showAtLocation(anchor, gravity,
                screenWidth - DensityUtils.dp2px(context, 132), anchor.getHeight() + DensityUtils.getStatusBarHeight(context));
    }

    private void updateAdapter() {
        needsRefresh = false;
        // The new adapter reads items live, so each layout pass shows the list as it is at that
        // moment.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup group) {
                // A recycled row is reused as it is; only a missing row is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_pop, group, false);
                }
                TextView textView = (TextView) ViewFinder.findViewCached(convertView, R.id.txt_title);
                ImageView imageView = (ImageView) ViewFinder.findViewCached(convertView, R.id.contact_icon_iv);
                textView.setSingleLine(true);
                IconText item = items.get(position);
                // A null icon leaves the image view as it was.
                if (item.icon != null) {
                    imageView.setImageDrawable(item.icon);
                }
                textView.setText(item.text);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
    }

    /**
     * A null item is ignored and does not mark the list dirty.
     */
    public void addItem(IconText item) {
        if (item != null) {
            items.add(item);
            needsRefresh = true;
        }
    }

    /**
     * Clearing a list that is already empty leaves the dirty flag unchanged.
     */
    public void clearItems() {
        if (!items.isEmpty()) {
            items.clear();
            needsRefresh = true;
        }
    }

    /**
     * A position out of range, negative ones included, returns null instead of throwing.
     */
    public IconText getItem(int position) {
        return (position < 0 || position >= items.size()) ? null : items.get(position);
    }

    public void setOnItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the IconText and index of the tapped row, after the popup has already closed.
     */
    public static interface OnPopupItemClickListener {
        public void onItemClick(IconText item, int position);
    }

}
