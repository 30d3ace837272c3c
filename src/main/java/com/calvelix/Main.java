/*
 * Runs a download manager screen: each download is an entry in listDownload plus an inflated row
 * view whose id equals the entry's index, so menus and buttons can find the entry from the view.
 * New URLs come from a shared intent, the add dialog or the manual dialog, and all of them go
 * through DownloadOnPool. DownloadOnPool either starts a DownloadFile task or marks the entry as
 * queued, depending on the download mode and the maximum count in the preferences. The UI thread
 * and the worker threads share each entry's "status" value. Pause and cancel only change that
 * status, and the worker loop checks it after each read. When a task ends as complete, cancelled
 * or failed, addDownloadsfromQueue starts waiting entries.
 */
package com.calvelix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class Main extends AppCompatActivity {

    /**
     * One fixed id for every completion notification, so each new completion replaces the previous
     * one instead of stacking.
     */
    public static final int NOTIFICATION_ALERTA_ID = 283;
    /**
     * Status codes are stored under an entry's "status" key as boxed Integers and compared with
     * equals. Autoboxing on both sides makes equals compare values.
     */
    public static final int PREPARING      = 1;
    public static final int DOWNLOADING    = 2;
    public static final int PAUSED         = 3;
    public static final int COMPLETE       = 4;
    public static final int CANCELLED      = 5;
    public static final int QUEUE          = 6;
    public static final int ERROR          = 7;
    /**
     * Only showMessage reads these. Any value other than MESSAGE_DOWNLOADING is handled as the
     * queue case.
     */
    public static final int MESSAGE_DOWNLOADING     = 8;
    public static final int MESSAGE_QUEUE           = 9;

    /**
     * Read once per activity instance. DownloadOnPool uses it to choose how a task is executed.
     */
    public int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    /**
     * Size of the byte array each DownloadFile allocates when it starts, so a changed value
     * affects only tasks started afterwards.
     */
    private int    bufferSize            = 1024;
    private String downloadMode;
    private boolean confirmExit            = true;
    private boolean notifications          = true;
    /**
     * Index of the row whose context menu was last built, taken from the view id. While it is -1,
     * onContextItemSelected ignores every item.
     */
    private int     indexselected          = -1;
    /**
     * Cached copy used by onResume to detect a changed preference. DownloadOnPool and
     * addDownloadsfromQueue read the preference directly instead.
     */
    private int     maxDownloads           = 10;

    private SharedPreferences preference;
    private LayoutInflater    mInflater;
    private Button btnAdd;
    private Button btnFolder;
    private Button btnClean;
    private Button btnConfig;
    private Button btnExit;
    private LinearLayout linearDownload;

    private ListDownloadAdapter listDownloadAdapter;

    private CheckBox ckbCompletedDownloads;
    private CheckBox ckbCancelledDownloads;
    private CheckBox ckbErroneousDownloads;
    NotificationManager notificationManager;
    /**
     * Entry positions are never removed, only their rows emptied. Indexes therefore stay valid as
     * view ids and as task indexes for the lifetime of the activity.
     */
    private ListDownload listDownload;
    Dialog dialog ;
    View view;
    InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order: ads, preferences, buttons, then the list and
        // notification manager. download() runs last because it adds an entry and may start a
        // task, which needs all of these.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // Banner ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Interstitial ad, shown on exit
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        // When the interstitial is dismissed, the exit continues: the Exit activity starts,
        // notifications are cleared and this activity finishes. A shown ad therefore defers
        // finishing until it is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(getApplicationContext(),Exit.class));
                cancelNotifications();
                finish();
            }
        });
        // Loading begins at creation so the ad may be ready by the time the user confirms exit. If
        // it is not loaded then, the exit paths finish directly.
        requestNewInterstitial();




        Log.d(getClass().getSimpleName(), "--------------- SDK:" + SDK_VERSION);

        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The numeric options are stored as strings and parsed here. A non-numeric stored value
        // makes parseInt throw and stops onCreate.
        maxDownloads = Integer.parseInt(preference.getString("opt_maximumdownloads", "10"));
        bufferSize   = Integer.parseInt(preference.getString("opt_buffersize", "1024"));
        notifications = preference.getBoolean("opt_notifications", true);
        confirmExit   = preference.getBoolean("opt_confirmexit", true);
        downloadMode  = preference.getString("opt_downloadmode", "simultaneous");

        mInflater = LayoutInflater.from(this);

        btnAdd    = findViewById(R.id.btnAdd);
        btnFolder = findViewById(R.id.btnFolder);
        btnClean  = findViewById(R.id.btnClean);
        btnConfig = findViewById(R.id.btnConfig);
        btnExit   = findViewById(R.id.btnExit);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkboxes are assigned to fields each time this dialog opens. cleanAll
                // reads them when Ok is pressed, so cleanAll depends on this dialog having
                // inflated them first.
                AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                builder.setTitle(Words.get("clean"));

                View view = mInflater.inflate(R.layout.clean, null);

                ckbCancelledDownloads = view.findViewById(R.id.ckbCancelledDownloads);
                ckbCancelledDownloads.setText(Words.get("cancelleddownloads"));

                ckbCompletedDownloads = view.findViewById(R.id.ckbCompletedDownloads);
                ckbCompletedDownloads.setText(Words.get("completeddownloads"));

                ckbErroneousDownloads = view.findViewById(R.id.ckbErroneousDownloas);
                ckbErroneousDownloads.setText(Words.get("erroneousdownloads"));

                builder.setView(view);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cleanAll();
                    }
                });
                builder.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        btnFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFolder = new Intent(Main.this, Folder.class);
                startActivity(intentFolder);
            }
        });


        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intentOptions = new Intent(Main.this, Options.class);
                startActivity(intentOptions);
            }
        });

        // CLOSE APP
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmExit) {
               AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
               builder.setTitle("Thank You");
                // isDownloading also counts paused entries, so the warning appears when only
                // paused downloads exist.
                if(isDownloading()) {
                builder.setMessage(Words.get("alldownloadswillbecancelled") + ". " +
                                      Words.get("doyouwantcloseapp"));
                    }
                    else
                    {
                          builder.setMessage(Words.get("doyouwantcloseapp"));
                    }
                 builder.setPositiveButton(Words.get("yes"), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    else {
                        cancelNotifications();
                        finish();
                        }
                    }
                });
                builder.setNegativeButton("MoreApps", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent a =new  Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                        startActivity(a);
                        dialog.cancel();
                    }
                });

                builder.show();
            }
                else
                {
                    cancelNotifications();
                    finish();
                }
            }

        });

        linearDownload = findViewById(R.id.linearDownload);

        listDownload = new ListDownload();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Handles a URL the activity was launched with. onNewIntent repeats this call for later
        // intents.
        download();

    }
