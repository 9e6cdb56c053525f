/*
 * Loads two bundled HTML pages into the wb1 and wb2 WebViews and moves panels around the screen.
 * onCreate hides wpanel1 and wpanel2 and looks up hiddenPanel, so no panel shows until a handler
 * runs. showWb1 places wpanel1 at the origin, slide2Wb2 slides wpanel2 in from the right edge,
 * slideUpWb1 animates wpanel1 up from below, and slideUpDown toggles hiddenPanel. addWebs builds a
 * vertical layout of a button and two WebViews, and the button calls animate_gw to move children
 * of the first view inside container.
 */
package ir.prirovio.and.pandorair;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity{

    private ViewGroup hiddenPanel;
    private ViewGroup wpanel1, wpanel2;
    /**
     * Starts false, so the first slideUpDown call shows hiddenPanel.
     */
    private boolean isPanelShown ;
    /**
     * animate_gw expects the first child of this group to be a LinearLayout holding the views it
     * moves.
     */
    public ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs after setContentView, because wb1 and wb2 are looked up in that layout.
        loadHtmls();
        wpanel1 = findViewById(R.id.wpanel1);
        wpanel1.setVisibility(View.INVISIBLE);
        wpanel2 = findViewById(R.id.wpanel2);
        wpanel2.setVisibility(View.INVISIBLE);
        hiddenPanel = findViewById(R.id.hiddenPanel);

    }

    private void loadHtmls(){
        WebView wb1 = findViewById(R.id.wb1);
        wb1.loadUrl("file:///android_asset/tm1.html");

        WebView wb2 = findViewById(R.id.wb2);
        wb2.loadUrl("file:///android_asset/tm2.html");

    }

    /**
     * The View parameter gives these handlers the signature that a layout's onClick attribute
     * requires.
     */
    public void showWb1(View view){
        wpanel1.setTop(0);
        wpanel1.setLeft(0);
        wpanel1.setVisibility(View.VISIBLE);
    }

    public void slide2Wb2(View view){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels; on a 1080-pixel-wide screen the panel starts at x 1080, just
        // past the right edge.
        int width = size.x;

        wpanel2.setTop(0);
        wpanel2.setLeft(width);
        wpanel2.setVisibility(View.VISIBLE);

        Animation slideLeftw1 = AnimationUtils.loadAnimation(this,R.anim.slide_left_1);
        Animation slideLeftw2 = AnimationUtils.loadAnimation(this,R.anim.slide_left_2);

        wpanel2.setVisibility(View.VISIBLE);
        // The panel is first drawn a full width to the right, and animating translationX to 0
        // slides it back into place.
        wpanel2.setTranslationX(width);
        wpanel2.animate().translationX(0);
    }

    public void slideUpWb1(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Top is set to the screen height, for example 1920, which puts wpanel1 below the visible
        // area before slide_up plays.
        wpanel1.setTop(height);
        wpanel1.setLeft(0);
        wpanel1.setVisibility(View.VISIBLE);

        Animation s2t = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        wpanel1.startAnimation(s2t);

        wpanel1.setVisibility(View.VISIBLE);

    }

    private void addWebs(){
        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        linear.setLayoutParams(lp);

        final Button bt = new Button(this);
        bt.setText("animate to 1-2");
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
                bt.setLayoutParams(blp);
        bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int indx1=1;
                                int indx2=2;
                                // Indices 1 and 2 pick the two WebViews because the button is
                                // child 0; align 1 with act 1 is the only combination animate_gw
                                // acts on.
                                animate_gw(indx1,indx2,1,1);
                            }
                        }
        );

        linear.addView(bt);

        WebView webview = new WebView(this);
        String summary = "<html><body><h1>Parent:1</h1><h2>Child:1</h2><input type='text' /></body></html>";
        webview.loadData(summary, "text/html", null);
        RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(wlp);
        linear.addView(webview);

        WebView webview2 = new WebView(this);
        String summary2 = "<html><body><h1>Parent:1</h1><h2>Child:2</h2><input type='text' /></body></html>";
        webview2.loadData(summary2, "text/html", null);
        RelativeLayout.LayoutParams wlp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webview2.setLayoutParams(wlp2);
        linear.addView(webview2);


    }

    private void animate_gw(int indx1, int indx2, int align, int act){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Throws ClassCastException unless the first child of container is a LinearLayout.
        LinearLayout linear = (LinearLayout) container.getChildAt(0);
        int vn= linear.getChildCount();
        // Shows a long toast with the child count and screen size, such as "view nums : 3 - width:
        // 1080 & height: 1920".
        Toast toast = Toast.makeText(getApplicationContext(), "view nums : " + vn + " - width: " + width + " & height: " + height , Toast.LENGTH_LONG);
        toast.show();
        if (align==1 && act==1){
            View v1 = linear.getChildAt(indx1);
            View v2 = linear.getChildAt(indx2);
            v2.setX(0);
            v2.setY(0);

            // With width 1080, v1 animates to translationX -1080, fully off the left edge, while
            // v2 is placed at 0,0 and its translations animate to 0 so it takes v1's place.
            v1.animate().translationX(width*-1);
            v2.animate().translationX(0);
            v2.animate().translationY(0);
        }

    }

    public void slideUpDown(View view) {
        // isPanelShown picks the direction and each branch flips it, so successive calls alternate
        // show, hide, show.
        if(!isPanelShown){
            // Show the panel
            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up);

            hiddenPanel.startAnimation(bottomUp);
            hiddenPanel.setVisibility(View.VISIBLE);
            isPanelShown = true;
        }else{
            // Hide the Panel
            Animation bottomDown = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_down);

            hiddenPanel.startAnimation(bottomDown);
            hiddenPanel.setVisibility(View.INVISIBLE);
            isPanelShown = false;
        }
    }

}
