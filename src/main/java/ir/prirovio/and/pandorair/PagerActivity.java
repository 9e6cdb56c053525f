/*
 * Hosts a seven-page web app: each pager page, plus two sliding panels for a basket view and a
 * search view, shows bundled HTML whose script talks back through a bridge named "app". Page
 * script sends "command#np#param" strings, which manageWBcommands handles on the main thread. The
 * handlers update flags and the file-backed basket record, queue script snippets per target page
 * in the cmdNAr queues, or request a page by writing lastPGN through setPGN. A 100 ms polling loop
 * started in onStart then moves the pager or toggles a panel whenever lastPGN differs from cuPGN,
 * hands a pending outside link to the system, and drains queue 4 into the basket view once that
 * page has reported itself loaded. The static pager, lastPGN and thisActivity let static helpers
 * steer this activity, so they only work after onCreate has run.
 */
package ir.prirovio.and.pandorair;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.zxing.Result;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Timer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Listens to its own pager, to the bottom radio buttons and to ZXing scan results, so page
 * changes, tab taps and scans all come back to this activity.
 */
public class PagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,RadioGroup.OnCheckedChangeListener,ZXingScannerView.ResultHandler {
    /**
     * Returned by MyPagerAdapter.getCount; onPageSelected and onCheckedChanged each map exactly
     * these seven positions to the seven radio buttons.
     */
    private static final int NUMBER_OF_PAGES = 7;
    /**
     * Static so the static go2, slid2Barcod and slid2Search can reach it; it is null until
     * onCreate runs.
     */
    private static CustomViewPager pager;
    private RadioGroup radioGroup;
    private ZXingScannerView mScannerView;
    /**
     * The last page parameter that changePage, openOther, openStore or loadShoe acted on, e.g.
     * "gallery-5".
     */
    public static String cuPrm = "";
    /**
     * Requested page, written by setPGN; the polling loop acts whenever it differs from cuPGN.
     * Values 0 to 6 are pager positions; -1 and -2 toggle the basket panel; -3, -4 and -10 toggle
     * the search panel.
     */
    public static int lastPGN = 0;
    /**
     * Page or panel state the polling loop last acted on; onPageSelected and goBack set it
     * together with lastPGN so that a change they made themselves does not fire again.
     */
    public static int cuPGN = 0;
    /**
     * An outside URI waiting to be opened; the polling loop sends it as ACTION_VIEW and clears it,
     * so each value is tried once.
     */
    public String lastSchem = "";
    /**
     * Created anew in each onStart and emptied in onStop, so only one polling loop runs while the
     * activity is visible.
     */
    private Handler h;




    /**
     * Replaces the whole content view with a scanner view, so the pager layout is no longer on
     * screen while scanning; onResume and onPause restart and stop its camera as long as
     * mScannerView is set.
     */
    public void QrScanner(View view) {

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();

    }

    @Override
    public void handleResult(Result rawResult) {
        // The camera stops after the first result, and the scanned text is only shown in a toast,
        // not passed to any page.
        mScannerView.stopCamera();

        Toast.makeText(this, "scan:: " + rawResult.getText(), Toast.LENGTH_LONG).show();

    }