//************************SHARE CODE**************************

    public void download()
    {
        // Reads the intent's data URI and accepts it only when Utils.find reports both "://" and a
        // dot and no "youtube". A URI that still matches the "youtu" short form or "google" falls
        // into the empty branch and is dropped without feedback. Otherwise a row is inflated and
        // added, linked to its entry through setId, registered for the context menu and handed to
        // DownloadOnPool.
        Intent intent = getIntent();
        Uri data = intent.getData();
        String compartida ="";
        if(data != null) {

            compartida = data.toString();
       if( Utils.find(compartida, "://")
                &&
                Utils.find(compartida, "\\.") &&
                !Utils.find(compartida, "youtube")) {
                if((Utils.find(compartida, "youtu\\.be")||(Utils.find(compartida, "google"))))     {
                    }
                else {
                    View        view = mInflater.inflate(R.layout.download, null);
                    int position = listDownload.addDownload(compartida, view);

                    // The view id is the link from row to entry. onCreateContextMenu reads it back
                    // to set indexselected.
                    view.setId(position);
                    linearDownload.addView( view);

                    // A plain tap opens the same context menu that registerForContextMenu provides
                    // for a long press.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openContextMenu(view);
                        }
                    });

                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(final View rowView, MotionEvent event) {
                            // The posted runnable has an empty body. Returning false leaves the
                            // event unconsumed, so the click and long-press handlers still receive
                            // it.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                rowView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() { }
                                }, 600L);

                            }
                            return false;
                        }
                    });

                    registerForContextMenu(view);
                    DownloadOnPool(position);
                }
             }
        }
    }

//**************************************************************

    public void download(String url) {

        View        view = mInflater.inflate(R.layout.download, null);
        int position = listDownload.addDownload(url, view);

        view.setId(position);
        linearDownload.addView( view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContextMenu(view);
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));

            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View rowView, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    rowView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }, 600L);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                // Returning false keeps the click listener and the context menu working after the
                // background change.
                return false;
            }
        });

        registerForContextMenu(view);
        DownloadOnPool(position);
    }

