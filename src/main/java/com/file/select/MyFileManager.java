/*
 * Lets the user browse the file system from external storage and returns the chosen file's path to
 * the caller. getFileDir fills two parallel lists, names in items and full paths in paths, for the
 * list adapter. onListItemClick looks up the tapped row's path by its index and either descends
 * into that directory or finishes with the path as the result.
 */
package com.file.select;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFileManager extends ListActivity {
    private TextView mPath;//文件路径
    private List<String> items = null;
    private List<String> paths = null;
    /**
     * The trailing slash matters because getFileDir compares its argument to this exact string to
     * decide whether to add the navigation rows.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
    private String curPath = "/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fileselect);

        mPath = (TextView) findViewById(R.id.mPath);
        //确定按钮
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setVisibility(View.GONE);//隐藏
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                Bundle b = new Bundle();
                b.putString("file", curPath);
                result.putExtras(b);
                setResult(-1, result);
                finish();
            }
        });
        // Must run after mPath is looked up, since getFileDir writes the shown path into it.
        getFileDir(rootPath);
    }

    private void getFileDir(String filePath) {
        mPath.setText(filePath);
        items = new ArrayList<String>();
        paths = new ArrayList<String>();

        File f = new File(filePath);
        File[] files = f.listFiles();

        // Outside the root the list starts with two rows, one back to rootPath and one to the
        // parent. Index i of items always pairs with index i of paths, which onListItemClick
        // relies on.
        if(!filePath.equals(rootPath)) {
            items.add("b1");
            paths.add(rootPath);
            items.add("b2");
            // A path with no parent falls back to itself, so that row reloads the same directory
            // instead of storing a null path.
            paths.add(f.getParent() != null ? f.getParent() : filePath);
        }

        // listFiles() returns null for unreadable or missing directories
        if (files != null) {
            for(int i = 0; i < files.length; i++) {
                File file = files[i];
                items.add(file.getName());
                paths.add(file.getPath());
            }
        }

        setListAdapter(new MyAdapter(this, items, paths));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = new File(paths.get(position));

        if(file.isDirectory()) {
            curPath = paths.get(position);
            System.out.println("items=" + items);
            System.out.println("curPath=" + curPath);
            System.out.println("paths=" + paths);
            getFileDir(paths.get(position));
        }
        else {
            curPath = paths.get(position);
            Intent result = new Intent();
            Bundle b = new Bundle();
            b.putString("file", curPath);
            result.putExtras(b);
            // -1 is the value of Activity.RESULT_OK. The path travels under the "file" key that
            // uploadActivity reads.
            setResult(-1, result);
            finish();
        }
    }

    /**
     * Finishes without setting a result, so the caller receives no data.
     */
    public void back(View v) {
        finish();
    }

}
