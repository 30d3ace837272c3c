/*
 * Shows the names in the download folder as a plain one-line list.
 */
package com.calvelix;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Lists the files in the download folder.
 */
public class Folder extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // list() gives null when the folder is missing or unreadable; the empty array then gives
        // an empty list.
        String[] files = ListDownload.folder().list();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                files == null ? new String[0] : files));
    }
}