//**************************************************************

    public void download_manual() {

        String[] urls = new String[15];
        urls[0] = "http://www.loc.gov/catdir/cpso/lcco/lcco_m.pdf";
        urls[1] = "http://www.usscouts.org/mb/worksheets/Music.pdf";
        urls[2] = "http://docs.sfr.fr/guide/mobile/samsung/guide_samsung_galaxy_s3.pdf";
        urls[3] = "http://files.example/music.mp3";
        urls[4] = "http://files.example/funny-video.flv";

        urls[5] = "http://ftp.ussg.iu.edu/eclipse/technology/epp/downloads/release/juno/SR1/eclipse-jee-juno-SR1-linux-gtk.tar.gz";
        urls[6] = "http://files.avast.com/iavs5x/avast_free_antivirus_setup.exe";
        urls[7] = "http://files.example/file-manager.apk";
        urls[8] = "http://dl.google.com/android/ndk/android-ndk-r8d-windows.zip";
        urls[9] = "http://download.netbeans.org/netbeans/7.2.1/final/bundles/netbeans-7.2.1-ml-javase-windows.exe";

        urls[10] = "http://www.phoneshop.nl/handleidingen/Samsung_Galaxy_Nexus_i9250.pdf";
        urls[11] = "http://docs.example/uploads/economia-ambiental.pdf";
        urls[12] = "http://www.ets.org/Media/Tests/PRAXIS/pdf/0113.pdf";
        urls[13] = "http://www.extension.umn.edu/distribution/familydevelopment/00223.pdf";
        urls[14] = "http://lamulitarecords.com/common/uploads/textos/15_e.pdf";

        for(int i = 0; i<7; i++)
        download(urls[i]);
    }

//**************************************************************

    public void cleanBackgroundList() {
        if(listDownload.size() > 0) {
            for(int i = 0; i < listDownload.size(); i++) {
                View row = (View) listDownload.get(i).get("view");
                row.setBackgroundColor(Color.parseColor("#000000"));
            }
        }
    }




    //**************************************************************
    // Add Button in Manual add URL
   public void addDownload() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);

        builder.setTitle(Words.get("adddownload"));
        builder.setMessage("URL:");

        final EditText input = new EditText(this);
        builder.setView(input);

        input.setText("");

        builder.setPositiveButton(Words.get("download"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String url = input.getText().toString().trim();

                if( Utils.find(url, "://") && Utils.find(url, "\\.") && !Utils.find(url, "youtube")
                        && !Utils.find(url, "youtu\\.be") && !Utils.find(url, "google")) {
                    download(url);
                } else {
                    Toast.makeText(getApplicationContext(), Words.get("urlincorrect"), Toast.LENGTH_SHORT).show();
                    addDownload();
                }
            }
        });

        builder.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        builder.show();
    }



//**************************************************************

    public void cleanAll() {
        // Empties the row of each entry whose status matches a checked box. The entry stays in
        // listDownload with its status, so indexes stay stable. For example, with statuses
        // [COMPLETE, DOWNLOADING, ERROR] and only the completed box checked, row 0 is emptied and
        // rows 1 and 2 remain. Each "view" must be a LinearLayout for the cast to succeed.
        if( listDownload.size()>0) {

            for(int i=0; i<listDownload.size(); i++) {
                if( listDownload.get(i).get("status").equals(COMPLETE) && ckbCompletedDownloads.isChecked()) {
                    LinearLayout row = (LinearLayout)listDownload.get(i).get("view");
                    row.removeAllViews();
                }
                if( listDownload.get(i).get("status").equals(CANCELLED) && ckbCancelledDownloads.isChecked()) {
                    LinearLayout row = (LinearLayout)listDownload.get(i).get("view");
                    row.removeAllViews();
                }
                if( listDownload.get(i).get("status").equals(ERROR) && ckbErroneousDownloads.isChecked()) {
                    LinearLayout row = (LinearLayout)listDownload.get(i).get("view");
                    row.removeAllViews();
                }
            }
        }
    }

//**************************************************************

    public boolean isDownloading() {
        // Returns true as soon as any entry is DOWNLOADING or PAUSED. Queued entries do not count,
        // so a list holding only queued items returns false.
        if( listDownload.size()>0) {
            for(int i=0; i<listDownload.size(); i++) {
                if(    listDownload.get(i).get("status").equals(DOWNLOADING)
                        || listDownload.get(i).get("status").equals(PAUSED) ) {
                    return true;
                }
            }
        }
        return false;
    }

//**************************************************************

    public int getTotalDownloads() {
        // Counts DOWNLOADING and PAUSED entries, because a paused download keeps its slot. For
        // example, 2 downloading, 1 paused and 3 queued gives 3.
        int cont = 0;
        if(listDownload.size()>0) {
            for(int i=0; i<listDownload.size(); i++) {
                if( listDownload.get(i).get("status").equals(DOWNLOADING)
                        || listDownload.get(i).get("status").equals(PAUSED) ) {
                    cont++;
                }
            }
        }
        return cont;
    }

