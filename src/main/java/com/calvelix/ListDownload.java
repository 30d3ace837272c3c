package com.calvelix;

import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download rows. Each row is a map of its url, view, name, destination, status, downloaded
 * and length; the download task adds modified.
 */
public class ListDownload {

    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    /** The folder that downloads are saved into. */
    public static File folder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    public int addDownload(String url, View view) {
        String name = URLUtil.guessFileName(url, null, null);
        File folder = folder();
        folder.mkdirs();
        ((TextView) view.findViewById(R.id.txtName)).setText(name);

        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("url", url);
        row.put("view", view);
        row.put("name", name);
        row.put("destination", new File(folder, name).getPath());
        row.put("status", Main.PREPARING);
        row.put("downloaded", 0);
        row.put("length", 0);
        list.add(row);
        return list.size() - 1;
    }

    public int size() {
        return list.size();
    }

    public HashMap<String, Object> get(int index) {
        return list.get(index);
    }
}
