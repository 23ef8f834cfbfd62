/*
 * Draws a horizontal bar of playback buttons over a stretched background and turns touches on it
 * into click and long-press callbacks. The constructor decodes every bitmap once. For the "VOD"
 * type it puts each item into both the fixed array indexed by the BB_VOD_* constants and the
 * vector that drawing and hit-testing walk, so a vector position always equals its constant.
 * Callers change enable or check state through SetItemEnable and SetItemCheck, which schedule a
 * redraw, and onDraw picks each item's bitmap from those flags. onTouchEvent maps x to a slot and
 * keeps the pressed item in m_PreSelectitem and m_iItemID. It posts a delayed long-press check on
 * ACTION_DOWN, then reports either onBottomBarLongTouch from the Handler or onBottomBarTouch on
 * ACTION_UP.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Vector;


public class BottomBar extends View
{
    /**
     * Each value is both an index into m_aBottomBarItem and a position in m_vecItem, because the
     * constructor adds the items in exactly this order.
     */
    public static final int BB_VOD_GOTOFIRST = 0;
    public static final int BB_VOD_BACKWARD = 1;
    public static final int BB_VOD_PAUSE = 2;
    public static final int BB_VOD_FORWARD = 3;
    public static final int BB_VOD_GOTOLAST = 4;

    /**
     * Both callbacks receive the slot index of the last ACTION_DOWN, which on a "VOD" bar equals a
     * BB_VOD_* value.
     */
    public interface Listener
    {
        public void onBottomBarTouch(int iItemID);
        public void onBottomBarLongTouch(int iItemID);

    }

    /**
     * Per-button state: m_bTouch marks the item as pressed right now, m_bChecked flips on release
     * when m_bCheckMode is set, and m_bEnable decides whether a touch presses it and which bitmap
     * onDraw uses. A null m_IMG_Touch or m_IMG_Disable falls back to m_IMG_Normal.
     */
    public static class BottomBarItem
    {
        public String   name           = "";
        public Bitmap   m_IMG_Normal   = null;
        public Bitmap   m_IMG_Disable  = null;
        public Bitmap   m_IMG_Touch    = null;
        public boolean  m_bCheckMode   = false;
        public boolean  m_bChecked     = false;
        public boolean  m_bTouch       = false;
        public boolean  m_bEnable      = false;
    };

	private String  m_strType;
    /**
     * Iteration order sets both the drawing order from left to right and the slot a touch hits.
     * The vector is empty for any type other than "VOD".
     */
    private Vector<BottomBarItem> m_vecItem = new Vector<BottomBarItem>();
    private Listener   m_Listener      = null;
    private Resources         m_Resource;
    private Rect              m_rcBackDest;
    private Rect              m_rcBackSrc;
    private Bitmap            m_IMG_Back;
    private Rect              m_rcBtnEnableDest;
    private Rect              m_rcBtnEnableSrc;
    private Bitmap            m_IMG_BtnEnable;
    private Paint                       m_stPaint = new Paint();
    /**
     * Holds the same item objects as m_vecItem, so a flag changed through either collection is
     * seen by both.
     */
    private BottomBarItem[] m_aBottomBarItem = new BottomBarItem[5];

    /**
     * Set by CheckForLongPress once the long-press callback has fired, and cleared on each
     * ACTION_DOWN; while it is true, ACTION_UP reports no click.
     */
    private boolean             mHasPerformedLongPress;
    private CheckForLongPress   mPendingCheckForLongPress;
    /**
     * Slot index of the last ACTION_DOWN, even for a disabled item. A slop move or a cancel resets
     * it to 0.
     */
    private int               m_iItemID;
    /**
     * The enabled item currently pressed. While it is set, a touch landing in another slot only
     * releases it.
     */
    private BottomBarItem       m_PreSelectitem;
    /**
     * Position of the ACTION_DOWN, used by ACTION_MOVE to measure movement against mTouchSlop.
     */
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    /**
     * Created in the constructor, so it posts the long-press check to the looper of the thread
     * that builds the view.
     */
    private Handler mHandler  = null;
    private int mTouchSlop;

    public BottomBar(Context context, Listener listener, String strType)
    {
        super(context);

        m_strType = strType;

        m_Resource = context.getResources();

        mHandler    = new Handler();
        mTouchSlop  = ViewConfiguration.get(context).getScaledTouchSlop();

        // Both source rectangles below cover the whole bitmap, so onDraw stretches the full
        // background image over the full view size.
        m_IMG_Back = BitmapFactory.decodeResource(m_Resource, R.drawable.normal, Global.m_BitmapOption);
        m_IMG_BtnEnable = BitmapFactory.decodeResource(m_Resource, R.drawable.over, Global.m_BitmapOption);
        m_rcBackDest = new Rect();
        m_rcBackSrc = new Rect(0, 0, m_IMG_Back.getWidth(), m_IMG_Back.getHeight());
        m_rcBtnEnableDest = new Rect();
        m_rcBtnEnableSrc  = new Rect(0, 0, m_IMG_BtnEnable.getWidth(), m_IMG_BtnEnable.getHeight());

        // compareTo == 0 is an exact, case-sensitive match. Any other type leaves m_vecItem empty
        // and every array entry null, so the item accessors below need a "VOD" bar.
        if(m_strType.compareTo("VOD") == 0)
        {
            // Every item starts disabled with m_bCheckMode on. Until SetItemEnable(id, true) is
            // called, the item draws its normal image and ignores presses. Once it is enabled,
            // each completed press toggles m_bChecked.
            m_aBottomBarItem[BB_VOD_GOTOFIRST] = new BottomBarItem();
            m_aBottomBarItem[BB_VOD_GOTOFIRST].name = "gotoFirst";
            m_aBottomBarItem[BB_VOD_GOTOFIRST].m_IMG_Normal   = BitmapFactory.decodeResource(m_Resource, R.drawable.backvideo_normal, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_GOTOFIRST].m_IMG_Touch   = BitmapFactory.decodeResource(m_Resource, R.drawable.backvideo_click,  Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_GOTOFIRST].m_bCheckMode   = true;
            m_aBottomBarItem[BB_VOD_GOTOFIRST].m_bEnable  = false;
            m_vecItem.add(m_aBottomBarItem[BB_VOD_GOTOFIRST]);

            m_aBottomBarItem[BB_VOD_BACKWARD] = new BottomBarItem();
            m_aBottomBarItem[BB_VOD_BACKWARD].name = "backward";
            m_aBottomBarItem[BB_VOD_BACKWARD].m_IMG_Normal   = BitmapFactory.decodeResource(m_Resource, R.drawable.t15secrew_click_1, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_BACKWARD].m_IMG_Touch    = BitmapFactory.decodeResource(m_Resource, R.drawable.t15secrew_click_2, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_BACKWARD].m_bCheckMode   = true;
            m_aBottomBarItem[BB_VOD_BACKWARD].m_bEnable      = false;
            m_vecItem.add(m_aBottomBarItem[BB_VOD_BACKWARD]);

            m_aBottomBarItem[BB_VOD_PAUSE] = new BottomBarItem();
            m_aBottomBarItem[BB_VOD_PAUSE].name = "pause";
            m_aBottomBarItem[BB_VOD_PAUSE].m_IMG_Normal   = BitmapFactory.decodeResource(m_Resource, R.drawable.play_normal, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_PAUSE].m_IMG_Touch    = BitmapFactory.decodeResource(m_Resource, R.drawable.play_click, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_PAUSE].m_bCheckMode   = true;
            m_aBottomBarItem[BB_VOD_PAUSE].m_bEnable      = false;
            m_vecItem.add(m_aBottomBarItem[BB_VOD_PAUSE]);

            m_aBottomBarItem[BB_VOD_FORWARD] = new BottomBarItem();
            m_aBottomBarItem[BB_VOD_FORWARD].name = "forward";
            m_aBottomBarItem[BB_VOD_FORWARD].m_IMG_Normal   = BitmapFactory.decodeResource(m_Resource, R.drawable.t15secff_click_1, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_FORWARD].m_IMG_Touch    = BitmapFactory.decodeResource(m_Resource, R.drawable.t15secff_click_2, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_FORWARD].m_bCheckMode   = true;
            m_aBottomBarItem[BB_VOD_FORWARD].m_bEnable      = false;
            m_vecItem.add(m_aBottomBarItem[BB_VOD_FORWARD]);

            m_aBottomBarItem[BB_VOD_GOTOLAST] = new BottomBarItem();
            m_aBottomBarItem[BB_VOD_GOTOLAST].name = "gotoLast";
            m_aBottomBarItem[BB_VOD_GOTOLAST].m_IMG_Normal   = BitmapFactory.decodeResource(m_Resource, R.drawable.next_normal, Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_GOTOLAST].m_IMG_Touch    = BitmapFactory.decodeResource(m_Resource, R.drawable.next_click,  Global.m_BitmapOption);
            m_aBottomBarItem[BB_VOD_GOTOLAST].m_bCheckMode   = true;
            m_aBottomBarItem[BB_VOD_GOTOLAST].m_bEnable      = false;
            m_vecItem.add(m_aBottomBarItem[BB_VOD_GOTOLAST]);
        }

        // The listener is called without a null check in performOneClick and performLongClick, so
        // it must be non-null before the first touch.
        m_Listener = listener;
    }


    /**
     * iItemID must be a BB_VOD_* value. An unchanged state returns early to skip a redraw.
     * postInvalidate lets this be called off the UI thread.
     */
    public void SetItemEnable(int iItemID, boolean bEnable)
    {
        if(m_aBottomBarItem[iItemID].m_bEnable == bEnable)
        {
            return;
        }

        m_aBottomBarItem[iItemID].m_bEnable = bEnable;

        postInvalidate();
    }

    /**
     * iItemID must be a BB_VOD_* value on a "VOD" bar; anything outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean GetItemEnable(int iItemID)
    {
        return m_aBottomBarItem[iItemID].m_bEnable;
    }

    public boolean IsItemCheck(int iItemID)
    {
        return m_aBottomBarItem[iItemID].m_bChecked;
    }

    /**
     * Works like SetItemEnable. A checked, enabled item is drawn with its touch image, even when
     * it is not pressed.
     */
    public void SetItemCheck(int iItemID, boolean bCheck)
    {
        if(m_aBottomBarItem[iItemID].m_bChecked == bCheck)
        {
            return;
        }

        m_aBottomBarItem[iItemID].m_bChecked = bCheck;

        postInvalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        int nWidth = getWidth();
        int nHeight = getHeight();
        // Each item gets an equal slot, and the integer division leaves any remainder unused at
        // the right. Example: 500 px wide with 5 items gives 100 px slots. A bar without items
        // draws just its background.
        int nItemWidth = m_vecItem.size() == 0 ? 0 : nWidth/m_vecItem.size();

        m_rcBackDest.set(0, 0, nWidth, nHeight);
        canvas.drawBitmap(m_IMG_Back, m_rcBackSrc, m_rcBackDest, m_stPaint);

        // Icons are sized by the dp table in getWidth(String) and getHeight(String), not by the
        // slot width, so a slot narrower than its icon makes neighbouring icons overlap.
        for(int i = 0; i < m_vecItem.size(); i++)
        {
            BottomBarItem bBtnItem = m_vecItem.elementAt(i);
            Bitmap mBitmap;

            float mWidth    = getWidth(bBtnItem.name);
            float mHeight   = getHeight(bBtnItem.name);

            // An enabled item shows m_IMG_Normal only when it is neither pressed nor checked, and
            // otherwise shows m_IMG_Touch. A disabled item shows m_IMG_Disable. Example: an
            // enabled, checked "pause" item shows play_click even after release.
            if(true == bBtnItem.m_bEnable)
            {
                if((bBtnItem.m_bTouch == false) && (bBtnItem.m_bChecked == false))
                {
                    mBitmap = Bitmap.createScaledBitmap(bBtnItem.m_IMG_Normal, (int)mWidth,  (int)mHeight, true);
                }
                else
                {
                    if(null != bBtnItem.m_IMG_Touch)
                    {
                        mBitmap = Bitmap.createScaledBitmap(bBtnItem.m_IMG_Touch, (int)mWidth,  (int)mHeight, true);
                    }
                    else
                    {
                        mBitmap = Bitmap.createScaledBitmap(bBtnItem.m_IMG_Normal, (int)mWidth,  (int)mHeight, true);
                    }

                }
            }
            else
            {
                if(null != bBtnItem.m_IMG_Disable)
                {
                    mBitmap = Bitmap.createScaledBitmap(bBtnItem.m_IMG_Disable, (int)mWidth, (int)mHeight, true);
                }
                else
                {
                    mBitmap = Bitmap.createScaledBitmap(bBtnItem.m_IMG_Normal, (int)mWidth, (int)mHeight, true);
                }
            }

            if(null != mBitmap)
            {
                // centre the icon inside its slot
                canvas.drawBitmap(mBitmap, nItemWidth*i+(nItemWidth-mBitmap.getWidth())/2, (nHeight-mBitmap.getHeight())/2, m_stPaint);
            }
        }

    }

    /**
     * Uses the system display density. Example: at density 2.0, 24 dp becomes 48 px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * An overload separate from View.getWidth(): it returns 18.67 dp, or 24 dp for "backward" and
     * "forward", converted to px. Example: at density 3.0, 18.67 dp gives 56.01 px, which onDraw
     * truncates to 56.
     */
    private float getWidth(String name) {
        float mWidth = 18.67f;

        if(name.equalsIgnoreCase("backward") || name.equalsIgnoreCase("forward")) {
            mWidth = 24.0f;
        }

        return dpToPx(mWidth);
    }

    /**
     * Returns 20 dp, or 24 dp for "backward" and "forward", converted to px like getWidth(String).
     */
    private float getHeight(String name) {
        float mHeight = 20.0f;

        if(name.equalsIgnoreCase("backward") || name.equalsIgnoreCase("forward")) {
            mHeight = 24.0f;
        }

        return dpToPx(mHeight);
    }

    /**
     * The same Paint draws both the background and the icons, so the alpha (0 to 255) applies to
     * both. It takes effect at the next draw, because nothing is invalidated here.
     */
    public void Set_Alpha(int iAlpha)
    {
        m_stPaint.setAlpha(iAlpha);
    }


    /**
     * Clears the flag and reuses a single runnable. The delay is the system long-press timeout
     * minus iDelayTime; the only call passes 0, so a 500 ms timeout waits the full 500 ms.
     */
    private void postCheckForLongClick(int iDelayTime)
    {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null)
        {
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout()-iDelayTime);
    }

    /**
     * Does nothing if no runnable has been created yet.
     */
    private void removeLongPressCallback()
    {
        if (mPendingCheckForLongPress != null)
        {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * Runs on mHandler after the delay. performLongClick always returns true here, so the flag is
     * always set, and that is what stops ACTION_UP from reporting a click.
     */
    class CheckForLongPress implements Runnable
    {
        public void run()
        {
            if (performLongClick())
            {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * Reports the slot of the last ACTION_DOWN. ACTION_DOWN posts the check whether or not that
     * item is enabled, so a held disabled slot is reported here too. Clearing m_bTouch stops the
     * release from toggling the check state.
     */
    public boolean performLongClick()
    {
        m_Listener.onBottomBarLongTouch(m_iItemID);
        m_aBottomBarItem[m_iItemID].m_bTouch = false;

        return true;
    }

    /**
     * Reports the slot saved at the last ACTION_DOWN.
     */
    private void performOneClick()
    {
        System.out.println("Perform One Click");
        {
            m_Listener.onBottomBarTouch(m_iItemID);
            return;
        }
    }

    /**
     * Returns false on an empty bar so the gesture is not claimed. Otherwise it returns true, so
     * the view keeps receiving the MOVE, UP and CANCEL events of the gesture.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        System.out.println("OnTouchEvent\n\n");

        if(m_vecItem.size() == 0)
        {
            return false;
        }

        // Uses the same slot width as onDraw, so hit areas line up with the drawn icons.
        int nItemWidth = getWidth()/m_vecItem.size();
        System.out.println("nItemWidth  " + nItemWidth);
        int x = ((int)event.getX());
        System.out.println("x  " + (int)event.getX());
        // The slot comes from x alone. Example: with 100 px slots, x = 250 picks index 2. A finger
        // past either edge, or on the unused remainder at the right, takes the nearest slot.
        int iIndex = x/nItemWidth;
        if(iIndex < 0)
            iIndex = 0;
        else if(iIndex >= m_vecItem.size())
            iIndex = m_vecItem.size() - 1;
        BottomBarItem bBtnItem = m_vecItem.elementAt(iIndex);

        System.out.println("Name ===" + bBtnItem.name);

        // When the finger enters a different slot while an earlier item is still pressed, the
        // event is consumed only to release that item, whatever its action. Example: press
        // "pause", then drag into "forward": the first event over "forward" clears pause's
        // m_bTouch, and the release then reports no click.
        if(m_PreSelectitem != null && m_PreSelectitem != bBtnItem)
        {
            System.out.println("1");
            System.out.println("OnTouchEvent\n\n");
            m_PreSelectitem.m_bTouch = false;
            m_PreSelectitem = null;
            System.out.println("Post Invalidate");
            postInvalidate();
            return true;
        }

        System.out.println("Select OnTouchEvent\n\n");
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mLastMotionX = event.getX();
            mLastMotionY = event.getY();
            if(bBtnItem.m_bEnable)
            {
                System.out.println("3");
                bBtnItem.m_bTouch    = true;
                m_PreSelectitem = bBtnItem;
            }

            // Stored even for a disabled item, because the long-press check posted below fires
            // regardless of enable state.
            m_iItemID = iIndex;

            mHasPerformedLongPress = false;
            {
                postCheckForLongClick(0);
            }

            postInvalidate();
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            System.out.println("4");
            float x1 = event.getX();
            float y1 = event.getY();

            int deltaX = Math.abs((int)(mLastMotionX - x1));
            int deltaY = Math.abs((int)(mLastMotionY - y1));
            // Movement equal to or greater than the slop on either axis cancels the press.
            // Example: with a 16 px slop, moving 20 px sideways unpresses the item and removes the
            // pending long-press check.
            if (deltaX >= mTouchSlop || deltaY >=  mTouchSlop)
            {
                if(bBtnItem.m_bEnable)
                {
                    System.out.println("5");
                    bBtnItem.m_bTouch    = false;
                }

                if(!mHasPerformedLongPress)
                {
                    System.out.println("6");
                    removeLongPressCallback();
                }

                m_iItemID = 0;
                postInvalidate();
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if(bBtnItem.m_bEnable)
            {
                System.out.println("7");
                bBtnItem.m_bTouch    = false;
            }

            if(!mHasPerformedLongPress)
            {
                System.out.println("8");
                removeLongPressCallback();
            }

            m_iItemID = 0;
            m_PreSelectitem = null;
            postInvalidate();

        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            if(bBtnItem.m_bEnable)
            {
                System.out.println("9");
                // Release ends the selection, so a following touch in another slot is handled as a
                // press of its own.
                m_PreSelectitem = null;
                // m_bTouch is false here after a slop move, a long press or a press consumed to
                // clear another slot, so in those cases neither the checked state nor a click is
                // reported.
                if(bBtnItem.m_bTouch)
                {
                    if(bBtnItem.m_bCheckMode)
                    {
                        System.out.println("11");
                        // XOR with true flips the flag, so the first completed press checks the
                        // item and the next one unchecks it.
                        bBtnItem.m_bChecked ^= true;
                    }

                    bBtnItem.m_bTouch = false;

                    // The click is reported unless a long press already fired.
                    if(!mHasPerformedLongPress)
                    {
                        System.out.println("12");
                        removeLongPressCallback();
                        performOneClick();
                    }
                }

            }

            // Repeated outside the enabled branch, so releasing a disabled slot also stops its
            // pending long-press check.
            if(!mHasPerformedLongPress)
            {
                System.out.println("13");
                removeLongPressCallback();
            }

            postInvalidate();
        }

        return true;
    }
}