//****************************************************************

    public void addDownloadsfromQueue() {
        // Walks the entries in index order and starts queued ones while the active count is below
        // the limit. The limit is the preferred maximum in simultaneous mode and 1 in any other
        // mode. DownloadOnPool sets DOWNLOADING synchronously through showMessage, so each start
        // raises getTotalDownloads before the next check. For example, with limit 3, two active
        // entries and queued entries at 4 and 6, index 4 starts and the loop breaks at 6.
        if( listDownload.size()>0) {
            for(int i=0; i<listDownload.size(); i++) {
                if(listDownload.get(i).get("status").equals(QUEUE)) {
                    if( preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous")) {
                        if( getTotalDownloads()<Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) ) {
                            DownloadOnPool(i);
                        } else {
                            break;
                        }
                    } else {  // queue
                        if( getTotalDownloads()<1 ) {
                            DownloadOnPool(i);
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

//**************************************************************

    @Override
    @SuppressLint("NewApi")
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the item list from the selected entry's status. Item ids 1 to 7 are the action
        // codes that onContextItemSelected dispatches: 1 pause, 2 cancel, 3 delete, 4 resume, 5
        // open, 6 clean, 7 restart. A status outside these five gets a menu with only the header.
        super.onCreateContextMenu(menu, view, menuInfo);

        indexselected = view.getId();
        menu.setHeaderTitle(listDownload.get(indexselected).get("name").toString());

        if( listDownload.get(indexselected).get("status").equals(DOWNLOADING) ) {
            menu.add(0, 1, 0, Words.get("pause"));
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
        }
        if( listDownload.get(indexselected).get("status").equals(PAUSED) ) {
            menu.add(0, 4, 0, Words.get("resume"));
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
        }
        if( listDownload.get(indexselected).get("status").equals(COMPLETE) ) {
            menu.add(0, 5, 0, Words.get("open"));
            menu.add(0, 6, 0, Words.get("clean"));
        }
        if( listDownload.get(indexselected).get("status").equals(CANCELLED)
                || listDownload.get(indexselected).get("status").equals(ERROR)) {
            menu.add(0, 7, 0, Words.get("restart"));
            menu.add(0, 3, 0, Words.get("delete"));
        }
        if( listDownload.get(indexselected).get("status").equals(QUEUE) ) {
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
        }
    }

//**************************************************************

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each item id runs at most one action because the ids are distinct. Returning true marks
        // every selection as handled.
        if( indexselected>=0 && item.getItemId()==1) pause(indexselected);
        if( indexselected>=0 && item.getItemId()==2) cancel(indexselected);
        if( indexselected>=0 && item.getItemId()==3) delete(indexselected);
        if( indexselected>=0 && item.getItemId()==4)resume(indexselected);
        if( indexselected>=0 && item.getItemId()==5)open(indexselected);
        if( indexselected>=0 && item.getItemId()==6) clean(indexselected);
        if( indexselected>=0 && item.getItemId()==7)restart(indexselected);
        return true;
    }

//**************************************************************

    public void pause(int index) {
        // Changing the status is enough to stop the transfer. The worker's loop sees a
        // non-DOWNLOADING status after its next read and exits, keeping the written bytes and the
        // stored "downloaded" offset. Its onPostExecute then shows the paused state.
        listDownload.get(index).put("status", PAUSED);
    }

//**************************************************************

    public void cancel(int index) {
        // The partly written file is kept, and the row shows the stored total size. The running
        // task stops at its next read. The queue is advanced here right away, since CANCELLED no
        // longer counts toward the limit.
        listDownload.get(index).put("status", CANCELLED);
        ProgressBarText prtDownload  = ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload);
        prtDownload.setText(Words.get("cancelled"));
        TextView txtInfo   = ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo);
        txtInfo.setText(Utils.convertBytes((int)listDownload.get(index).get("length")));

        // onPostExecute for the stopped task calls addDownloadsfromQueue again. The second call
        // starts nothing more unless a slot is still free.
        addDownloadsfromQueue();
    }

//**************************************************************

    public void delete(int index) {
        // Marks the entry CANCELLED before deleting, so a running task stops writing at its next
        // read. The result of file.delete is ignored. The row is emptied, but the entry keeps its
        // index.
        listDownload.get(index).put("status", CANCELLED);

        File file = new File(listDownload.get(index).get("destination").toString());
        file.delete();

        ProgressBarText prtDownload  = ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload);
        prtDownload.setText(Words.get("cancelled"));

        LinearLayout row = (LinearLayout) listDownload.get(index).get("view");
        row.removeAllViews();

        addDownloadsfromQueue();
    }