    /**
     * Queue 4 collects script for the basket panel's view; the polling loop in onStart drains it
     * into NWB4 once basketLoaded is true. All nine queues below follow the same rules: 100 slots
     * and an index marking the next slot to write.
     */
    public String[] cmd4Ar = new String[100];public int lastCmd4Indx = 0;
    /**
     * Null or empty strings are ignored, and a string still pending in the queue is not added
     * twice; a drained slot holds "", so the same command can be queued again after a drain.
     */
    public void addCmd4(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd4Ar).contains(ss) == false) {
                cmd4Ar[lastCmd4Indx] = ss;
                lastCmd4Indx++;
            }

            // After the 100th pending add the index returns to 0, so the next add overwrites slot
            // 0 rather than indexing past the array.
            if (lastCmd4Indx>= 100) {lastCmd4Indx = 0;}
        }
    } //addCmd4
    /**
     * Joins every pending slot from 0 to the index in order and empties it. For example, after
     * addCmd4("a();") and addCmd4("b();") the index is 2 and the result is "javascript:a();b();",
     * ready for WebView.loadUrl.
     */
    public String getCmd4(){
        String ret = "";
        // The bound is inclusive, but the slot at the index has not been written since the last
        // drain, so it only adds "" or null, which the check skips.
        for (int i = 0; i <= lastCmd4Indx; i++) {
            if (isnullVal(cmd4Ar[i]) == false) {
                ret += cmd4Ar[i];
                cmd4Ar[i] = "";
            }
        }
        // With nothing pending the result stays "" and the index is left as is, so callers can
        // test for an empty string before loading anything.
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd4Indx = 0;
        }
        return ret;
    } //getCmd4
    /**
     * True for null and for ""; used to treat a missing value and an empty one alike everywhere in
     * this class.
     */
    public boolean isnullVal(String ss){
        boolean ret = true;
        if (ss != null) {if (ss.isEmpty() == false) {ret = false;}}
        return  ret;
    } //isnullVal
    /**
     * Same test for the static methods checkScanRes and checkSearchRes, which have no instance to
     * call isnullVal on.
     */
    public static boolean isnullValstatic(String ss){
        boolean ret = true;
        if (ss != null) {if (ss.isEmpty() == false) {ret = false;}}
        return  ret;
    } //isnullValstatic

    /**
     * Queue 7; same add and drain rules as queue 4.
     */
    public String[] cmd7Ar = new String[100];public int lastCmd7Indx = 0;
    public void addCmd7(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd7Ar).contains(ss) == false) {
                cmd7Ar[lastCmd7Indx] = ss;
                lastCmd7Indx++;
            }
            if (lastCmd7Indx >= 100) {lastCmd7Indx = 0;}
        }
    } //addCmd7
    public String getCmd7(){
        String ret = "";
        for (int i = 0; i <= lastCmd7Indx; i++) {
            if (isnullVal(cmd7Ar[i]) == false) {
                ret += cmd7Ar[i];
                cmd7Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd7Indx = 0;
        }
        return ret;
    } //getCmd7

    /**
     * Queue 8; same add and drain rules as queue 4.
     */
    public String[] cmd8Ar = new String[100];public int lastCmd8Indx = 0;
    public void addCmd8(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd8Ar).contains(ss) == false) {
                cmd8Ar[lastCmd8Indx] = ss;
                lastCmd8Indx++;
            }
            if (lastCmd8Indx >= 100) {lastCmd8Indx = 0;}
        }
    } //addCmd8
    public String getCmd8(){
        String ret = "";
        for (int i = 0; i <= lastCmd8Indx; i++) {
            if (isnullVal(cmd8Ar[i]) == false) {
                ret += cmd8Ar[i];
                cmd8Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd8Indx = 0;
        }
        return ret;
    } //getCmd8

    /**
     * Queue 1; filled by getPADB, setUsn and setIsLogIn.
     */
    public String[] cmd1Ar = new String[100];public int lastCmd1Indx = 0;
    public void addCmd1(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd1Ar).contains(ss) == false) {
                cmd1Ar[lastCmd1Indx] = ss;
                lastCmd1Indx++;
            }
            if (lastCmd1Indx >= 100) {lastCmd1Indx = 0;}
        }
    } //addCmd1
    public String getCmd1(){
        String ret = "";
        for (int i = 0; i <= lastCmd1Indx; i++) {
            if (isnullVal(cmd1Ar[i]) == false) {
                ret += cmd1Ar[i];
                cmd1Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd1Indx = 0;
        }
        return ret;
    } //getCmd1

    /**
     * Queue 2; filled by getPADB, setUsn, setIsLogIn, by changePage for a gallery page already
     * loaded, and with "clean2Load();" when going back from page 1.
     */
    public String[] cmd2Ar = new String[100];public int lastCmd2Indx = 0;
    public void addCmd2(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd2Ar).contains(ss) == false) {
                cmd2Ar[lastCmd2Indx] = ss;
                lastCmd2Indx++;
            }
            if (lastCmd2Indx >= 100) {lastCmd2Indx = 0;}
        }
    } //addCmd2
    public String getCmd2(){
        String ret = "";
        for (int i = 0; i <= lastCmd2Indx; i++) {
            if (isnullVal(cmd2Ar[i]) == false) {
                ret += cmd2Ar[i];
                cmd2Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd2Indx = 0;
        }
        return ret;
    } //getCmd2

    /**
     * Queue 3; filled by getPADB, Add2BOk, ProdUnAv, add2BServErr, setUsn, setIsLogIn, by
     * changePage for a shoe page already loaded, and with "clean2Load();" when going back from
     * page 2.
     */
    public String[] cmd3Ar = new String[100];public int lastCmd3Indx = 0;
    public void addCmd3(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd3Ar).contains(ss) == false) {
                cmd3Ar[lastCmd3Indx] = ss;
                lastCmd3Indx++;
            }
            if (lastCmd3Indx >= 100) {lastCmd3Indx = 0;}
        }
    } //addCmd3
    public String getCmd3(){
        String ret = "";
        for (int i = 0; i <= lastCmd3Indx; i++) {
            if (isnullVal(cmd3Ar[i]) == false) {
                ret += cmd3Ar[i];
                cmd3Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd3Indx = 0;
        }
        return ret;
    } //getCmd3

    /**
     * Queue 0; filled by getPADB, add2Basket, Del2B and the RUNgo and startGetFactor commands.
     */
    public String[] cmd0Ar = new String[100];public int lastCmd0Indx = 0;
    public void addCmd0(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd0Ar).contains(ss) == false) {
                cmd0Ar[lastCmd0Indx] = ss;
                lastCmd0Indx++;
            }
            if (lastCmd0Indx >= 100) {lastCmd0Indx = 0;}
        }
    } //addCmd0
    public String getCmd0(){
        String ret = "";
        for (int i = 0; i <= lastCmd0Indx; i++) {
            if (isnullVal(cmd0Ar[i]) == false) {
                ret += cmd0Ar[i];
                cmd0Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd0Indx = 0;
        }
        return ret;
    } //getCmd0

    /**
     * Queue 5; filled by openOther once that page has loaded, and with "clean2Load();" when going
     * back from page 3.
     */
    public String[] cmd5Ar = new String[100];public int lastCmd5Indx = 0;
    public void addCmd5(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd5Ar).contains(ss) == false) {
                cmd5Ar[lastCmd5Indx] = ss;
                lastCmd5Indx++;
            }
            if (lastCmd5Indx >= 100) {lastCmd5Indx = 0;}
        }
    } //addCmd5
    public String getCmd5(){
        String ret = "";
        for (int i = 0; i <= lastCmd5Indx; i++) {
            if (isnullVal(cmd5Ar[i]) == false) {
                ret += cmd5Ar[i];
                cmd5Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd5Indx = 0;
        }
        return ret;
    } //getCmd5

    /**
     * Queue 6; filled by openStore once that page has loaded, and with "clean2Load();" when going
     * back from page 4.
     */
    public String[] cmd6Ar = new String[100];public int lastCmd6Indx = 0;
    public void addCmd6(String ss){
        if (isnullVal(ss) == false) {
            if (Arrays.asList(cmd6Ar).contains(ss) == false) {
                cmd6Ar[lastCmd6Indx] = ss;
                lastCmd6Indx++;
            }
            if (lastCmd6Indx >= 100) {lastCmd6Indx = 0;}
        }
    } //addCmd6
    public String getCmd6(){
        String ret = "";
        for (int i = 0; i <= lastCmd6Indx; i++) {
            if (isnullVal(cmd6Ar[i]) == false) {
                ret += cmd6Ar[i];
                cmd6Ar[i] = "";
            }
        }
        if (isnullVal(ret) == false) {
            ret = "javascript:" + ret;
            lastCmd6Indx = 0;
        }
        return ret;
    } //getCmd6

    /**
     * Only records the request; nothing moves until the next polling tick, within about 100 ms,
     * compares lastPGN with cuPGN.
     */
    public static final void setPGN(int page){
        lastPGN = page;
    } //setPGN
    /**
     * Set in onCreate; readScanRes and checkSearchRes use it for file access and toasts, so both
     * need onCreate to have run.
     */
    static Activity thisActivity  = null;
    /**
     * Static page-load request set by checkSearchRes, readable without an instance.
     */
    public static String forceRunStatic="";
    public static String forceUrlStatic="";
    public static boolean searchResLoaded = false;
    /**
     * cuPage and prevPage hold the current and previous changePage parameter; change2Bak restores
     * only one step back.
     */
    private String cuPage = "";
    private String prevPage = "";
    private boolean inModule = false;
    private String lastGallery = "";
    private String lastProduct="";
    private int cuWB = 1;
    private boolean inHome=false,inGallery=false,inProduct=false;
    private WebView NWB2,NWB3;public WebView NWB4,NWBSearch;
    public ViewGroup wpanel1,wpanel2;
    private boolean isPanelShown;
    private boolean isPanelShown2 = false;
    public boolean Brz1Load = false;
    public Timer ParallerTM=new Timer();
    public boolean canAct = true;
    public boolean frag1Creat = false,frag2Creat = false,frag3Creat = false;
    public String LastSearchedShoe = "";

    public String cuCMD = "";
    public String cuCMD2 = "";
    public String cuCMD3 = "";
    public String cuCMD1 = "";
    public String cuCMD4 = "";
    public String prevCmd4 = "";
    public String modalName = "basket";
    public String cuCMD0 = "";
    public int prevPGN = 0;

    /**
     * Layout of the PADB file; setCUDB swaps in the lower-case placeholders, and readBaseDB reads
     * back by position, with bcc first and basketad second.
     */
    public String DBTemplate = "BCC:bcc;BasketAd:basketad;";
    /**
     * bcc and basketad are the two values kept in PADB and appended to every page URL as
     * "--bcc--basketad".
     */
    public String bcc = "" ,basketad="",cuCMD01 = "",prevbasketad="",prevPADB = "";
    public String lastFCId = "";
    public boolean otherLoaded = false,otherChildLoaded = false,barcodLoaded = false,searchLoaded = false;
    public boolean homeLoaded = false,basketLoaded = false,galleryLoaded = false,shoeLoaded = false,storeLoaded = false,serverLoaded = false;
    /**
     * forceRun names a first load still owed to a page and forceUrl is its URL; the handlers set
     * them only when that page has not yet reported "viewLoaded".
     */
    public String forceRun = "",forceUrl = "";

    /**
     * Parses "BCC:3;BasketAd:12;\n" into bcc "3" and basketad "12". A missing or empty file gives
     * [""], so both lookups throw and both values fall back to "0"; a file holding only "BCC:3;",
     * as add2BOK writes, gives bcc "3" and basketad "0".
     */
    public void readBaseDB(){
        String cudb = readPADB();
        String[] parts = cudb.split(";");
        try { basketad = (parts[1].split(":"))[1]; }catch (Exception ee){basketad="0";}
        try { bcc = (parts[0].split(":"))[1]; }catch (Exception ee){bcc="0";}
    }
    /**
     * The replacements are case-sensitive, so "BCC" and "BasketAd" survive: with bcc "3" and
     * basketad "12" the file becomes "BCC:3;BasketAd:12;".
     */
    public void setCUDB(){
        String finalDB = DBTemplate; finalDB = finalDB.replace("bcc",bcc);finalDB = finalDB.replace("basketad",basketad);
        setPADB(finalDB);
    }
 


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Each resume sends the current scanRes content to the first page, and restarts the scanner
     * camera when a scanner view has been created.
     */
    @Override
    public void onResume(){
        super.onResume();
        checkScanRes();
        if (mScannerView != null) {mScannerView.setResultHandler(this);mScannerView.startCamera();}
    }

    /**
     * Releases the camera while the activity is not in front; onResume starts it again.
     */
    @Override
    public void onPause(){
        super.onPause();
        if (mScannerView != null) {mScannerView.stopCamera();}
    }

    /**
     * Builds the pager screen and reads the basket record first, because the home URL placed in
     * forceUrl embeds bcc and basketad, e.g. "tm.html?home--3--12".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        thisActivity = this;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

            // Parks the scan button one screen width plus 100 px to the right, off screen;
            // hideScanner does the same.
            Button scbt = findViewById(R.id.scbtn);scbt.setX(width+100);
            View touchView = findViewById(R.id.viewPager);
            // Returning true consumes every touch on the pager, so pages change only through
            // setCurrentItem and never by swiping.
            touchView.setOnTouchListener(new View.OnTouchListener() {@Override public boolean onTouch(View v, MotionEvent event) {return true;}});

            // Must come before forceUrl is built; otherwise both values are still "".
            readBaseDB();
            forceUrl = "file:///android_asset/tm.html?home--"+bcc+"--"+basketad;

            // Both panels start hidden and their flags false, because slideUpDown2 and
            // slideUpDown3 decide the direction of each toggle from these flags.
            isPanelShown = false;wpanel1 = findViewById(R.id.wpanel1);wpanel1.setVisibility(ViewGroup.INVISIBLE);
            isPanelShown2 = false;wpanel2 = findViewById(R.id.wpanel2);wpanel2.setVisibility(ViewGroup.INVISIBLE);
            pager = findViewById(R.id.viewPager);pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
            pager.addOnPageChangeListener(this);pager.setOnTouchListener(new View.OnTouchListener() {@Override public boolean onTouch(View v, MotionEvent event) {return true;}});
            // A limit of 12 is above the seven pages, so every page fragment, and the web view it
            // holds, stays alive when not shown.
            pager.disableScroll(true);pager.setOffscreenPageLimit(12);
            radioGroup = findViewById(R.id.radiogroup);radioGroup.setOnCheckedChangeListener(this);
    }

        /**
         * readScanRes adds "\n" after every line, so dropping the last character removes only the
         * final one; inner line breaks stay and are escaped by jsString.
         */
        public static void checkScanRes(){
            String res = readScanRes();
            if (isnullValstatic(res) == false) {
                // readScanRes ends each line with \n
                FirstFragment.exeJSstatic("javascript:set_Barcode(" + jsString(res.substring(0, res.length() - 1)) + ");");
            }
        }
        // A script string holding s, each character but an ASCII letter or digit as a unicode escape, so that no quote, line break or % in s can change the call
        public static String jsString(String s){
            StringBuilder sb = new StringBuilder("'");
            for (char c : s.toCharArray()) {
                if (c < 128 && Character.isLetterOrDigit(c)) {sb.append(c);} else {sb.append(String.format("\\u%04x", (int) c));}
            }
            return sb.append("'").toString();
        }
        /**
         * Does nothing for a null or empty id; otherwise it clears searchResLoaded, records a shoe
         * URL for the static load request and asks for page 6 on the next polling tick.
         */
        public void checkSearchRes(String sid){
            if (isnullValstatic(sid) == false) {
                searchResLoaded = false; forceRunStatic = "SearchRes"; forceUrlStatic = "file:///android_asset/tm.html?shoe-" + sid;
                Toast.makeText(thisActivity,"forceUrlStatic:: "+forceUrlStatic,Toast.LENGTH_LONG).show();
                slid2Search();
            }
        }

        /**
         * Clears the wait indicator, then starts a loop that reposts itself every 100 ms on the
         * main thread until onStop removes it.
         */
        @Override @TargetApi(Build.VERSION_CODES.JELLY_BEAN)  public void onStart() {
            super.onStart(); hideWait();
            h = new Handler();
            final int delay = 100; //milliseconds
            // Polls for pending schemes, page changes and basket commands
            h.postDelayed(new Runnable() {
                public void run() {
                    // The value is cleared before starting the activity, so a URI that has no
                    // handler is dropped after one try instead of failing on every tick.
                    if (isnullVal(lastSchem) == false) {
                        String dieSchem = lastSchem; lastSchem = "";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dieSchem));
                        try {startActivity(browserIntent);} catch (ActivityNotFoundException e) { e.printStackTrace();}
                    }

                    // Example: openModule sets lastPGN to -1, so the basket panel toggles;
                    // closeModule's -2 toggles it again. -3 and -4 toggle the search panel, and
                    // -10 toggles it and shows page 6. The sign chooses the panel, while the
                    // panel's own flag chooses the direction.
                    if (lastPGN != cuPGN) {
                        prevPGN = cuPGN;cuPGN = lastPGN;
                        if (cuPGN < 0) {
                            if (cuPGN < -2) {
                                if (cuPGN == -10) {slideUpDown3();pager.setCurrentItem(6);} else {slideUpDown3();}
                            } else {slideUpDown2();}
                        } else {pager.setCurrentItem(cuPGN);}
                    }
                    // Basket commands wait in queue 4 until a page has reported "viewLoaded" as
                    // basket, account or contact; before that NWB4 may not exist yet.
                    if (basketLoaded == true) {
                        String dieCmd = getCmd4();
                        if (isnullVal(dieCmd) == false) {exeJS1(dieCmd);}

                    }

                    // Reposting from inside run keeps the loop going; the first post happens just
                    // after the loop is defined.
                    h.postDelayed(this, delay);
                } //run
            }, delay);
        }

    /**
     * Removes every pending callback, which stops the polling loop; onStart creates a new handler
     * and loop.
     */
    @Override public void onStop() {
        super.onStop();
        h.removeCallbacksAndMessages(null);
    }

    /**
     * Returns every line with "\n" added after each, or "" if the file is missing or reading fails
     * at any point, since the result is only assigned after the whole read.
     */
    public static String readScanRes() {
        String ret="";
        try {
            FileInputStream inputS = thisActivity.openFileInput("scanRes");
            InputStreamReader isr = new InputStreamReader(inputS, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);StringBuilder sb = new StringBuilder();String line = reader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = reader.readLine();
            }
            ret = sb.toString() ;reader.close();
        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
        return ret;
    } //readScanRes

    /**
     * Back order: an open basket panel closes first, then an open search panel, then the pager
     * steps back one level.
     */
    public void goBack(){
        // Setting lastPGN and cuPGN to the same value keeps the polling loop from seeing a change
        // and toggling the panel again.
        if (isPanelShown) {slideUpDown2();lastPGN = cuPGN = -2;} else {
            if (isPanelShown2) {slideUpDown3();lastPGN = cuPGN = -4;} else {
                int cup = pager.getCurrentItem();
                    // Step-back map: pages 1, 3, 5 and 6 go to 0, page 2 goes to 1, page 4 goes to
                    // 3; page 0 finishes the activity and ends the process.
                    switch (cup){
                        case 0:finish();System.exit(0);break;
                        // The page being left gets "clean2Load();" queued for its own view, page 1
                        // in queue 2, page 2 in queue 3, page 3 in queue 5 and page 4 in queue 6,
                        // to run when that queue is drained.
                        case 1:setPGN(0);pager.setCurrentItem(0);addCmd2("clean2Load();");break;
                        case 2:setPGN(1);pager.setCurrentItem(1);addCmd3("clean2Load();");break;
                        case 3:setPGN(0);pager.setCurrentItem(0);addCmd5("clean2Load();");break;
                        case 4:setPGN(3);pager.setCurrentItem(3);addCmd6("clean2Load();");break;
                        case 5:setPGN(0);pager.setCurrentItem(0);break;
                        case 6:setPGN(0);pager.setCurrentItem(0);break;
                    }
            }
        }

    } //goBack

    /**
     * Back is always consumed, so the system default of finishing the activity never runs; goBack
     * decides instead.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: goBack();return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    } //onKeyDown

    /**
     * Runs on every opening of the search panel, so the search page is set up and loaded again
     * each time and any earlier state in that view is replaced.
     */
    private void loadHtmls_Search(){
        CookieManager.getInstance().setAcceptCookie(true);CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        NWBSearch = findViewById(R.id.NWBSearch);NWBSearch.getSettings().setJavaScriptEnabled(true);
        // Exposes WebViewJavaScriptInterface to page script as the global "app", the only route by
        // which the page's commands reach manageWBcommands.
        NWBSearch.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");
        NWBSearch.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWBSearch.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            NWBSearch.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        NWBSearch.setWebViewClient(new PagerActivity.MyBrowser());
        NWBSearch.getSettings().setLoadsImagesAutomatically(true);NWBSearch.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // With the app cache off and caching disabled, every load reads the bundled files afresh.
        NWBSearch.getSettings().setAppCacheEnabled(false);NWBSearch.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWBSearch.getSettings().setJavaScriptEnabled(true);
        NWBSearch.getSettings().setDomStorageEnabled(true);NWBSearch.getSettings().setUseWideViewPort(true);NWBSearch.setWebChromeClient(new WebChromeClient());NWBSearch.setScrollbarFadingEnabled(true);
        NWBSearch.clearCache(true);NWBSearch.setVerticalScrollBarEnabled(false);
        // The wait indicator shows until MyBrowser.onPageFinished calls hideWait.
        NWBSearch.loadUrl("file:///android_asset/search.html?search");

        showWait();
    } ///  loadHtmls_search

    /**
     * Builds the basket panel's view; slideUpDown2 calls it only while basketLoaded is false, and
     * it is the only place NWB4 is assigned, so exeJS1 needs it to have run.
     */
    private void loadHtmls(){
        CookieManager.getInstance().setAcceptCookie(true);CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        NWB4 = findViewById(R.id.NWB4);NWB4.getSettings().setJavaScriptEnabled(true);
        NWB4.addJavascriptInterface(new WebViewJavaScriptInterface(this), "app");
        NWB4.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NWB4.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            NWB4.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        NWB4.setWebViewClient(new PagerActivity.MyBrowser());
        NWB4.getSettings().setLoadsImagesAutomatically(true);NWB4.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        NWB4.getSettings().setAppCacheEnabled(false);NWB4.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        NWB4.getSettings().setJavaScriptEnabled(true);
        NWB4.getSettings().setDomStorageEnabled(true);NWB4.getSettings().setUseWideViewPort(true);NWB4.setWebChromeClient(new WebChromeClient());NWB4.setScrollbarFadingEnabled(true);
        NWB4.clearCache(true);NWB4.setVerticalScrollBarEnabled(false);
        // modalName picks the first page shown, e.g. "tm.html?basket--3--12"; openModule sets it
        // before the panel opens.
        NWB4.loadUrl("file:///android_asset/tm.html?" + modalName+ "--"+bcc+"--"+basketad);

    } ///  loadHtmls
    /**
     * Shared by both panel views so that link handling and the end of a load are treated the same
     * in each.
     */
    private class MyBrowser extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the view never navigates on its own: bundled pages are
            // loaded again explicitly in the same view, and any other URL is left for the polling
            // loop to open outside the app.
            if (loadsInApp(url)) {view.loadUrl(url);}return true;
        }
        @Override public void onPageFinished(WebView view, String url)
        {
            // Hides the wait indicator whenever any load in a panel view finishes, including a
            // script loaded by URL.
            super.onPageFinished(view, url);view.clearCache(true);
            hideWait();
        }
    } //MyBrowser
    // Only the app's own pages load in a view with the app bridge; any other link opens outside the app, as openSchem does
    public boolean loadsInApp(String url){
        if (url.startsWith("file:///android_asset/")) {return true;}
        lastSchem = url;return false;
    }
    /**
     * Each panel view gets its own instance; the only bridge method hands its first argument to
     * manageWBcommands.
     */
    public class WebViewJavaScriptInterface{
        private Context context;
        /*Instantiate the interface and set the context */ public WebViewJavaScriptInterface(Context c) {
            this.context = c;
        }
        /* Pass a command from the web page to the activity */
        @JavascriptInterface public void makeToast(String message, boolean lengthLong) {
            manageWBcommands(message);
        }
    }

    /**
     * The progress bar is hidden by moving it off screen rather than by changing its visibility;
     * canAct is set true again.
     */
    public void hideWait() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        ProgressBar bar = findViewById(R.id.pb);bar.setX(width+100);canAct = true;
    } //HideWait
    /**
     * canAct turns false until hideWait, and the bar moves back to the left edge.
     */
    public void showWait() {
        canAct = false;
        ProgressBar bar = findViewById(R.id.pb);bar.setX(0);
    }

    /**
     * Moves the pager directly; onPageSelected then syncs lastPGN and cuPGN so the polling loop
     * stays idle.
     */
    public void slidePage2(View view) {
        pager.setCurrentItem(1);
    }

    public void ttest(){

    }

        /**
         * Toggles the basket panel by its flag like slideUpDown2, but never loads the basket page.
         */
        public void slideUpDown(View view) {
            if (!isPanelShown) {Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);wpanel1.startAnimation(bottomUp);wpanel1.setVisibility(ViewGroup.VISIBLE);isPanelShown = true;} else {Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);wpanel1.startAnimation(bottomDown);wpanel1.setVisibility(ViewGroup.INVISIBLE);isPanelShown = false;}
        }
    /**
     * A "javascript:" URL runs its script in the basket page without navigating away; NWB4 is set
     * only by loadHtmls.
     */
    public void exeJS1(String exec){
        NWB4.loadUrl(exec);
    }
    /**
     * Opening loads the basket page only while no page has yet reported basket, account or contact
     * as loaded; closing keeps the view and its page.
     */
    public void slideUpDown2() {
        if (!isPanelShown) {
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);wpanel1.startAnimation(bottomUp);
            wpanel1.setVisibility(ViewGroup.VISIBLE);isPanelShown = true;
            if (basketLoaded == false){loadHtmls();}

        } else {
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);wpanel1.startAnimation(bottomDown);
            wpanel1.setVisibility(ViewGroup.INVISIBLE);isPanelShown = false;

        }
    }
    /**
     * Opening always reloads the search page through loadHtmls_Search; closing only hides the
     * panel.
     */
    public void slideUpDown3() {
        if (!isPanelShown2) {
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);wpanel2.startAnimation(bottomUp);
            wpanel2.setVisibility(ViewGroup.VISIBLE);isPanelShown2 = true;
            loadHtmls_Search();
        } else {
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);wpanel2.startAnimation(bottomDown);
            wpanel2.setVisibility(ViewGroup.INVISIBLE);isPanelShown2 = false;

        }
    }

    @Override public void onPageScrolled(int i, float v, int i1) {}
    /**
     * Writing both page values marks a move made by tapping or setCurrentItem as already handled,
     * so the polling loop does not jump back to an older request.
     */
    @Override public void onPageSelected(int i) {lastPGN = cuPGN = i;switch (i) {
        case 0: radioGroup.check(R.id.radioButton1); break;
        case 1: radioGroup.check(R.id.radioButton2); break;
        case 2: radioGroup.check(R.id.radioButton3); break;
        case 3: radioGroup.check(R.id.radioButton4); break;
        case 4: radioGroup.check(R.id.radioButton5); break;
        case 5: radioGroup.check(R.id.radioButton6); break;
        case 6: radioGroup.check(R.id.radioButton7); break;
        // Any position beyond 6 checks the first button.
        default:radioGroup.check(R.id.radioButton1);break;
    }

    } //OnPageSelected

    /**
     * Only stores the script in cuCMD0; nothing here loads it into a view.
     */
    public void exeJS(String exec){

      cuCMD0 = exec;
    } //execJS

    /**
     * Overwrites PADB with only the BCC part, so the next readBaseDB finds no basket field and
     * sets basketad to "0".
     */
    public void add2BOK(String prm){

        String ret = "BCC:"+prm+";";
        try {FileOutputStream outputStream = openFileOutput("PADB", Context.MODE_PRIVATE);
            outputStream.write(ret.getBytes());outputStream.close();
        } catch (Exception e) { e.printStackTrace();
        }
    } //add2BOK
    /**
     * MODE_PRIVATE replaces the whole file on each write; readPADB reads it back as UTF-8.
     */
    public void setPADB(String prm){
        try {FileOutputStream outputStream = openFileOutput("PADB", Context.MODE_PRIVATE);
            outputStream.write(prm.getBytes());outputStream.close();
        } catch (Exception e) { e.printStackTrace();
        }
    } //setPADB
    /**
     * A non-empty result always ends with "\n", because each line gets one appended; a missing
     * file gives "".
     */
    public String readPADB() {
        String ret="";
        try {
            FileInputStream inputS = openFileInput("PADB");
            InputStreamReader isr = new InputStreamReader(inputS, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);StringBuilder sb = new StringBuilder();String line = reader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = reader.readLine();
            }
            ret = sb.toString() ;reader.close();
        } catch (FileNotFoundException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
        return ret;
    } //readPADB

    /**
     * Both toolbar colours come from getColor, so a string that fails to parse gives light grey
     * instead of an exception.
     */
    private void openCustomTab(String url) {
        int color = getColor("#980e03");int secondaryColor = getColor("#980e03"); // Build CustomTabIntent
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(color);
        intentBuilder.setSecondaryToolbarColor(secondaryColor);
        intentBuilder.setShowTitle(true);intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
        intentBuilder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        intentBuilder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right); // Build and initialize custom tabs
        CustomTabActivityHelper.openCustomTab( this, intentBuilder.build(), Uri.parse(url), new WebviewFallback());
    } //OpenCustomTab

    /**
     * Starts from light grey and keeps it when Color.parseColor throws NumberFormatException.
     */
    private int getColor(String colorString) { int color = Color.LTGRAY;
        try {
            color = Color.parseColor(colorString);
        } catch (NumberFormatException e) {
        }
        return color;
    } //getColor

    /**
     * Uses the same off-screen offset as onCreate, one screen width plus 100 px.
     */
    public void hideScanner() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        Button scbt = findViewById(R.id.scbtn);scbt.setX(width+100);
    }

    public void manageWBcommands(final String msg){ // a page's call comes on the bridge's thread: carry it out on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {runOnUiThread(new Runnable() {@Override public void run() {manageWBcommands(msg);}});return;}
        // Messages look like "changePage#np#gallery-5", which gives cmd "changePage" and param
        // "gallery-5"; a message without "#np#" keeps param "" through the caught index error.
        String[] parts = msg.split("#np#");
        String cmd = parts[0], param = "";try {param = parts[1];}catch (Exception ee){}
        // Only the text before the first "-" names the view, e.g. "basket-2" gives "basket";
        // account, contact and basket all set basketLoaded, and about, garanty and stores all set
        // otherLoaded.
        if (cmd.trim().equals("viewLoaded")){ String vn = param.split("-")[0];
            switch (vn){
                case "home":homeLoaded = true;break;
                case "account":basketLoaded = true;break;
                case "contact":basketLoaded = true;break;
                case "basket":basketLoaded = true;break;
                case "gallery":galleryLoaded = true;break;
                case "shoe":shoeLoaded = true;break;
                case "server":serverLoaded = true;break;
                case "about":otherLoaded = true;break;
                case "garanty":otherLoaded = true;break;
                case "stores":otherLoaded = true;break;
                case "diestore":otherChildLoaded = true;break;
                case "barcode":barcodLoaded = true;break;
                case "search":searchLoaded = true;break;
            }
        } else if (cmd.trim().equals("getDieLog")){

            } else if (cmd.trim().equals("getPADB_bsk")){
                // Sends the stored PADB text only to the basket panel through queue 4, to run on
                // the next polling tick after the basket page has loaded.
                String PADBC = readPADB();
                String exec = "javascript:setPADB('" + PADBC + "');";cuCMD4 = exec;
                exec = "setPADB('" + PADBC + "');";
                addCmd4(exec);
            } else if (cmd.trim().equals("getPADB")){
                // Sends the same PADB text to pages 0 to 3 through queues 0 to 3 and remembers it
                // in prevPADB for openModule's setPage script.
                String PADBC = readPADB();
                String exec = "javascript:setPADB('" + PADBC + "');";
                prevPADB = PADBC;
                exeJS(exec);
                exec = "setPADB('" + PADBC + "');";addCmd0(exec);
                cuCMD1 = "javascript:setPADB('" + PADBC + "');";
                exec = "setPADB('" + PADBC + "');";addCmd1(exec);
                cuCMD2 = "javascript:setPADB('" + PADBC + "');";
                exec = "setPADB('" + PADBC + "');";addCmd2(exec);
                cuCMD3 = "javascript:setPADB('" + PADBC + "');";
                exec = "setPADB('" + PADBC + "');";addCmd3(exec);
            } else if (cmd.trim().equals("setBasketAd")){
                // Param "12,3" sets basketad "12" and bcc "3", then writes both to PADB; a param
                // without a comma throws at the second split and leaves bcc unchanged.
                basketad = param.split(",")[0];bcc = param.split(",")[1];setCUDB();
            } else if (cmd.trim().equals("showWait")){
                showWait();
            } else if (cmd.trim().equals("hideWait")){
                hideWait();
            } else if (cmd.trim().equals("HomeReady")){

            } else if (cmd.trim().equals("changePage")){
                // The parameter is tested by substring, so one containing both "gallery" and
                // "shoe" runs both branches and ends with a request for page 2.
                prevPage = cuPage;cuPage = param;
                if (param.indexOf("belts") > -1) {

                    if (galleryLoaded) {
                    } else {}

                }



                if (param.indexOf("gallery") > -1) {
                    if (galleryLoaded){
                        addCmd2("cleanPage('file:///android_asset/tm.html?"+ param + "--" + bcc + "--" + basketad +"');");
                    }else {forceRun = "loadGallery";forceUrl = "file:///android_asset/tm.html?"+ param  + "--" + bcc + "--" + basketad ;}
                    cuPrm = param;slid2Gallery();
                }

                // Shoe pages use queue 3 and page 2, the same way gallery pages use queue 2 and
                // page 1.
                if (param.indexOf("shoe") > -1) {
                    if (shoeLoaded){
                        addCmd3("cleanPage('file:///android_asset/tm.html?"+ param + "--" + bcc + "--" + basketad +"');");
                    }else {forceRun = "loadShoe";forceUrl = "file:///android_asset/tm.html?"+ param + "--" + bcc + "--" + basketad;}
                    cuPrm = param;
                    slid2Shoe();
                }
                if (param.indexOf("diebelt") > -1) {
                }

            } else if (cmd.trim().equals("change2Bak")){ int cup = pager.getCurrentItem();
                    // Uses the same step-back map as goBack but never closes a panel first.
                    switch (cup) {
                        case 0: finish();System.exit(0);break;
                        case 1:setPGN(0);pager.setCurrentItem(0);addCmd2("clean2Load();");break;
                        case 2:setPGN(1);pager.setCurrentItem(1);addCmd3("clean2Load();");break;
                        case 3:setPGN(0);pager.setCurrentItem(0);addCmd5("clean2Load();");break;
                        case 4:setPGN(3);pager.setCurrentItem(3);addCmd6("clean2Load();");break;
                        case 5:setPGN(0);pager.setCurrentItem(0);break;
                        case 6:setPGN(0);pager.setCurrentItem(0);break;
                    }
                // Only one level is kept, so two steps back in a row leave cuPage at the same
                // value.
                cuPage = prevPage;
            } else if (cmd.trim().equals("openModule")){ String exec = "javascript:setPADB('" + prevPADB + "');setPage('" + param + "');"; cuCMD01 = exec;
                modalName = param;
                if (param.trim().equals("basket")) {if (basketLoaded == true) {exec = "refreshBasket();";addCmd4(exec); }
                } else {if (basketLoaded == true) {exec = "cleanSetPage('" + param + "');";exec = "setPage('" + param + "');";addCmd4(exec); }}
                // setPGN(-1) toggles the basket panel on the next polling tick; if it was already
                // open, this closes it.
                openModule();
            } else if (cmd.trim().equals("closeModule")){closeModule();
            } else if (cmd.trim().equals("loadSearch")){
                // loadSearch asks for -3 and hideSearch for -4, both toggling the search panel;
                // loadShoe records a shoe URL ending in "--nl" and asks for -10, which toggles the
                // panel and shows page 6.
                openModuleSearch();
            } else if (cmd.trim().equals("hideSearch")){closeModuleSearch();
            } else if (cmd.trim().equals("loadShoe")){ LastSearchedShoe = "file:///android_asset/tm.html?shoe-"+param+ "--" + bcc + "--" + basketad + "--nl";cuPrm = param;closeModuleSearch2Shoe();
            } else if (cmd.trim().equals("runBarcode")){
                // barcodLoaded is cleared before ScanActivity starts; the scan result later
                // reaches the first page through onResume and checkScanRes.
                barcodLoaded = false;Intent intent = new Intent(this, ScanActivity.class);
                startActivity(intent);
            } else if (cmd.trim().equals("closeBarcode")){
                slidBak2Home();
            } else if (cmd.trim().equals("findShoe")){forceUrl = "file:///android_asset/tm.html?shoe-"+param+ "--" + bcc + "--" + basketad  + "--nl";forceRun = "barcode";
                // Records a shoe URL tagged "barcode" as the pending load and asks for page 5.
                slid2Barcod();
            } else if (cmd.trim().equals("runInsta")){ lastSchem = "instagram://user?username=examplestore";
            } else if (cmd.trim().equals("runTeleg")){
                // Like runInsta, only stores a URI; the polling loop opens it with ACTION_VIEW
                // within about 100 ms.
                lastSchem = "tg://resolve?domain=examplestore";
            } else if (cmd.trim().equals("openSchem")){
                // Any URI the page sends is opened through the system on the next tick; nothing
                // here checks it.
                lastSchem = param;
            } else if (cmd.trim().equals("endEdit")){
            } else if (cmd.trim().equals("openOther")){
                        // Page 3 handles these views: once loaded it gets cleanPage through queue
                        // 5, otherwise the URL becomes the pending first load.
                        if (otherLoaded) {
                            addCmd5("cleanPage('file:///android_asset/tm.html?"+ param + "--" + bcc + "--" + basketad +"');");
                        } else {forceRun = "loadOther";forceUrl = "file:///android_asset/tm.html?"+ param + "--" + bcc + "--" + basketad ;}
                    cuPrm = param;slid2Others();
            } else if (cmd.trim().equals("openStore")){
                    // Store pages go to page 4 with a "diestore-" URL, through queue 6 once
                    // loaded.
                    if (otherChildLoaded) {
                        addCmd6("cleanPage('file:///android_asset/tm.html?diestore-"+ param + "--" + bcc + "--" + basketad +"');");
                    } else {forceRun = "loadOtherChild";forceUrl = "file:///android_asset/tm.html?diestore-"+ param + "--" + bcc + "--" + basketad;}
                    cuPrm = param;setPGN(4);
            } else if (cmd.trim().equals("closeOther")){
                    // Closing the other-pages view returns to page 0; bak2Other returns to page 3.
                    slidBak2Home();
            } else if (cmd.trim().equals("bak2Other")){ slidBack2Others();
            } else if (cmd.trim().equals("basket2Shoe")){
            } else if (cmd.trim().equals("bak2Home")){ }
            else if (cmd.trim().equals("add2Basket")){
                // The add request goes to page 0 both through cuCMD0 and through queue 0.
                String exec = "javascript:add2Basket('" + param + "');"; exeJS(exec); exec = "add2Basket('" + param + "');"; addCmd0(exec);
            } else if (cmd.trim().equals("Add2BOk")){ bcc = param;setCUDB();
                // Stores the new bcc to PADB before telling page 2's view through queue 3.
                String exec = "javascript:add2BOK('" + param + "');";cuCMD1 = exec;
                cuCMD2 = exec;cuCMD3 = exec;
                exec = "add2BOK('" + param + "');";
                addCmd3(exec);
            } else if (cmd.trim().equals("ProdUnAv")){String exec = "javascript:add2BUnAv();";
                // These two snippets have no trailing semicolon, so any script queued after them
                // in queue 3 is joined straight onto them.
                cuCMD3 = exec;exec = "add2BUnAv()";addCmd3(exec);
            } else if (cmd.trim().equals("add2BServErr")){ String exec = "javascript:servErr();";cuCMD3 = exec;exec = "servErr()";addCmd3(exec);
            } else if (cmd.trim().equals("Del2B")){
                // Deletions go to page 0 like adds; the confirmation Del2BOK comes back later and
                // goes to the basket panel through queue 4.
                String exec = "javascript:Del2B('" + param + "');"; exeJS(exec); exec = "Del2B('" + param + "');";addCmd0(exec);
            } else if (cmd.trim().equals("Del2BOK")){  String exec = "javascript:Del2BOK();";cuCMD4 = exec;exec = "Del2BOK();";addCmd4(exec);
            } else if (cmd.trim().equals("Del2BNotOK")){
            } else if (cmd.trim().equals("setUsn")){
                // Login state goes to the basket panel and to pages 1 to 3; page 0 is left out.
                String exec = "setUsn('" + param + "');";addCmd4(exec);addCmd1(exec);addCmd2(exec);addCmd3(exec);
            } else if (cmd.trim().equals("setIsLogIn")){
                String exec = "setIsLogIn('" + param + "');";addCmd4(exec);addCmd1(exec);addCmd2(exec);addCmd3(exec);
            }
            else if ((cmd.trim().equals("RUNgoLogin"))||(cmd.trim().equals("RUNgoReg"))||(cmd.trim().equals("RUNgoForget"))||(cmd.trim().equals("startGetFactor"))||(cmd.trim().equals("RUNgoSendCPM"))){
                // These requests are passed on unchanged to page 0's script as a call of the same
                // name, e.g. "RUNgoLogin#np#x" queues "RUNgoLogin('x');".
                String exec = cmd + "('" + param + "');"; addCmd0(exec);
            }else if ((cmd.trim().equals("popErr"))||(cmd.trim().equals("LoginOK")) ||(cmd.trim().equals("RegOk")) ||(cmd.trim().equals("ForgetOk")) ||(cmd.trim().equals("FacOK")) ||(cmd.trim().equals("sendpmOK")) ||(cmd.trim().equals("sendpmERR"))){
            // The answers go the other way, to the basket panel through queue 4, as calls named
            // after the command.
            String exec = cmd + "('" + param + "');"; addCmd4(exec);
        }
            else if (cmd.trim().equals("doPay")){
                // Opens the payment page in a custom tab, with the param appended as the "fi"
                // query value; lastFCId keeps it.
                lastFCId = param;
                String dieUrl = "http://shop.example/mobile/Paymentor?fi="+lastFCId;
                openCustomTab(dieUrl);
            } else if (cmd.trim().equals("justLog")){
            } else if (cmd.trim().equals("setFacResult")){ String exec = "setFacResult('" + param + "','" +parts[2]+ "');"; addCmd4(exec);
            }
    }
    /**
     * Static and immediate, bypassing lastPGN; onPageSelected then brings both page values in
     * line.
     */
    public static final void go2(int it){
        pager.setCurrentItem(it);
    }
    /**
     * Page map used by these helpers: 0 home, 1 gallery, 2 shoe, 3 other pages, 4 store, 5
     * barcode, 6 search result; -1 and -2 open and close the basket panel, -3, -4 and -10 act on
     * the search panel.
     */
    public void slidBak2Home(){ setPGN(0);
    }public void slidBak2Gallery(){
        setPGN(1);
    }public void openModule(){
        setPGN(-1);
    }public void closeModule(){
        setPGN(-2);
    }public void openModuleSearch(){
        setPGN(-3);
    }public void closeModuleSearch(){
        setPGN(-4);
    }public void closeModuleSearch2Shoe(){
        setPGN(-10);
    }
    public void slid2Shoe(){
        setPGN(2);
    }public void slid2Others(){
        setPGN(3);
    }public void slidBack2Others(){
        setPGN(3);
    }public static void slid2Barcod(){
        setPGN(5);
    }public static void slid2Search(){
        setPGN(6);
    } public void slid2Gallery(){
        setPGN(1);
    }

    @Override public void onPageScrollStateChanged(int i) {
    }
    /**
     * Each radio button selects the pager position of the same rank, the reverse of
     * onPageSelected.
     */
    @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.radioButton1:
                pager.setCurrentItem(0);
                break;
            case R.id.radioButton2:
                pager.setCurrentItem(1);
                break;
            case R.id.radioButton3:
                pager.setCurrentItem(2);
                break;
            case R.id.radioButton4:
                pager.setCurrentItem(3);
                break;
            case R.id.radioButton5:
                pager.setCurrentItem(4);
                break;
            case R.id.radioButton6:
                pager.setCurrentItem(5);
                break;
            case R.id.radioButton7:
                pager.setCurrentItem(6);
                break;
        }
    }
    /**
     * FragmentPagerAdapter calls getItem only when a position has no fragment yet, and with the
     * offscreen limit of 12 each of the seven is created once and kept.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager supportFragmentManager) {super(supportFragmentManager);
        }
        @Override public Fragment getItem(int i) {Fragment fragment;
            switch (i) {
                case 0:fragment = FirstFragment.newInstance("FirstFragment, Instance 1");break;
                case 1:fragment = SecondFragment.newInstance("SecondFragment, Instance 1");break;
                case 2:fragment = ThirdFragment.newInstance("ThirdFragment, Instance 1");break;
                case 3:fragment = ForthActivity.newInstance("ForthActivity, Instance 1");break;
                case 4:fragment = FunfActivity.newInstance("FunfActivity, Instance 1");break;
                case 5:fragment = SixFragment.newInstance("SixFragment, Instance 1");break;
                case 6:fragment = SevenFragment.newInstance("SevenFragment, Instance 1");break;
                default:fragment = FirstFragment.newInstance("FirstFragment, Default");break;
            }
            return fragment;
        } //Fragment GetItem
        /**
         * Seven positions, 0 to 6, so the default branch in getItem is never reached through the
         * pager.
         */
        @Override public int getCount() {return NUMBER_OF_PAGES;
        } //GetCount
    } //MyPagerAdapter

    void slidePopView(){String v = "javascript:setPage('" + cuPage + "');";
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels, width = displaymetrics.widthPixels;
    }
}
