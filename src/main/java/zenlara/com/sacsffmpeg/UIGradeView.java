/*
 * Builds a three-row control strip of five columns, one per setting named in its label, and turns
 * touches on its arrow images into callbacks. The constructor creates every widget. It puts up
 * arrows in the top row, labels in the middle row and down arrows in the bottom row, and makes
 * this view the touch listener of all ten arrows. onTouch finds which arrow was touched by
 * reference and calls the matching GradeViewListener method for a press or a release. It also
 * swaps that arrow between its normal and clicked drawable. The listener given to the constructor
 * is the only receiver.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Implements OnTouchListener itself so that one handler serves every arrow; the View argument, not
 * separate listener objects, tells which arrow fired.
 */
public class UIGradeView extends LinearLayout implements View.OnTouchListener {
    /**
     * The listener must not be null: onTouch calls it without a check, so a touch on any arrow
     * would throw NullPointerException. The whole widget tree is built here.
     */
    public UIGradeView(Context context, GradeViewListener listener) {
        super(context);

        // Assigned only here and never replaced, so every callback for this view's lifetime goes
        // to this one object.
        m_Listener = listener;

        // Vertical, so the three row layouts added below stack top to bottom: up arrows, labels,
        // down arrows.
        setOrientation(VERTICAL);

        // Widgets are created per setting, in groups of up arrow, label and down arrow; the cell
        // each is added to later fixes its screen column, not this creation order.
        m_GRView_Bt_Up = new ImageView(context);
        m_GRtxt_Brightness = new TextView(context);
        m_GRView_Bt_Down = new ImageView(context);

        m_GRView_Ct_Up = new ImageView(context);
        m_GRtxt_Contrast = new TextView(context);
        m_GRView_Ct_Down = new ImageView(context);

        m_GRView_St_Up = new ImageView(context);
        m_GRtxt_Saturation = new TextView(context);
        m_GRView_St_Down = new ImageView(context);

        m_GRView_Sp_Up = new ImageView(context);
        m_GRtxt_Sharpness = new TextView(context);
        m_GRView_Sp_Down = new ImageView(context);

        m_GRView_Hu_Up = new ImageView(context);
        m_GRtxt_Hue = new TextView(context);
        m_GRView_Hu_Down = new ImageView(context);

        // up_normal and down_normal are the idle look that onTouch restores on release or cancel.
        // Only the arrows get this touch listener; labels have none, so touches on them are not
        // handled here.
        m_GRView_Bt_Up.setBackgroundResource(R.drawable.up_normal);
        m_GRView_Bt_Down.setBackgroundResource(R.drawable.down_normal);
        m_GRView_Bt_Up.setOnTouchListener(this);
        m_GRView_Bt_Down.setOnTouchListener(this);
        m_GRtxt_Brightness.setText("Brightness");
        // The single-argument setTextSize takes scaled pixels, so 18 follows the user's font-size
        // setting; the padding of 2 is raw pixels above and below.
        m_GRtxt_Brightness.setTextSize(18);
        m_GRtxt_Brightness.setTextColor(Color.RED);
        m_GRtxt_Brightness.setPadding(0, 2, 0, 2);

        m_GRView_Ct_Up.setBackgroundResource(R.drawable.up_normal);
        m_GRView_Ct_Down.setBackgroundResource(R.drawable.down_normal);
        m_GRView_Ct_Up.setOnTouchListener(this);
        m_GRView_Ct_Down.setOnTouchListener(this);
        m_GRtxt_Contrast.setText("Contrast");
        m_GRtxt_Contrast.setTextSize(18);
        m_GRtxt_Contrast.setTextColor(Color.RED);
        m_GRtxt_Contrast.setPadding(0, 2, 0, 2);

        m_GRView_St_Up.setBackgroundResource(R.drawable.up_normal);
        m_GRView_St_Down.setBackgroundResource(R.drawable.down_normal);
        m_GRView_St_Up.setOnTouchListener(this);
        m_GRView_St_Down.setOnTouchListener(this);
        m_GRtxt_Saturation.setText("Saturation");
        m_GRtxt_Saturation.setTextSize(18);
        m_GRtxt_Saturation.setTextColor(Color.RED);
        m_GRtxt_Saturation.setPadding(0, 2, 0, 2);

        m_GRView_Sp_Up.setBackgroundResource(R.drawable.up_normal);
        m_GRView_Sp_Down.setBackgroundResource(R.drawable.down_normal);
        m_GRView_Sp_Up.setOnTouchListener(this);
        m_GRView_Sp_Down.setOnTouchListener(this);
        m_GRtxt_Sharpness.setText("Sharpness");
        m_GRtxt_Sharpness.setTextSize(18);
        m_GRtxt_Sharpness.setTextColor(Color.RED);
        m_GRtxt_Sharpness.setPadding(0, 2, 0, 2);

        m_GRView_Hu_Up.setBackgroundResource(R.drawable.up_normal);
        m_GRView_Hu_Down.setBackgroundResource(R.drawable.down_normal);
        m_GRView_Hu_Up.setOnTouchListener(this);
        m_GRView_Hu_Down.setOnTouchListener(this);
        m_GRtxt_Hue.setText("Hue");
        m_GRtxt_Hue.setTextSize(18);
        m_GRtxt_Hue.setTextColor(Color.RED);
        m_GRtxt_Hue.setPadding(0, 2, 0, 2);

        m_Horizontal1 = new LinearLayout(context);
        m_Horizontal2 = new LinearLayout(context);
        m_Horizontal3 = new LinearLayout(context);

        // Rows are added in order, so child 0 is the up-arrow row, 1 the label row and 2 the
        // down-arrow row; their layout params are replaced just below, after adding.
        addView(m_Horizontal1);
        addView(m_Horizontal2);
        addView(m_Horizontal3);

        // LayoutParams resolves to LinearLayout.LayoutParams through the superclass, which is what
        // allows the weighted three-argument form used for the cells. Full width gives the cells
        // spare space to share; under WRAP_CONTENT there would be none and each cell would shrink
        // to its content.
        m_Horizontal1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_Horizontal1.setGravity(Gravity.CENTER);

        m_Horizontal1_0 = new LinearLayout(context);
        // Leading spacer with a 10 px base width and weight 1, like every cell, so leftover width
        // is split six ways. Example: a 1000 px row with five 100 px children has 1000 - 510 =
        // 490 spare, which gives about 82 to each cell. The spacer ends up about 92 px and each
        // cell about 182 px.
        m_Horizontal1_0.setLayoutParams(new LayoutParams(10, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal1_0.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal1.addView(m_Horizontal1_0);

        m_Horizontal1_1 = new LinearLayout(context);
        // Each cell's width is its content width plus an equal share of the spare width, so a wide
        // label widens its column in the label row only, not in the arrow rows.
        m_Horizontal1_1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        // CENTER_VERTICAL only centers the arrow in the cell's height; horizontally it stays at
        // the cell's start edge.
        m_Horizontal1_1.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal1_1.addView(m_GRView_Bt_Up);
        m_Horizontal1.addView(m_Horizontal1_1);

        m_Horizontal1_2 = new LinearLayout(context);
        m_Horizontal1_2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal1_2.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal1_2.addView(m_GRView_Ct_Up);
        m_Horizontal1.addView(m_Horizontal1_2);

        m_Horizontal1_3 = new LinearLayout(context);
        m_Horizontal1_3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal1_3.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal1_3.addView(m_GRView_St_Up);
        m_Horizontal1.addView(m_Horizontal1_3);

        m_Horizontal1_4 = new LinearLayout(context);
        m_Horizontal1_4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal1_4.setGravity(Gravity.CENTER_VERTICAL);
        // Column four holds the Hu arrows and column five the Sp arrows in both arrow rows,
        // matching the Hue and Sharpness labels in the same columns of the middle row.
        m_Horizontal1_4.addView(m_GRView_Hu_Up);
        m_Horizontal1.addView(m_Horizontal1_4);

        m_Horizontal1_5 = new LinearLayout(context);
        m_Horizontal1_5.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal1_5.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal1_5.addView(m_GRView_Sp_Up);
        m_Horizontal1.addView(m_Horizontal1_5);

        m_Horizontal2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_Horizontal2.setGravity(Gravity.CENTER);

        // The label row repeats the same spacer and weights as the arrow rows, so spare width is
        // split six ways in all three rows alike.
        m_Horizontal2_0 = new LinearLayout(context);
        m_Horizontal2_0.setLayoutParams(new LayoutParams(10, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal2_0.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal2.addView(m_Horizontal2_0);

        m_Horizontal2_1 = new LinearLayout(context);
        m_Horizontal2_1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal2_1.setGravity(Gravity.CENTER_VERTICAL);
        // Labels fill columns one to five as Brightness, Contrast, Saturation, Hue, Sharpness.
        m_Horizontal2_1.addView(m_GRtxt_Brightness);
        m_Horizontal2.addView(m_Horizontal2_1);

        m_Horizontal2_2 = new LinearLayout(context);
        m_Horizontal2_2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal2_2.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal2_2.addView(m_GRtxt_Contrast);
        m_Horizontal2.addView(m_Horizontal2_2);

        m_Horizontal2_3 = new LinearLayout(context);
        m_Horizontal2_3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal2_3.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal2_3.addView(m_GRtxt_Saturation);
        m_Horizontal2.addView(m_Horizontal2_3);

        m_Horizontal2_4 = new LinearLayout(context);
        m_Horizontal2_4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal2_4.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal2_4.addView(m_GRtxt_Hue);
        m_Horizontal2.addView(m_Horizontal2_4);

        m_Horizontal2_5 = new LinearLayout(context);
        m_Horizontal2_5.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal2_5.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal2_5.addView(m_GRtxt_Sharpness);
        m_Horizontal2.addView(m_Horizontal2_5);

        m_Horizontal3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_Horizontal3.setGravity(Gravity.CENTER);

        // The down-arrow row mirrors the up-arrow row cell for cell, so each down arrow sits two
        // rows under its up arrow.
        m_Horizontal3_0 = new LinearLayout(context);
        m_Horizontal3_0.setLayoutParams(new LayoutParams(10, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal3_0.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal3.addView(m_Horizontal3_0);

        m_Horizontal3_1 = new LinearLayout(context);
        m_Horizontal3_1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal3_1.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal3_1.addView(m_GRView_Bt_Down);
        m_Horizontal3.addView(m_Horizontal3_1);

        m_Horizontal3_2 = new LinearLayout(context);
        m_Horizontal3_2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal3_2.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal3_2.addView(m_GRView_Ct_Down);
        m_Horizontal3.addView(m_Horizontal3_2);

        m_Horizontal3_3 = new LinearLayout(context);
        m_Horizontal3_3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal3_3.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal3_3.addView(m_GRView_St_Down);
        m_Horizontal3.addView(m_Horizontal3_3);

        m_Horizontal3_4 = new LinearLayout(context);
        m_Horizontal3_4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal3_4.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal3_4.addView(m_GRView_Hu_Down);
        m_Horizontal3.addView(m_Horizontal3_4);

        m_Horizontal3_5 = new LinearLayout(context);
        m_Horizontal3_5.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        m_Horizontal3_5.setGravity(Gravity.CENTER_VERTICAL);
        m_Horizontal3_5.addView(m_GRView_Sp_Down);
        m_Horizontal3.addView(m_Horizontal3_5);
    }

    /**
     * Finds the touched arrow by reference. The five if/else-if pairs are independent, but v is
     * one view, so at most one branch runs per event. Each branch calls the listener before
     * swapping the drawable, so if a callback throws, the arrow keeps its old look.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only ACTION_DOWN, and ACTION_UP or ACTION_CANCEL (which ends a press alike), are handled.
        // MOVE and any other action leave both the drawable and the listener untouched.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: pressing the Contrast up arrow skips this pair and matches m_GRView_Ct_Up
            // in the next one. That branch calls OnGR_CtUp_Down and shows up_click; lifting the
            // finger then calls OnGR_CtUp_Up and restores up_normal.
            if( v == m_GRView_Bt_Up) {
                m_Listener.OnGR_BtUp_Down();
                m_GRView_Bt_Up.setBackgroundResource(R.drawable.up_click);
            } else if( v == m_GRView_Bt_Down) {
                m_Listener.OnGR_BtDown_Down();
                m_GRView_Bt_Down.setBackgroundResource(R.drawable.down_click);
            }

            if( v == m_GRView_Ct_Up) {
                m_Listener.OnGR_CtUp_Down();
                m_GRView_Ct_Up.setBackgroundResource(R.drawable.up_click);
            } else if( v == m_GRView_Ct_Down) {
                m_Listener.OnGR_CtDown_Down();
                m_GRView_Ct_Down.setBackgroundResource(R.drawable.down_click);
            }

            if( v == m_GRView_St_Up) {
                m_Listener.OnGR_StUp_Down();
                m_GRView_St_Up.setBackgroundResource(R.drawable.up_click);
            } else if( v == m_GRView_St_Down) {
                m_Listener.OnGR_StDown_Down();
                m_GRView_St_Down.setBackgroundResource(R.drawable.down_click);
            }

            if( v == m_GRView_Sp_Up) {
                m_Listener.OnGR_SpUp_Down();
                m_GRView_Sp_Up.setBackgroundResource(R.drawable.up_click);
            } else if( v == m_GRView_Sp_Down) {
                m_Listener.OnGR_SpDown_Down();
                m_GRView_Sp_Down.setBackgroundResource(R.drawable.down_click);
            }

            if( v == m_GRView_Hu_Up) {
                m_Listener.OnGR_HuUp_Down();
                m_GRView_Hu_Up.setBackgroundResource(R.drawable.up_click);
            } else if( v == m_GRView_Hu_Down) {
                m_Listener.OnGR_HuDown_Down();
                m_GRView_Hu_Down.setBackgroundResource(R.drawable.down_click);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // This block mirrors the press block branch for branch, with the _Up callbacks and the
            // normal drawables.
            if( v == m_GRView_Bt_Up) {
                m_Listener.OnGR_BtUp_Up();
                m_GRView_Bt_Up.setBackgroundResource(R.drawable.up_normal);
            } else if( v == m_GRView_Bt_Down) {
                m_Listener.OnGR_BtDown_Up();
                m_GRView_Bt_Down.setBackgroundResource(R.drawable.down_normal);
            }

            if( v == m_GRView_Ct_Up) {
                m_Listener.OnGR_CtUp_Up();
                m_GRView_Ct_Up.setBackgroundResource(R.drawable.up_normal);
            } else if( v == m_GRView_Ct_Down) {
                m_Listener.OnGR_CtDown_Up();
                m_GRView_Ct_Down.setBackgroundResource(R.drawable.down_normal);
            }

            if( v == m_GRView_St_Up) {
                m_Listener.OnGR_StUp_Up();
                m_GRView_St_Up.setBackgroundResource(R.drawable.up_normal);
            } else if( v == m_GRView_St_Down) {
                m_Listener.OnGR_StDown_Up();
                m_GRView_St_Down.setBackgroundResource(R.drawable.down_normal);
            }

            if( v == m_GRView_Sp_Up) {
                m_Listener.OnGR_SpUp_Up();
                m_GRView_Sp_Up.setBackgroundResource(R.drawable.up_normal);
            } else if( v == m_GRView_Sp_Down) {
                m_Listener.OnGR_SpDown_Up();
                m_GRView_Sp_Down.setBackgroundResource(R.drawable.down_normal);
            }

            if( v == m_GRView_Hu_Up) {
                m_Listener.OnGR_HuUp_Up();
                m_GRView_Hu_Up.setBackgroundResource(R.drawable.up_normal);
            } else if( v == m_GRView_Hu_Down) {
                m_Listener.OnGR_HuDown_Up();
                m_GRView_Hu_Down.setBackgroundResource(R.drawable.down_normal);
            }
        }

        // Returning true for every event, MOVE and unhandled actions included, keeps this view
        // receiving the rest of the gesture. Returning false on ACTION_DOWN would stop the later
        // UP or CANCEL from arriving, so no _Up callback or drawable reset would happen.
        return true;
    }

    /**
     * Twenty callbacks, four per column, named OnGR_<column><arrow>_<phase>: the arrow part (Up or
     * Down) names which image was touched, and the trailing _Down or _Up names press or release.
     * They are invoked from onTouch, on the thread that delivers touch events.
     */
    public interface GradeViewListener {
        void OnGR_BtDown_Down();
        void OnGR_BtDown_Up();
        void OnGR_BtUp_Down();
        void OnGR_BtUp_Up();

        void OnGR_CtDown_Down();
        void OnGR_CtDown_Up();
        void OnGR_CtUp_Down();
        void OnGR_CtUp_Up();

        void OnGR_HuDown_Down();
        void OnGR_HuDown_Up();
        void OnGR_HuUp_Down();
        void OnGR_HuUp_Up();

        void OnGR_SpDown_Down();
        void OnGR_SpDown_Up();
        void OnGR_SpUp_Down();
        void OnGR_SpUp_Up();

        void OnGR_StDown_Down();
        void OnGR_StDown_Up();
        void OnGR_StUp_Down();
        void OnGR_StUp_Up();
    }

    private GradeViewListener m_Listener;

    /**
     * Each row holds a leading spacer (_0) and five cells (_1 to _5), one cell per column.
     */
    private LinearLayout m_Horizontal1;
    private LinearLayout m_Horizontal1_0;
    private LinearLayout m_Horizontal1_1;
    private LinearLayout m_Horizontal1_2;
    private LinearLayout m_Horizontal1_3;
    private LinearLayout m_Horizontal1_4;
    private LinearLayout m_Horizontal1_5;

    private LinearLayout m_Horizontal2;
    private LinearLayout m_Horizontal2_0;
    private LinearLayout m_Horizontal2_1;
    private LinearLayout m_Horizontal2_2;
    private LinearLayout m_Horizontal2_3;
    private LinearLayout m_Horizontal2_4;
    private LinearLayout m_Horizontal2_5;

    private LinearLayout m_Horizontal3;
    private LinearLayout m_Horizontal3_0;
    private LinearLayout m_Horizontal3_1;
    private LinearLayout m_Horizontal3_2;
    private LinearLayout m_Horizontal3_3;
    private LinearLayout m_Horizontal3_4;
    private LinearLayout m_Horizontal3_5;

    /**
     * The arrow fields are matched by identity in onTouch, so each must stay the same instance
     * that was given this touch listener; replacing one would leave its touches unmatched.
     */
    private ImageView m_GRView_Bt_Up;
    /**
     * Labels are display-only: they get text, size, color and padding but no listener.
     */
    private TextView m_GRtxt_Brightness;
    private ImageView m_GRView_Bt_Down;

    private ImageView m_GRView_Ct_Up;
    private TextView m_GRtxt_Contrast;
    private ImageView m_GRView_Ct_Down;

    private ImageView m_GRView_St_Up;
    private TextView m_GRtxt_Saturation;
    private ImageView m_GRView_St_Down;

    private ImageView m_GRView_Sp_Up;
    private TextView m_GRtxt_Sharpness;
    private ImageView m_GRView_Sp_Down;

    private ImageView m_GRView_Hu_Up;
    private TextView m_GRtxt_Hue;
    private ImageView m_GRView_Hu_Down;
}