//**************************************************************

    public void resume(int index) {

        // A PAUSED entry always passes DownloadOnPool's check because it already holds a slot. The
        // new task reads the stored "downloaded" offset and requests the rest with a Range header.
        DownloadOnPool(index);
    }


//**************************************************************


    public void open(int index) {
       try {
           Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
           String url = Uri.fromFile(new File(listDownload.get(index).get("destination").toString())).toString();
           String extension = MimeTypeMap.getFileExtensionFromUrl(url);
           File file = new File(listDownload.get(index).get("destination").toString());
           
           MimeTypeMap mime = MimeTypeMap.getSingleton();
           String type = mime.getMimeTypeFromExtension(extension.toLowerCase());
           if (type == null)
               type = "*/*";
           
           Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(getApplicationContext(), "com.calvelix.provider", file)
                                    : Uri.fromFile(file);
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
           {
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           }
           intent.setDataAndType(contentUri, type);
           startActivity(intent);
       } catch (Exception e) {
       }
    }

//**************************************************************

    public void clean(int index) {
        // Only the row is emptied. The entry, its status and the file on disk stay as they are.
        LinearLayout row = (LinearLayout)listDownload.get(index).get("view");
        row.removeAllViews();
    }

//**************************************************************

    public void restart(int index) {
        // Resetting "downloaded" to 0 makes the next task take the fresh-start path, which records
        // a new length and Last-Modified. The entry is CANCELLED or ERROR here, so DownloadOnPool
        // applies the normal limit and may queue it.
        listDownload.get(index).put("downloaded", 0);
        File file = new File(listDownload.get(index).get("destination").toString());
        file.delete();

        DownloadOnPool(index);
    }

//**************************************************************

     @Override
     public void onNewIntent(Intent intent) {
     // setIntent must come before download(), which reads getIntent(). Without it, the launch
     // intent's URL would be handled again instead of the new one.
     setIntent(intent);
      download();
      super.onNewIntent(intent);
    }
//**************************************************************

//     CLOSE APP IN BACK BUTTON
    @Override
    public void onBackPressed() {
         // super is not called, so Back never finishes the activity directly and always goes
         // through the exit dialog logic.
         ExitDialoge();
    }
    //CLOSE DIALOGE
    private void ExitDialoge() {

        // Follows the same exit flow as the exit button. Here the negative button moves the task
        // to the background instead of opening a page, and the messages are fixed English text
        // rather than Words lookups.
        if(confirmExit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            builder.setTitle("Thank You");

            if(isDownloading()) {
                builder.setMessage("All downloads will be cancelled. do you want close app?");
            }
            else
            {builder.setMessage("Do you want close app");}
            builder.setPositiveButton(Words.get("yes"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                            else {
                                cancelNotifications();
                                finish();
                            }
                        }
                    });
            builder.setNegativeButton("Minimize", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    moveTaskToBack(true);
                  Toast.makeText(getApplicationContext(), "Minimize...", Toast.LENGTH_SHORT).show();
                }});
            builder.show();
        }
        else
        {
            cancelNotifications();
            finish();

        }
    }

    @Override
    protected void onResume() {

        // Compares every cached option with the stored preferences and does work only when one
        // differs. bufferSize and confirmExit are refreshed on any change. Turning notifications
        // off also clears the ones showing.
        if( maxDownloads !=Integer.parseInt(preference.getString("opt_maximumdownloads", "10"))
            || bufferSize !=Integer.parseInt(preference.getString("opt_buffersize", "1024"))
            || notifications != preference.getBoolean("opt_notifications", true)
            || confirmExit != preference.getBoolean("opt_confirmexit", true)
            || !preference.getString("opt_downloadmode", "simultaneous").equals(downloadMode) ) {

            bufferSize    = Integer.parseInt(preference.getString("opt_buffersize", "1024"));
            confirmExit   = preference.getBoolean("opt_confirmexit", true);

            if(  notifications != preference.getBoolean("opt_notifications", true) ) {
                if(!preference.getBoolean("opt_notifications", true)) cancelNotifications();
                notifications = preference.getBoolean("opt_notifications", true);
            }

            // A changed limit or mode advances the queue so a raised limit takes effect at once.
            // For example, raising the limit from 2 to 5 with 2 active and 4 queued starts 3 more.
            // Lowering it leaves running tasks alone.
            if( maxDownloads !=Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) ||
                !preference.getString("opt_downloadmode", "simultaneous").equals(downloadMode)) {
                downloadMode   = preference.getString("opt_downloadmode", "simultaneous");
                maxDownloads   = Integer.parseInt(preference.getString("opt_maximumdownloads", "10"));

                addDownloadsfromQueue();
            }

        }
        super.onResume();
    }

