/*
 * Drives Main through Robolectric against a local HTTP server whose paths choose how it answers,
 * then checks rows, menus, icons, saved files, notifications and started intents. serve starts the
 * server before each test, and stop opens the gate and shuts the server after it. The tests share
 * DATA, the gate latch and the recorded Range headers. Views change only when the main looper is
 * idled, so waitFor idles it on every poll.
 */
package com.calvelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What Main does, from its start, against a server on 127.0.0.1. /slow sends half its bytes and
 * the rest once the gate opens; /missing answers 404; /nolength sends no length; /short stops at
 * half; a Range request gets 206 with the rest, unless the path has "norange". A path with "nodate"
 * gets no Last-Modified.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * All 65536 bytes are served for every path. Seeding Random with 1 in serve gives the same
     * bytes on every run.
     */
    static final byte[] DATA = new byte[65536];
    /**
     * At 32768 bytes /slow pauses and /short stops, and a resumed download asks for its Range from
     * here.
     */
    static final int HALF = DATA.length / 2;
    /**
     * Holds each fresh /slow response after its first half until a test counts it down.
     */
    final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Keeps each request's Range header, with null when it is absent. Server threads add to it
     * while the test thread reads it.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    HttpServer server;
    ActivityController<Main> controller;

    @Before
    public void serve() throws Exception {
        new Random(1).nextBytes(DATA);
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // This is checked before norange clears the range, so only "nodate" decides whether
            // Last-Modified is sent.
            if (!path.contains("nodate")) exchange.getResponseHeaders().add("Last-Modified", "Tue, 01 Dec 2026 00:00:00 GMT");
            // The header is already recorded, so norange still counts in ranges but gets 200 and
            // the whole body.
            if (path.contains("norange")) range = null;
            // Keeps only the digits of an open-ended range, so "bytes=32768-" gives 32768.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // A length of 0 makes HttpServer send a chunked body with no Content-Length, which
                // is what /nolength tests. Otherwise the length counts from the offset, for
                // example 65536 − 32768 = 32768 for a resume. /short still declares the full
                // length.
                exchange.sendResponseHeaders(range == null ? 200 : 206, path.startsWith("/nolength") ? 0 : DATA.length - from);
                OutputStream out = exchange.getResponseBody();
                // Only a fresh /slow request pauses. A Range request gets its remainder at once.
                if (path.startsWith("/slow") && range == null) {
                    out.write(DATA, 0, HALF);
                    // The flush lets the client receive the first half and show 50% while the
                    // handler waits.
                    out.flush();
                    try {
                        // After 20 seconds the handler goes on even if the gate was never opened.
                        gate.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // The second write then sends bytes 32768 to 65535.
                    from = HALF;
                }
                // For /short the end is HALF, so a fresh request gets 32768 of the 65536 declared
                // bytes and the body falls short.
                out.write(DATA, from, (path.startsWith("/short") ? HALF : DATA.length) - from);
            }
            exchange.close();
        });
        // With no executor, HttpServer handles requests on one thread. The cached pool stops a
        // handler blocked on the gate from stalling the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stop() {
        // Opening the gate first lets blocked handlers finish before the server stops.
        gate.countDown();
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    Main start(Intent intent) {
        // setup runs Main through create, start and resume. The controller is kept for newIntent
        // and pause/resume.
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        return controller.get();
    }

    Main start() {
        // A plain main intent carries no URL, so Main starts with no shared link.
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Writes the default SharedPreferences that Main reads. commit writes at once, so the value is
     * in place before the next start or resume. A value that is neither Boolean nor String would
     * fail the cast.
     */
    void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        (value instanceof Boolean ? editor.putBoolean(key, (Boolean) value) : editor.putString(key, (String) value)).commit();
    }

    void idle() {
        // Runs every task waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, about ten seconds in all. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Waits until each of the rows shows the text on its bar or in its info line. */
    void waitFor(Main main, String text, int... rows) throws InterruptedException {
        waitFor(() -> {
            // A row passes when its bar text or its info line equals the text, and every listed
            // row must pass.
            for (int i : rows) if (!text.equals(bar(row(main, i))) && !text.equals(info(row(main, i)))) return false;
            return true;
        });
    }

    /** Types the url into the Add dialog and taps its button. */
    void add(Main main, String url) {
        main.findViewById(R.id.btnAdd).performClick();
        // This is the Add dialog that the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_tittle)).setText(url);
        dialog.findViewById(R.id.btn_addt).performClick();
    }

    View row(Main main, int index) {
        // The index is the order in which rows were added. A deleted or cleaned row stays as an
        // empty layout, so later indices do not shift.
        return ((LinearLayout) main.findViewById(R.id.linearDownload)).getChildAt(index);
    }

    String bar(View row) {
        return ((ProgressBarText) row.findViewById(R.id.pbtDownload)).getText();
    }

    String info(View row) {
        return ((TextView) row.findViewById(R.id.txtInfo)).getText().toString();
    }

    int icon(View row) {
        // Gives the drawable resource the pause button's icon was made from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageButton) row.findViewById(R.id.btnPause)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row and picks the item of its context menu; returns the items offered. */
    List<String> menu(View row, String item) {
        // Tapping a row opens its list dialog of actions.
        row.performClick();
        idle();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        // Titles are read in adapter order, so tests compare the exact items and their order.
        for (int i = 0; i < items.getCount(); i++) titles.add(items.getItem(i).toString());
        // With a null item the dialog's entries are only read, and nothing is picked.
        if (item != null) shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(titles.indexOf(item));
        idle();
        return titles;
    }

    byte[] saved(String name) throws Exception {
        // Throws if the file is not in the download folder.
        return Files.readAllBytes(new File(ListDownload.folder(), name).toPath());
    }

    @Test
    public void startShowsButtonsAdAndList() {
        // At start the five buttons and the ad area are shown, and the row list is empty.
        Main main = start();
        for (int id : new int[]{R.id.btnAdd, R.id.btnFolder, R.id.btnClean, R.id.btnConfig, R.id.btnExit}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(main.findViewById(R.id.adView).isShown());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.linearDownload)).getChildCount());
    }

    @Test
    public void addDialogRefusesEmptyAndBadUrlsAndDownloadsAGoodOne() throws Exception {
        Main main = start();
        // An empty field gets the error "Empty", and the dialog stays open.
        add(main, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edt_tittle);
        assertEquals("Empty", field.getError().toString());
        // The cases are a URL without a scheme, a host without a dot, and three hosts Main
        // refuses. Each must set the incorrect-URL error.
        for (String bad : new String[]{"no-scheme.example/a.bin", "http://nodot/a", "http://youtube.com/a.mp4",
                "http://youtu.be/a", "http://google.com/a.bin"}) {
            field.setText(bad);
            dialog.findViewById(R.id.btn_addt).performClick();
            assertEquals(bad, Words.get("urlincorrect"), field.getError().toString());
        }
        // No refused URL closes the dialog.
        assertTrue(dialog.isShowing());
        field.setText(url("/file.bin"));
        dialog.findViewById(R.id.btn_addt).performClick();
        // A good URL closes the dialog and adds a row named after the last path segment.
        assertFalse(dialog.isShowing());
        assertEquals("file.bin", ((TextView) row(main, 0).findViewById(R.id.txtName)).getText().toString());
        waitFor(main, Words.get("completed"), 0);
    }

    @Test
    public void addDownloadToastsOnABadUrlAndAsksAgain() throws Exception {
        Main main = start();
        // addDownload opens a plain AlertDialog whose view is the EditText.
        main.addDownload();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("http://youtube.com/a.mp4");
        click(AlertDialog.BUTTON_POSITIVE);
        // A refused URL gives a toast, and a new dialog opens in place of the old one.
        assertEquals(Words.get("urlincorrect"), ShadowToast.getTextOfLatestToast());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        ((EditText) shadowOf(again).getView()).setText(" " + url("/file.bin") + " ");
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(main, Words.get("completed"), 0);
    }

    @Test
    public void sharedLinksAreDownloadedAtStartAndLater() throws Exception {
        // A link shared in the start intent becomes the first row.
        Main main = start(new Intent(Intent.ACTION_VIEW, Uri.parse(url("/first.bin"))));
        for (String ignored : new String[]{"https://www.youtube.com/watch?v=a", "https://youtu.be/a", "https://www.google.com/a.bin"}) {
            // Links with refused hosts add no row: after them and the second link there are
            // exactly two rows.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ignored)));
        }
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url("/second.bin"))));
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.linearDownload)).getChildCount());
        waitFor(main, Words.get("completed"), 0, 1);
        assertArrayEquals(DATA, saved("first.bin"));
        assertArrayEquals(DATA, saved("second.bin"));
    }

    @Test
    public void completedDownloadIsSavedWholeWithTheOpenIcon() throws Exception {
        Main main = start();
        add(main, url("/whole.bin"));
        waitFor(main, Words.get("completed"), 0);
        // 65536 / 1024 = 64, so both the size and the total read "64.00 KB" at 100%.
        assertEquals("64.00 KB \t100% [64.00 KB]", info(row(main, 0)));
        assertEquals(R.drawable.openn, icon(row(main, 0)));
        assertArrayEquals(DATA, saved("whole.bin"));
    }

    @Test
    public void serverErrorsMissingLengthsAndCutBodiesCannotDownloadAndTheQueueGoesOn() throws Exception {
        // Queue mode runs one download at a time in order. The last row completes only if each
        // failure lets the queue go on.
        setting("opt_downloadmode", "queue");
        Main main = start();
        add(main, url("/missing.bin"));
        add(main, url("/nolength.bin"));
        add(main, url("/short.bin"));
        add(main, url("/after.bin"));
        // The 404, the missing length and the short body each end as "cannot download".
        waitFor(main, Words.get("cannotdownload"), 0, 1, 2);
        waitFor(main, Words.get("completed"), 3);
        // A failed row shows the play icon and offers only Restart and Delete.
        assertEquals(R.drawable.playy, icon(row(main, 1)));
        assertEquals(List.of(Words.get("restart"), Words.get("delete")), menu(row(main, 1), null));
    }

    @Test
    public void simultaneousModeHoldsTheLimitAndStartsWaitingRows() throws Exception {
        // A limit of 2 lets the first two rows run while the third waits.
        setting("opt_maximumdownloads", "2");
        Main main = start();
        for (int i = 0; i < 3; i++) add(main, url("/slow" + i + ".bin"));
        // Both running rows stop at 32768 of 65536 bytes while the gate is shut.
        waitFor(main, "50%", 0, 1);
        assertEquals(Words.get("waitinginqueue"), info(row(main, 2)));
        assertFalse(row(main, 2).findViewById(R.id.btnPause).isEnabled());
        assertEquals(List.of(Words.get("cancel"), Words.get("delete")), menu(row(main, 2), null));
        // Opening the gate ends the first two, which frees a slot for the third row. Its own /slow
        // request then passes the open gate at once.
        gate.countDown();
        waitFor(main, Words.get("completed"), 2);
        assertArrayEquals(DATA, saved("slow2.bin"));
    }

    @Test
    public void pauseAndResumeFromTheMenuAndTheButtonGoOnWithRangeOrFromTheStart() throws Exception {
        Main main = start();
        add(main, url("/slow0.bin"));
        add(main, url("/slow1-nodate.bin"));
        add(main, url("/slow2-norange.bin"));
        waitFor(main, "50%", 0, 1, 2);
        assertEquals(List.of(Words.get("pause"), Words.get("cancel"), Words.get("delete")), menu(row(main, 0), Words.get("pause")));
        row(main, 1).findViewById(R.id.btnPause).performClick();
        row(main, 2).findViewById(R.id.btnPause).performClick();
        // The gate opens only after all three pauses, so every row must still end as Paused, not
        // Completed.
        gate.countDown();
        waitFor(main, Words.get("paused"), 0, 1, 2);
        assertEquals(R.drawable.playy, icon(row(main, 0)));
        // Rows 0 and 2 resume through the button and row 1 through the menu.
        row(main, 0).findViewById(R.id.btnPause).performClick();
        row(main, 2).findViewById(R.id.btnPause).performClick();
        assertEquals(List.of(Words.get("resume"), Words.get("cancel"), Words.get("delete")), menu(row(main, 1), Words.get("resume")));
        waitFor(main, Words.get("completed"), 0, 1, 2);
        // The fresh requests carry no Range, so exactly three headers of "bytes=32768-" mean each
        // resume asked for the rest. The norange server answers with the whole body from the
        // start.
        assertEquals(3, Collections.frequency(ranges, "bytes=" + HALF + "-"));
        // Each file must match DATA byte for byte, whichever way it was resumed.
        for (String name : new String[]{"slow0.bin", "slow1-nodate.bin", "slow2-norange.bin"}) assertArrayEquals(name, DATA, saved(name));
    }

    @Test
    public void cancelRestartDeleteAndClean() throws Exception {
        // A limit of 1 keeps one.bin waiting behind slow.bin.
        setting("opt_maximumdownloads", "1");
        Main main = start();
        add(main, url("/slow.bin"));
        add(main, url("/one.bin"));
        waitFor(main, "50%", 0);
        // Cancelling a waiting row shows Cancelled on its bar.
        menu(row(main, 1), Words.get("cancel"));
        assertEquals(Words.get("cancelled"), bar(row(main, 1)));
        // Restart puts the row back in the queue because slow.bin still holds the only slot.
        assertEquals(List.of(Words.get("restart"), Words.get("delete")), menu(row(main, 1), Words.get("restart")));
        assertEquals(Words.get("waitinginqueue"), info(row(main, 1)));
        // Cancelling the running row frees the slot, so one.bin can run.
        menu(row(main, 0), Words.get("cancel"));
        assertEquals(Words.get("cancelled"), bar(row(main, 0)));
        waitFor(main, Words.get("completed"), 1);
        assertArrayEquals(DATA, saved("one.bin"));

        // A cancelled partial file stays on disk until Delete.
        assertTrue(new File(ListDownload.folder(), "slow.bin").exists());
        menu(row(main, 0), Words.get("delete"));
        // Delete empties the row's layout and removes its file, while the row keeps its place.
        assertEquals(0, ((LinearLayout) row(main, 0)).getChildCount());
        assertFalse(new File(ListDownload.folder(), "slow.bin").exists());
        // A completed row offers Open and Clean. Clean empties the row but keeps the file.
        assertEquals(List.of(Words.get("open"), Words.get("clean")), menu(row(main, 1), Words.get("clean")));
        assertEquals(0, ((LinearLayout) row(main, 1)).getChildCount());
        assertTrue(new File(ListDownload.folder(), "one.bin").exists());
    }

    @Test
    public void openViewsTheFileThroughTheFileProvider() throws Exception {
        Main main = start();
        add(main, url("/notes.txt"));
        waitFor(main, Words.get("completed"), 0);
        menu(row(main, 0), Words.get("open"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI has the provider authority and a "download" segment before the file name. The
        // type follows the .txt extension, and read permission is granted.
        assertEquals("content://com.calvelix.provider/download/notes.txt", view.getData().toString());
        assertEquals("text/plain", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The button of a completed row opens the same file again.
        row(main, 0).findViewById(R.id.btnPause).performClick();
        assertEquals(view.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void cleanDialogEmptiesTheTickedKindsOfRows() throws Exception {
        Main main = start();
        add(main, url("/done.bin"));
        add(main, url("/missing.bin"));
        waitFor(main, Words.get("completed"), 0);
        waitFor(main, Words.get("cannotdownload"), 1);
        main.findViewById(R.id.btnClean).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.ckbErroneousDownloas)).setChecked(true);
        click(AlertDialog.BUTTON_POSITIVE);
        // Only the failed row is emptied; the completed row keeps its views.
        assertEquals(0, ((LinearLayout) row(main, 1)).getChildCount());
        assertNotEquals(0, ((LinearLayout) row(main, 0)).getChildCount());
    }

    @Test
    public void folderListsTheDownloadedFiles() throws Exception {
        Main main = start();
        add(main, url("/one.bin"));
        add(main, url("/two.bin"));
        waitFor(main, Words.get("completed"), 0, 1);
        // The Folder button starts Folder, which is built here from the started intent.
        main.findViewById(R.id.btnFolder).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(Folder.class, intent).setup().get().getListView();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i));
        assertTrue(names.containsAll(List.of("one.bin", "two.bin")));
        // The list holds exactly the two downloaded files.
        assertEquals(2, names.size());
    }

    @Test
    public void optionsChangesReachMainWhenItComesBack() throws Exception {
        setting("opt_downloadmode", "queue");
        Main main = start();
        add(main, url("/slow0.bin"));
        add(main, url("/slow1.bin"));
        waitFor(main, "50%", 0);
        assertEquals(Words.get("waitinginqueue"), info(row(main, 1)));
        main.findViewById(R.id.btnConfig).performClick();
        Options options = Robolectric.buildActivity(Options.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The options screen has five preferences.
        assertEquals(5, options.getPreferenceScreen().getPreferenceCount());
        ((android.preference.ListPreference) options.findPreference("opt_downloadmode")).setValue("simultaneous");
        // Main rereads the settings on resume, so the second row starts while the first is still
        // held at half.
        controller.pause().resume();
        waitFor(main, "50%", 1);
    }

    @Test
    public void completedDownloadsNotifyWhileTheSettingIsOn() throws Exception {
        // With exit confirmation off, the Exit button acts without a dialog.
        setting("opt_confirmexit", false);
        Main main = start();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        add(main, url("/first.bin"));
        // A completed download posts a notification under this id, titled with the file name.
        waitFor(() -> shadowOf(notifications).getNotification(Main.NOTIFICATION_ALERTA_ID) != null);
        assertEquals("first.bin", shadowOf(shadowOf(notifications).getNotification(Main.NOTIFICATION_ALERTA_ID)).getContentTitle());
        setting("opt_notifications", false);
        controller.pause().resume();
        // Turning the setting off and resuming removes the notification already shown.
        assertEquals(0, shadowOf(notifications).size());
        add(main, url("/second.bin"));
        waitFor(main, Words.get("completed"), 1);
        assertEquals(0, shadowOf(notifications).size());
        setting("opt_notifications", true);
        controller.pause().resume();
        add(main, url("/third.bin"));
        // With the setting back on, the third download gives exactly one notification.
        waitFor(() -> shadowOf(notifications).size() == 1);
        main.findViewById(R.id.btnExit).performClick();
        // Exit removes any notifications.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void exitAsksFirstAndShowsTheExitScreen() throws Exception {
        Main main = start();
        add(main, url("/slow.bin"));
        waitFor(main, "50%", 0);
        main.findViewById(R.id.btnExit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message joins two Words texts: "All downloads will be cancelled", then ". ", then
        // the close question.
        assertEquals("All downloads will be cancelled. Do you want to close the app?", shadowOf(dialog).getMessage().toString());
        click(AlertDialog.BUTTON_NEGATIVE);
        // The negative button of this first dialog starts a view intent for a fixed web address.
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"), shadowOf(main).getNextStartedActivity().getData());
        main.onBackPressed();
        // After a back press the negative button shows "Minimize..." and keeps Main open.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Minimize...", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The positive button starts Exit and finishes Main.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(Exit.class.getName(), exit.getComponent().getClassName());
        assertTrue(main.isFinishing());
        Exit screen = Robolectric.buildActivity(Exit.class, exit).setup().get();
        // Advancing the clock three seconds passes Exit's two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());

        // With confirmation off, a back press finishes Main at once.
        setting("opt_confirmexit", false);
        Main other = start();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void privacyMenuItemOpensThePrivacyPage() {
        Main main = start();
        // The menu item starts a view intent for a fixed web address.
        shadowOf(main).clickMenuItem(R.id.privacyp);
        assertEquals(Uri.parse("https://sites.google.com/site/exampleprivacy/ppage"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void manualDownloadsAddSevenRowsAndBackgroundsReset() throws Exception {
        // The sample hosts are reached through this server as a proxy, so nothing leaves the machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the one the system picked for the test server.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Main main = start();
            // download_manual adds seven rows at once, the first named lcco_m.pdf.
            main.download_manual();
            LinearLayout list = main.findViewById(R.id.linearDownload);
            assertEquals(7, list.getChildCount());
            assertEquals("lcco_m.pdf", ((TextView) row(main, 0).findViewById(R.id.txtName)).getText().toString());
            waitFor(main, Words.get("completed"), 0, 1, 2, 3, 4, 5, 6);
            // After a tap on a row, cleanBackgroundList gives every row an opaque black
            // ColorDrawable background.
            row(main, 0).performClick();
            main.cleanBackgroundList();
            for (int i = 0; i < 7; i++) assertEquals(0xFF000000, ((ColorDrawable) row(main, i).getBackground()).getColor());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
