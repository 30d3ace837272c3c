package com.calvelix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app for a person to try it, outside the ordinary test run:
 * mvn -q test -Dtest=Launch [-Durl=http://127.0.0.1:8000/some.file]
 * Without url, Main starts as the launcher starts it; with url, as a link shared into the app.
 * It waits up to a minute for the rows to settle, then prints each row and the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        String url = System.getProperty("url");
        Intent intent = url == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        LinearLayout rows = main.findViewById(R.id.linearDownload);
        for (int i = 0; i < 600 && !settled(rows); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Rows: " + rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txtName)).getText() + " | "
                    + ((ProgressBarText) row.findViewById(R.id.pbtDownload)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtInfo)).getText());
        }
        File[] files = ListDownload.folder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            System.out.println("Saved: " + files[i] + " (" + files[i].length() + " bytes)");
        }
    }

    private boolean settled(LinearLayout rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            String text = ((ProgressBarText) rows.getChildAt(i).findViewById(R.id.pbtDownload)).getText();
            String info = ((TextView) rows.getChildAt(i).findViewById(R.id.txtInfo)).getText().toString();
            if ((text.isEmpty() || text.endsWith("%")) && !info.equals(Words.get("cannotdownload"))) return false;
        }
        return true;
    }
}