//**************************************************************

    public void DownloadOnPool(int index) {

        // The start condition is: simultaneous mode with the active count below the maximum, or
        // queue mode with nothing active, or a PAUSED entry, which already holds a slot. Any other
        // mode string never meets the first two tests, so new entries are queued. showMessage runs
        // before the task starts because the task's read loop continues only while the status is
        // DOWNLOADING.
        if (SDK_VERSION < Build.VERSION_CODES.DONUT) {
            // Below DONUT the preferences are ignored and only one download may be active at a
            // time.
            if (getTotalDownloads() < 1 || listDownload.get(index).get("status").equals(PAUSED)) {
                showMessage(index, MESSAGE_DOWNLOADING);
                new DownloadFile().execute(index);
            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        } else if (SDK_VERSION < Build.VERSION_CODES.HONEYCOMB) {
            if (( preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous")
                        && getTotalDownloads()<Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) )
                    || (preference.getString("opt_downloadmode", "simultaneous").equals("queue")
                        && getTotalDownloads()<1) || listDownload.get(index).get("status").equals(PAUSED) ) {
                showMessage(index, MESSAGE_DOWNLOADING);
                new DownloadFile().execute(index);
            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        } else {
            if (( preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous")
                        && getTotalDownloads()<Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) )
                    || (preference.getString("opt_downloadmode", "simultaneous").equals("queue")
                        && getTotalDownloads()<1) || listDownload.get(index).get("status").equals(PAUSED) ) {

                showMessage(index, MESSAGE_DOWNLOADING);
                // From HONEYCOMB on, plain AsyncTask.execute runs tasks one after another. A new
                // ThreadPerTaskExecutor gives each task its own thread, so simultaneous downloads
                // really run in parallel.
                new DownloadFile().executeOnExecutor(new ThreadPerTaskExecutor(), index);
            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        }
    }

//**************************************************************

    class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    }
//**************************************************************

    public void showMessage(int index, int message) {
        // Sets the status and resets the row's texts. An entry about to start shows "preparing"
        // with the pause button enabled. A queued entry shows the waiting text with the button
        // disabled until it starts.
        if(message == MESSAGE_DOWNLOADING) {
            listDownload.get(index).put("status", DOWNLOADING);

            TextView txtInfo = ((View)listDownload.get(index).get("view")).findViewById(R.id.txtInfo);
            txtInfo.setText(Words.get("preparing") + "...");

            ProgressBarText prtDownload = ((View)listDownload.get(index).get("view")).findViewById(R.id.pbtDownload);
            prtDownload.setText("");

            ImageButton btnPause = ((View)listDownload.get(index).get("view")).findViewById(R.id.btnPause);
            btnPause.setImageResource(R.drawable.pause);
            btnPause.setEnabled(true);
        } else {
            listDownload.get(index).put("status", QUEUE);

            TextView txtInfo = ((View)listDownload.get(index).get("view")).findViewById(R.id.txtInfo);
            txtInfo.setText(Words.get("waitinginqueue"));

            ProgressBarText prtDownload = ((View)listDownload.get(index).get("view")).findViewById(R.id.pbtDownload);
            prtDownload.setText("");

            ImageButton btnPause = ((View)listDownload.get(index).get("view")).findViewById(R.id.btnPause);
            btnPause.setImageResource(R.drawable.pause);
            btnPause.setEnabled(false);
        }
    }


    //**************************************************************
    private class DownloadFile extends AsyncTask<Integer, Integer, Void> {
        private String url;
        /**
         * Last percentage published. It stays 0 when no bytes are read, which onPostExecute then
         * shows for a pause.
         */
        private int progress = 0;
        private int length;
        private int index;
        private long   downloaded;
        private ProgressBarText prtDownload;
        private TextView        txtInfo;
        private ImageButton     btnPause;
       @Override
        protected void onPreExecute() {
       }

        @Override
        protected Void doInBackground(Integer... indexes) {
            try {
                // The buffer uses the bufferSize value current when the task starts; for example,
                // 1024 means at most 1024 bytes per read and write.
                byte[] data = new byte[bufferSize];

                index        = indexes[0];
                prtDownload  = ((View)listDownload.get(index).get("view")).findViewById(R.id.pbtDownload);
                txtInfo      = ((View)listDownload.get(index).get("view")).findViewById(R.id.txtInfo);
                // "downloaded" may hold a Long from the loop or an int 0 from restart. Going
                // through toString and Long.valueOf accepts both.
                downloaded   = Long.valueOf(listDownload.get(index).get("downloaded").toString());
                btnPause     = ((View)listDownload.get(index).get("view")).findViewById(R.id.btnPause);

                // The listener is replaced on every start and captures this task's index. It
                // toggles by current status: pause while downloading, resume when paused, restart
                // after an error or cancel, open when complete. A queued status matches no case
                // and does nothing.
                btnPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch((int)listDownload.get(index).get("status")) {
                            case DOWNLOADING:
                                pause(index);
                                break;
                            case PAUSED:
                                resume(index);
                                break;
                            case ERROR:
                                restart(index);
                                break;
                            case CANCELLED:
                                restart(index);
                                break;
                            case COMPLETE:
                                open(index);
                                break;
                        }
                    }
                });

                url = listDownload.get(index).get("url").toString();

                int out;

                HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
                // Only the connection timeout is set, at 10000 ms. Reads use the connection's
                // default.
                httpUrlConnection.setConnectTimeout(10000);

                // Only a fresh start (downloaded == 0) records Last-Modified and the length. Later
                // resumes depend on the stored length, and on Last-Modified when the server sent it.
                if(downloaded == 0) {
                    httpUrlConnection.connect();
                    listDownload.get(index).put("modified", httpUrlConnection.getHeaderField("Last-Modified"));
                    // getContentLength returns -1 when the server sends no length. That value is
                    // stored and makes the check below mark the entry as an error.
                    length = httpUrlConnection.getContentLength();
                    listDownload.get(index).put("length", length);
                } else {
                    // Resume from the bytes already saved
                    httpUrlConnection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                    if(listDownload.get(index).get("modified") != null)
                        httpUrlConnection.setRequestProperty("If-Range", listDownload.get(index).get("modified").toString());
                    httpUrlConnection.connect();
                    // A 200 answer ignored the range or the file changed: it carries the whole
                    // file, which is saved again from the start with its own length and date.
                    if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        downloaded = 0;
                        new File(listDownload.get(index).get("destination").toString()).delete();
                        listDownload.get(index).put("modified", httpUrlConnection.getHeaderField("Last-Modified"));
                        listDownload.get(index).put("length", httpUrlConnection.getContentLength());
                    }
                    // A resume takes the total length from the stored value, not from this
                    // response. The progress percentage is then relative to the whole file.
                    length = (int)listDownload.get(index).get("length");
                }

                // A non-2xx response sets ERROR. The read loop then stops at its first check, and
                // for 4xx and 5xx codes getInputStream throws, which the catch block also handles
                // as ERROR.
                if( httpUrlConnection.getResponseCode()/100 != 2 ) {
                    listDownload.get(index).put("status", ERROR);
                }
                // A length below 1 covers both an unknown length (-1) and an empty body. Either
                // one marks the entry as an error.
                if( httpUrlConnection.getContentLength()<1 ) {
                    listDownload.get(index).put("status", ERROR);
                }
               // "rw" mode creates the file if needed. Seeking to the saved offset makes a resumed
               // transfer continue at the right byte, while a fresh or reset start writes from
               // position 0.
               RandomAccessFile saveFile = new RandomAccessFile(listDownload.get(index).get("destination").toString(), "rw");
                saveFile.seek(downloaded);
                InputStream inputStream = httpUrlConnection.getInputStream();
                // The read comes before the status test. When a pause or cancel is seen, that last
                // buffer is neither written nor counted, and a later resume requests it again from
                // the stored offset.
                while(   ( (out = inputStream.read(data)) != -1 )
                        && listDownload.get(index).get("status").equals(DOWNLOADING)
                ) {
                    downloaded += out;
                    // Multiplying before dividing keeps the integer result correct. For example,
                    // 1,500,000 of 2,000,000 bytes gives 75. The value reaches 100 only once
                    // downloaded is at least length.
                    progress = (int)((downloaded * 100) / length);
                    publishProgress(progress);
                   saveFile.write(data, 0, out);
                    // The offset is stored after each write, so a pause or cancel leaves a
                    // "downloaded" value that matches the bytes on disk.
                    listDownload.get(index).put("downloaded", downloaded);
                }
                saveFile.close();
                inputStream.close();
                // The status becomes COMPLETE only when progress has reached exactly 100. A paused
                // or cancelled task keeps the status set by pause or cancel, and a body that ends
                // early is an error.
                if (progress == 100) {
                    listDownload.get(index).put("status", COMPLETE);
                } else if (listDownload.get(index).get("status").equals(DOWNLOADING)) {
                    listDownload.get(index).put("status", ERROR);
                }
            } catch (Exception e) {
                // Any exception, such as a refused connection, a timeout or a write failure, marks
                // the entry as ERROR. Bytes already written and the last stored offset are kept.
                listDownload.get(index).put("status", ERROR);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread for each publishProgress call. It shows the percentage and the
            // total and received sizes.
            prtDownload.setProgress(progress[0]);
            prtDownload.setText(progress[0] + "%");

            txtInfo.setText(Utils.convertBytes(length)
                    + " \t" + progress[0] + "% " + "[" + Utils.convertBytes(downloaded) +"]");
        }
        @Override
        protected void onPostExecute(Void unused) {
            // This runs on the UI thread once the task ends and shows the final status. COMPLETE,
            // CANCELLED and ERROR free a slot, so the queue is advanced.
            if(listDownload.get(index).get("status").equals(COMPLETE)) {
                prtDownload.setText(Words.get("completed"));
                txtInfo.setText(Utils.convertBytes(length)
                        + " \t" + 100 + "% " + "[" + Utils.convertBytes(downloaded) +"]");
                btnPause.setImageResource(R.drawable.openn);
                if(notifications) showNotification(listDownload.get(index).get("name").toString());

                addDownloadsfromQueue();
            }
            // A paused entry does not advance the queue, because getTotalDownloads still counts it
            // as active.
            if(listDownload.get(index).get("status").equals(PAUSED)) {
                prtDownload.setText(Words.get("paused"));
                txtInfo.setText(Utils.convertBytes(length)
                        + " \t" + progress + "% " + "[" + Utils.convertBytes(downloaded) +"]");
                btnPause.setImageResource(R.drawable.playy);
            }
            if(listDownload.get(index).get("status").equals(CANCELLED)) {
                prtDownload.setText(Words.get("cancelled"));
                txtInfo.setText(Utils.convertBytes(length));
                btnPause.setImageResource(R.drawable.playy);

                addDownloadsfromQueue();
            }

            if(listDownload.get(index).get("status").equals(ERROR)) {
                // On error the progress bar text is left as it was, and only the info line shows
                // the failure.
                Log.d(getClass().getSimpleName(), "--------------- ERROR");

                txtInfo.setText(Words.get("cannotdownload"));
                btnPause.setImageResource(R.drawable.playy);

                addDownloadsfromQueue();
            }
        }
    }

//**************************************************************

    public void showNotification(String name) {
        // From Android O, notifications need a channel, so the channel is created before each
        // notify; re-creating an existing channel does not duplicate it. The same id means a later
        // completion replaces the earlier notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("downloads",
                    Words.get("download"), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(NOTIFICATION_ALERTA_ID, new NotificationCompat.Builder(this, "downloads")
                .setSmallIcon(R.drawable.openn)
                .setContentTitle(name)
                .setContentText(Words.get("completed"))
                .build());
    }

    public void cancelNotifications() {
        // Every exception from cancelAll is ignored, so the exit paths continue either way.
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {

        }
    }

    /**
     * Uses a custom dialog stored in the dialog field. An empty field shows an "Empty" error, and
     * a URL failing the same checks as addDownload shows an error while the dialog stays open.
     * Unlike addDownload, the text is not trimmed, so leading or trailing spaces stay in the URL.
     * Only a valid URL starts a download and closes the dialog.
     */
    private void showAddDialog() {


        dialog =new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_dialoge);
        dialog.setCancelable(true);

        final EditText edtUrl = dialog.findViewById(R.id.edt_tittle);
        Button btn_addt = dialog.findViewById(R.id.btn_addt);

        btn_addt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(edtUrl.getText().toString().length()==0)
                {
                    edtUrl.setError("Empty");
                }
                else {

                    String url =  edtUrl.getText().toString();
                    if( Utils.find(url, "://") && Utils.find(url, "\\.") && !Utils.find(url, "youtube")
                            && !Utils.find(url, "youtu\\.be") && !Utils.find(url, "google")) {
                        download(url);
                        dialog.dismiss();
                    }
                     else {
                        edtUrl.setError(Words.get("urlincorrect"));
                    }

                }
            }
        });
        dialog.show();
    }

    private void requestNewInterstitial() {
        // Builds a request with a test device entry and loads it into the interstitial. It is
        // called only from onCreate, so at most one interstitial load happens per activity
        // instance.
        AdRequest adRequest = new AdRequest.Builder()
                                            .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                                            .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*Option Menu*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }
//    ***************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

         // Only the privacy item is handled here, by opening an external page through ACTION_VIEW.
         // Every other item goes to the default handling.
         switch(item.getItemId()) {

            case R.id.privacyp:

                Intent a =new  Intent(Intent.ACTION_VIEW,Uri.parse("https://sites.google.com/site/exampleprivacy/ppage"));
                startActivity(a);

                return true;
            default:
            return super.onOptionsItemSelected(item);
        }
    }
}
