/*
 * Shows one camera channel's video, live or playback, by copying pixel arrays into a bitmap kept
 * in the Global.m_abitmapMain slot picked by this view's id, and using that bitmap as the
 * background of one of two BitmapViews. setViewLayoutMode creates or replaces the bitmap and
 * records which channel range is accepted; SetImage writes frames from that range into it under a
 * lock on the bitmap and requests a redraw. In playback, a frame of a new size posts a message to
 * m_ViewEvent, and handleMessage calls setViewLayoutMode to rebuild the bitmap at that size, so
 * later frames fit. One finger pans and two fingers pinch-resize the scale view, while the
 * TitleView overlay turns swipes into fling callbacks and taps into single or double touches
 * through a worker thread. The visibility setters keep at most one of the PTZ, channel and grade
 * panels showing.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Queue;

public class DVRView extends FrameLayout implements View.OnTouchListener, Handler.Callback {

    /**
     * Compared with m_iViewType, which the constructor sets once from its LIVE-or-not argument.
     */
    private final int VIEWTYPE_LIVE = 0;
    private final int VIEWTYPE_VOD = 1;

    /**
     * Starts at Global.PC_Pause; the playback speed label is drawn only while this differs from
     * PC_Pause.
     */
    private int m_iPlayStatus;
    private int m_iViewType;
    /**
     * Matched against the Global.PS_ constants to pick the speed label; a value matching none of
     * them draws no label.
     */
    private int m_iVODPlaySpeed;

    /**
     * Drawn at the bottom-right corner when m_abPTZEnable[0] is true, so it must be set through
     * SetImagePTZ before that flag is.
     */
    private Bitmap m_IMG_PTZ;

    /**
     * Last raw pointer position of a one-finger drag; 0,0 means no drag is under way, so the next
     * move takes its own position as the start and scrolls nothing.
     */
    protected int m_iScrollCurrentX = 0;
    protected int m_iScrollCurrentY = 0;
    /**
     * Finger spread of the current pinch; 0 means no pinch yet, so the next two-finger move
     * records its spread as the baseline.
     */
    protected int m_iScaleCurrentX = 0;
    protected int m_iScaleCurrentY = 0;
    protected float m_fScrollCenterRatioX = 0f;     /* Scroll focus Ratio X */
    protected float m_fScrollCenterRatioY = 0f;     /* Scroll focus Ratio Y */
    /**
     * Zoom of the scale view, kept within 0.5 to 3.5 during a pinch, snapped into 1.0 to 3.0 when
     * the finger lifts, and reset to 1 on leaving scale mode.
     */
    private float m_fScaleFactor = 1.0f;
    public float m_flScale;
    /**
     * True while the scale view is attached and carries the bitmap; SetImage and setViewLayoutMode
     * read it to choose the view they draw into.
     */
    private boolean m_bScale;
    /**
     * Its getId() indexes Global.m_abitmapMain in every bitmap method, so the id must be a valid
     * index before any of them runs, and views with the same id share one bitmap.
     */
    private DVRView m_DVRView = this;

    private ImageView img;
    /**
     * m_BitmapView is the normal picture; m_BitmapScaleView sits in m_ScaleViewContainer, which is
     * added only in scale mode.
     */
    private BitmapView m_BitmapView;
    private ConstraintLayout m_BitmapViewContainer;
    private BitmapView m_BitmapScaleView;
    private ConstraintLayout m_ScaleViewContainer;

    private Canvas canvas;

    /**
     * m_arcDraw is the area the picture fills and m_arcDrawImage the image rectangle inside it; an
     * image rectangle of all zeros tells GetDrawRect to compute it anew.
     */
    private Rect[] m_arcDraw;
    private Rect[] m_arcDrawImage;
    /**
     * Frames are taken only from channels from m_iLayoutStart to m_iLayoutEnd; m_iLayoutCount is
     * the number of slots, which is one.
     */
    public int m_iLayoutStart, m_iLayoutEnd, m_iLayoutCount;
    /**
     * Only mode 1 gets rectangles from ResetDrawRect; any other mode leaves both rectangles empty.
     */
    private int m_iLayoutMode;

    private DVRViewListener m_Listener;
    /**
     * Runs handleMessage on the looper of the thread that builds this view, so a bitmap or size
     * change asked for from any thread is carried out there, after the current call has returned.
     */
    public Handler m_ViewEvent = new Handler(this);

    private UIPTZView m_PTZView;
    private UIPresetAndChannelView m_ChannelView;
    private UIGradeView m_GradeView;

    /**
     * One entry per slot; the title starts as an empty string and is drawn at the top-left by
     * TitleView.
     */
    private String[] m_astrCameraTitle;
    private boolean[] m_abPTZEnable;

    /**
     * Only the exact string LIVE selects live view; any other value, including lowercase live,
     * selects playback.
     */
    public DVRView(Context context, final int iScreenWidth, ActivityEventLogVideo ptzListener, ActivityEventLogVideo channelListener, ActivityEventLogVideo gradeListener, DVRViewListener Listener, String strLiveOrVod) {
        super(context);


        m_iPlayStatus = Global.PC_Pause;
        if (strLiveOrVod.compareTo("LIVE") == 0) {
            m_iViewType = VIEWTYPE_LIVE;
        } else {
            m_iViewType = VIEWTYPE_VOD;
        }

        // One slot: start and end are channel 0 and each per-slot array has a single entry.
        m_iLayoutMode = 1;
        m_iLayoutStart = 0;
        m_iLayoutEnd = 0;
        m_iLayoutCount = 1;
        m_arcDraw = new Rect[m_iLayoutCount];
        m_arcDrawImage = new Rect[m_iLayoutCount];
        m_astrCameraTitle = new String[m_iLayoutCount];
        m_abPTZEnable = new boolean[m_iLayoutCount];

        m_astrCameraTitle[0] = new String();
        // Both rectangles start as the video area from Global.VideoDisplay until ResetDrawRect
        // replaces them.
        m_arcDraw[0] = new Rect(Global.VideoDisplay.videoLeft, Global.VideoDisplay.videoTop, Global.VideoDisplay.videoRight, Global.VideoDisplay.videoBottom);
        m_arcDrawImage[0] = new Rect(Global.VideoDisplay.videoLeft, Global.VideoDisplay.videoTop, Global.VideoDisplay.videoRight, Global.VideoDisplay.videoBottom);

        // The height of the video area sizes both containers and both bitmap views, for example
        // top 200 and bottom 808 give 608.
        int t = Global.VideoDisplay.videoTop;
        int b = Global.VideoDisplay.videoBottom;
        int height = b-t;
        System.out.println("top ===" + t);
        System.out.println("bottom ===" + b);
        System.out.println("height ===" + height);

        //Bitmap
        m_BitmapViewContainer= new ConstraintLayout(context);
        // Full width and the video height; the top margin set below moves the container down to
        // the video area's top.
        FrameLayout.LayoutParams BitmapViewContainerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        m_BitmapViewContainer.setLayoutParams(BitmapViewContainerParams);
        m_BitmapViewContainer.setId(R.id.BitMapView);

        m_BitmapView = new BitmapView(context);
        ConstraintLayout.LayoutParams BitMapViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
        m_BitmapView.setLayoutParams(BitMapViewParams);
        m_BitmapView.setId(R.id.BitMap);

        m_BitmapViewContainer.addView(m_BitmapView);

        BitmapViewContainerParams = (FrameLayout.LayoutParams)m_BitmapViewContainer.getLayoutParams();
        BitmapViewContainerParams.setMargins(0, t, 0, b);
        m_BitmapViewContainer.setLayoutParams(BitmapViewContainerParams);
        // Only the normal container is added now; the scale container waits until
        // setScaleMode(true) adds it.
        addView(m_BitmapViewContainer);

        m_ScaleViewContainer= new ConstraintLayout(context);
        // The scale container takes the video width from Global rather than matching its parent.
        FrameLayout.LayoutParams ScaleViewContainerParams = new FrameLayout.LayoutParams(
                Global.VideoDisplay.videoWidth, height);
        m_ScaleViewContainer.setLayoutParams(ScaleViewContainerParams);
        m_ScaleViewContainer.setId(R.id.VLinerLayout);

        m_BitmapScaleView = new BitmapView(context);
        ConstraintLayout.LayoutParams BitMapScaleViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
        m_BitmapScaleView.setLayoutParams(BitMapScaleViewParams);
        m_BitmapScaleView.setId(R.id.BitmapScaleView);

        ScaleViewContainerParams = (FrameLayout.LayoutParams)m_ScaleViewContainer.getLayoutParams();
        ScaleViewContainerParams.setMargins(0, t, 0, b);
        m_ScaleViewContainer.setLayoutParams(ScaleViewContainerParams);

        // The scale view now sits in its container, but neither is in the view tree until scale
        // mode begins.
        m_ScaleViewContainer.addView(m_BitmapScaleView);

        // The PTZ, channel and grade panels lie over the picture, hidden until one is shown.
        m_PTZView = new UIPTZView(context, ptzListener);
        // These three panels are added after the picture container, so they draw over it.
        m_ChannelView = new UIPresetAndChannelView(context, false, channelListener);
        m_GradeView = new UIGradeView(context, gradeListener);
        addView(m_PTZView);
        addView(m_ChannelView);
        addView(m_GradeView);
        // Hides all three panels at the start.
        setPTZControlVisible(false);


        // Must be non-null: setScaleMode and the TitleView gestures call it without a null check.
        this.m_Listener = Listener;

    }

    /**
     * Multiplies by the system display density and truncates, for example 10 dp at density 2.625
     * gives 26.25, stored as 26 px.
     */
    public static int dpToPx(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Divides and truncates, so a round trip can lose a unit, for example 26 px at density 2.625
     * gives 9.9, stored as 9 dp.
     */
    public static int pxToDp(int px)
    {
        return (int) (px/ Resources.getSystem().getDisplayMetrics().density);
    }


    public void SetSystemInfo(Global.VMSystemInfo systemInfo) {

    }

    /**
     * Passed straight to the channel panel; nothing here keeps the count.
     */
    public void SetChannelCount(int ChannelCountInfo) {
        m_ChannelView.SetChannelCount(ChannelCountInfo);
    }

    /**
     * View.isShown is true only when the panel and all its ancestors are visible, so a hidden
     * parent makes this false too.
     */
    public boolean isShownPresetControl() {
        return m_ChannelView.isShown();
    }

    /**
     * Showing one panel hides the other two, and hiding hides all three, whichever was showing;
     * the grade and channel setters below follow the same rule.
     */
    public void setPTZControlVisible(boolean bVisible) {
        if (true == bVisible) {
            m_PTZView.setVisibility(VISIBLE);
            m_ChannelView.setVisibility(INVISIBLE);
            m_GradeView.setVisibility(INVISIBLE);
        } else {
            m_PTZView.setVisibility(INVISIBLE);
            m_ChannelView.setVisibility(INVISIBLE);
            m_GradeView.setVisibility(INVISIBLE);
        }
    }

    public void setGradeControlVisible(boolean bVisible) {
        if (true == bVisible) {
            m_PTZView.setVisibility(INVISIBLE);
            m_ChannelView.setVisibility(INVISIBLE);
            m_GradeView.setVisibility(VISIBLE);
        } else {
            m_PTZView.setVisibility(INVISIBLE);
            m_ChannelView.setVisibility(INVISIBLE);
            m_GradeView.setVisibility(INVISIBLE);
        }
    }

    public void setChannelControlVisible(boolean bVisible) {
        if (true == bVisible) {
            m_PTZView.setVisibility(INVISIBLE);
            m_ChannelView.setVisibility(VISIBLE);
            m_GradeView.setVisibility(INVISIBLE);
        } else {
            m_PTZView.setVisibility(INVISIBLE);
            m_ChannelView.setVisibility(INVISIBLE);
            m_GradeView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns the normal view even in scale mode, when frames go to the scale view instead.
     */
    public BitmapView GetBitmapView() {
        return (m_BitmapView);
    }

    /**
     * Null until setViewLayoutMode has first made a bitmap for this view's slot.
     */
    public Bitmap GetCurBitmapView() {
        if (Global.m_abitmapMain[m_DVRView.getId()] != null) {
            return Global.m_abitmapMain[m_DVRView.getId()];
        } else {
            return null;
        }
    }

    /**
     * One finger pans the view; two fingers change m_fScaleFactor by the change in their
     * horizontal spread and resize the scale view while scale mode is on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if( 1 == motionEvent.getPointerCount() ) {

            // Down, up and every other non-move event clear the drag origin, so each drag starts
            // over from its first move.
            if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                m_iScrollCurrentX = 0;
                m_iScrollCurrentY = 0;
            } else {
                if (0 == m_iScrollCurrentX && 0 == m_iScrollCurrentY) {
                    m_iScrollCurrentX = (int) motionEvent.getRawX();
                    m_iScrollCurrentY = (int) motionEvent.getRawY();
                }

                int x = (int) motionEvent.getRawX();
                int y = (int) motionEvent.getRawY();

                // Moves by previous minus current position, so the content follows the finger: a
                // move 20 px to the right gives scrollBy(-20, 0).
                scrollBy(m_iScrollCurrentX - x, m_iScrollCurrentY - y);

                m_iScrollCurrentX = (int) motionEvent.getRawX();
                m_iScrollCurrentY = (int) motionEvent.getRawY();
            }

        } else if (2 == motionEvent.getPointerCount() ) {

            // Positions relative to this view, unlike the raw screen positions used for one-finger
            // panning.
            int x1 = (int)motionEvent.getX (0);
            int x2 = (int)motionEvent.getX (1);
            int y1 = (int)motionEvent.getY (0);
            int y2 = (int)motionEvent.getY (1);

            if( motionEvent.getAction() == MotionEvent.ACTION_MOVE ) {

                // The first move of a pinch only sets the baseline, so it changes the factor by
                // nothing.
                if( 0 == m_iScaleCurrentX || 0 == m_iScaleCurrentY ) {

                    m_iScaleCurrentX = Math.abs(x2 - x1);
                    m_iScaleCurrentY = Math.abs(y2 - y1);
                }

                // Only the horizontal spread counts and the change is added twice: on a 1080 px
                // wide view, a spread going from 540 to 594 adds 54/1080 = 0.05 twice, taking 1.0
                // to 1.1; a shrinking spread subtracts the same way.
                if( m_iScaleCurrentX < Math.abs(x2 - x1) ) {

                    m_fScaleFactor += ((float) (Math.abs(x2-x1) - m_iScaleCurrentX) / (float) getWidth());
                    m_fScaleFactor += ((float) (Math.abs(x2-x1) - m_iScaleCurrentX) / (float) getWidth());
                    System.out.println(m_fScaleFactor);
                } else {

                    m_fScaleFactor -= ((float) (m_iScaleCurrentX - Math.abs(x2-x1)) / (float) getWidth());
                    m_fScaleFactor -= ((float) (m_iScaleCurrentX - Math.abs(x2-x1)) / (float) getWidth());
                    System.out.println(m_fScaleFactor);
                }

                // Keeps the factor between 0.5 and 3.5 while the fingers are still down.
                if( 0.5 > m_fScaleFactor ) {

                    m_fScaleFactor = 0.5f;
                } else if( 3.5 < m_fScaleFactor) {

                    m_fScaleFactor = 3.5f;
                }

                // The scale view becomes the view size times the factor, for example 1080 by 608
                // at 1.5 gives 1620 by 912.
                if (true == m_bScale) {
                    int w = m_BitmapScaleView.getLayoutParams().width;
                    int h = m_BitmapScaleView.getLayoutParams().height;

                    m_BitmapScaleView.setLayoutParams(new ConstraintLayout.LayoutParams((int) (getWidth() * m_fScaleFactor), (int) (getHeight() * m_fScaleFactor)));
                }
                // The new spread becomes the baseline, so each move adds only the change since the
                // last move.
                m_iScaleCurrentX = Math.abs(x2-x1);
            }
        }

        // Runs when the last finger lifts; it acts only if a pinch set a baseline, so a plain
        // one-finger tap changes no zoom.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            if ( 0 != m_iScaleCurrentX || 0 != m_iScaleCurrentY ) {


                // Snaps the factor into 1.0 to 3.0, so 0.7 becomes 1.0 and 3.4 becomes 3.0, then
                // sizes the scale view to match.
                if( 1.0 > m_fScaleFactor ) {

                    m_fScaleFactor = 1.0f;
                } else if( 3.0 < m_fScaleFactor) {

                    m_fScaleFactor = 3.0f;
                }

                if (true == m_bScale) {
                    int w = m_BitmapScaleView.getLayoutParams().width;
                    int h = m_BitmapScaleView.getLayoutParams().height;
                    m_BitmapScaleView.setLayoutParams(new ConstraintLayout.LayoutParams((int) (getWidth() * m_fScaleFactor), (int) (getHeight() * m_fScaleFactor)));
                }

                // Clearing the baseline makes the next pinch start fresh.
                m_iScaleCurrentX = 0;
                m_iScaleCurrentY = 0;

                m_fScrollCenterRatioX = 0f;
                m_fScrollCenterRatioY = 0f;
            }
        }
        // Gives the event to this FrameLayout's own touch handling and returns its result.
        return super.onTouchEvent(motionEvent);
    }


    /**
     * TitleView reads these when it next draws; nothing here asks for a redraw, so the label
     * changes only on the next draw.
     */
    public void setVODPlayStatus(int iStatus, int iSpeed) {
        m_iPlayStatus = iStatus;
        m_iVODPlaySpeed = iSpeed;
    }

    public boolean isShownScale() {
        return m_bScale;
    }

    /**
     * Only one of the two views carries the bitmap as its background at a time, and the scale
     * container is in the view only while scaling. Leaving scale mode resets the factor to 1. The
     * listener is told the mode even when it did not change.
     */
    public void setScaleMode(boolean bScale) {
        // Nothing changes when the mode is already the requested one.
        if (m_bScale != bScale) {
            m_bScale = bScale;
            if (true == m_bScale) {
                // The same bitmap moves to the scale view in a new drawable, and the normal view
                // is hidden and cleared so only one view shows it.
                m_BitmapView.setVisibility(INVISIBLE);
                m_BitmapView.setBackgroundDrawable(null);
                BitmapDrawable bmpDrawable = new BitmapDrawable(Global.m_abitmapMain[m_DVRView.getId()]);
                m_BitmapScaleView.setBackgroundDrawable(bmpDrawable);

                // The scale view starts at the size of this view, matching a factor of 1.
                m_BitmapScaleView.setLayoutParams(new ConstraintLayout.LayoutParams(getWidth(), getHeight()));
                addView(m_ScaleViewContainer);
            } else {
                // Removing the container and restoring the factor to 1 means the next scale mode
                // starts unzoomed.
                removeView(m_ScaleViewContainer);
                m_fScaleFactor = 1.0f;
                m_BitmapView.setVisibility(VISIBLE);
                m_BitmapScaleView.setBackgroundDrawable(null);
                BitmapDrawable bmpDrawable = new BitmapDrawable(Global.m_abitmapMain[m_DVRView.getId()]);
                m_BitmapView.setBackgroundDrawable(bmpDrawable);
            }
        }
        m_Listener.onDVRViewScaleMode(m_bScale);
    }

    /**
     * Live view asks for a 300 by 300 bitmap whatever the new size is; playback fits its
     * rectangles to the new size and, when the normal view's size differs from the image
     * rectangle, posts a resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        System.out.println("onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);

        if (m_iViewType == VIEWTYPE_LIVE) {
            setViewLayoutMode(m_iLayoutMode, m_iLayoutStart, m_iLayoutEnd, 300, 300);
        } else {

            if (VIEWTYPE_VOD == m_iViewType) {
                // ResetDrawRect sets the image rectangle to 0,0,300,300, which is not all zeros,
                // so GetDrawRect returns it unchanged and w2 and h2 are each 300.
                ResetDrawRect(1, w, h);
                int w2 = GetDrawRect(m_iLayoutStart, 300, 300).width();
                int h2 = GetDrawRect(m_iLayoutStart, 300, 300).height();

                // A matching size sends nothing; a differing size is posted so the layout change
                // runs later on the handler's looper instead of inside this size callback.
                if(m_BitmapView.getLayoutParams().width != w2 || m_BitmapView.getLayoutParams().height != h2)
                {
                    if( null != m_ViewEvent )
                    {
                        Message msg = new Message();
                        msg.what = UserDefineMessage.DF_VIEW_RESIZE;
                        msg.arg1 = w2;
                        msg.arg2 = h2;
                        m_ViewEvent.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Zeroing the image rectangle makes the next GetDrawRect compute it again from its window
     * size.
     */
    public void ClearDrawRect() {
        System.out.println("ClearDrawRect");
        for (int i = 0; i < 1; i++) {
            m_arcDrawImage[i].set(0, 0, 0, 0);
        }
    }

    /**
     * Both rectangles are cleared first, so a mode other than 1 leaves them empty; mode 1 sets the
     * image rectangle to 300 by 300 and the draw area to w by h.
     */
    private void ResetDrawRect(int iLayoutMode, int w, int h) {

        System.out.println("ResetDrawRect");
        for (int i = 0; i < 1; i++) {
            m_arcDrawImage[i].set(0, 0, 0, 0);
            m_arcDraw[i].set(0, 0, 0, 0);
        }
        switch (iLayoutMode) {
            case 1:
                m_arcDrawImage[0].set(0, 0, 300, 300);
                m_arcDraw[0].set(0, 0, w, h);
                break;
        }
    }

    /**
     * Sets the range to one channel without rebuilding the bitmap, then blacks it out so the last
     * frame of the old channel does not stay on screen.
     */
    public void SetSelectChannel(int iChannelNo) {
        m_iLayoutStart = iChannelNo;
        m_iLayoutEnd = iChannelNo;
        clearView();
    }

    /**
     * w and h are the bitmap size. The bitmap is made when the slot is empty, remade when size,
     * range or mode changed, and otherwise kept; each path then sets it as background of the
     * active view.
     */
    public void setViewLayoutMode(int iLayoutMode, int iChannelStart, int iChannelEnd, int w, int h) {

        if (0 == w || 0 == h) return;

        // The range holds at most m_iLayoutCount channels from the start. With one slot, the end is
        // the start.
        if (iChannelEnd >= iChannelStart + m_iLayoutCount - 1) iChannelEnd = iChannelStart + m_iLayoutCount - 1;

        // Runs before any bitmap work, so the draw area becomes 0,0,w,h even if making the bitmap
        // fails below.
        ResetDrawRect(iLayoutMode, w, h);

        if (m_iViewType == VIEWTYPE_LIVE) {

            // A failure to make the first live bitmap is swallowed, and the range is still
            // recorded below.
            if( Global.m_abitmapMain[m_DVRView.getId()] == null )
            {
                try {

                    Global.m_abitmapMain[m_DVRView.getId()] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(Global.m_abitmapMain[m_DVRView.getId()]);

                    if( true == m_bScale )
                    {
                        m_BitmapScaleView.setBackgroundDrawable( bmpDrawable );
                    }
                    else
                    {
                        m_BitmapView.setBackgroundDrawable( bmpDrawable );
                    }

                } catch (Exception e) { }
            } else {
                // SetImage writes under the same lock, so a frame is never copied into the bitmap
                // while it is being replaced.
                synchronized( Global.m_abitmapMain[m_DVRView.getId()] )
                {
                    // Any change rebuilds: the same 300 by 300 size but a start channel going from
                    // 0 to 2 still gives a new bitmap.
                    if( Global.m_abitmapMain[m_DVRView.getId()].getWidth() != w ||
                        Global.m_abitmapMain[m_DVRView.getId()].getHeight() != h ||
                        m_iLayoutStart != iChannelStart ||
                        m_iLayoutEnd != iChannelEnd ||
                        m_iLayoutMode != iLayoutMode
                            )
                    {

                        // The old bitmap's pixel memory is freed before the slot gets a new
                        // bitmap.
                        if( false == Global.m_abitmapMain[m_DVRView.getId()].isRecycled() )
                        {
                            Global.m_abitmapMain[m_DVRView.getId()].recycle();
                        }

                        try {
                            Global.m_abitmapMain[m_DVRView.getId()] = Bitmap.createBitmap(w, h ,Bitmap.Config.ARGB_8888);
                        } catch (Exception e) {
                            // Returning here skips recording the new range, so the next call with
                            // the same arguments compares against the old values and tries again.
                            return;
                        }
                    }

                    // A new drawable is set even when the bitmap was kept, so the view currently
                    // active gets it after a mode switch.
                    try {
                        BitmapDrawable bmpDrawable = new BitmapDrawable(Global.m_abitmapMain[m_DVRView.getId()]);

                        if( true == m_bScale )
                        {
                            m_BitmapScaleView.setBackgroundDrawable( bmpDrawable );
                        }
                        else
                        {
                            m_BitmapView.setBackgroundDrawable( bmpDrawable );
                        }
                    } catch (Exception ignored) { return; }
                }
            }
        } else {

            if( Global.m_abitmapMain[m_DVRView.getId()] == null )
            {

                // Unlike the live branch, a failure here returns before the range and mode are
                // recorded.
                try {
                    // The bitmap takes the frame size w × h that SetImage asked for.
                    Global.m_abitmapMain[m_DVRView.getId()] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(Global.m_abitmapMain[m_DVRView.getId()]);
                    if( true == m_bScale )
                    {
                        m_BitmapScaleView.setBackgroundDrawable( bmpDrawable );
                    }
                    else
                    {
                        m_BitmapView.setBackgroundDrawable( bmpDrawable );
                    }
                } catch (Exception e) { return; }
            } else {
                // Same lock, size and range checks as the live branch; w and h here come from the
                // frame size in the resize message.
                synchronized( Global.m_abitmapMain[m_DVRView.getId()] )
                {

                    if( Global.m_abitmapMain[m_DVRView.getId()].getWidth() != w ||
                        Global.m_abitmapMain[m_DVRView.getId()].getHeight() != h ||
                        m_iLayoutStart != iChannelStart ||
                        m_iLayoutEnd != iChannelEnd ||
                        m_iLayoutMode != iLayoutMode
                            )
                    {

                        if( false == Global.m_abitmapMain[m_DVRView.getId()].isRecycled() )
                        {
                            Global.m_abitmapMain[m_DVRView.getId()].recycle();
                        }

                        try {
                            Global.m_abitmapMain[m_DVRView.getId()] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        } catch (Exception e) { return; }

                    }

                    try {
                        BitmapDrawable bmpDrawable = new BitmapDrawable(Global.m_abitmapMain[m_DVRView.getId()]);

                        if( true == m_bScale )
                        {
                            m_BitmapScaleView.setBackgroundDrawable( bmpDrawable );
                        }
                        else
                        {
                            m_BitmapView.setBackgroundDrawable( bmpDrawable );
                        }
                    } catch (Exception ignored) { return; }
                }
            }
        }

        // Recorded only after the bitmap work succeeded, so later comparisons are against the
        // bitmap actually built.
        m_iLayoutMode = iLayoutMode;
        m_iLayoutStart = iChannelStart;
        m_iLayoutEnd = iChannelEnd;
    }


    /**
     * Stored for TitleView to draw; nothing here draws it.
     */
    public void SetImagePTZ(Bitmap BitmapPTZ)
    {
        m_IMG_PTZ = BitmapPTZ;
    }
    /**
     * Clears both views, so nothing shows until setViewLayoutMode or setScaleMode sets a drawable
     * again.
     */
    public void clearBackgroundDrawable() {

        m_BitmapView.setBackgroundDrawable( null );
        m_BitmapScaleView.setBackgroundDrawable( null );
    }


    /**
     * The null check before locking avoids synchronizing on null; the fill then happens under the
     * lock SetImage uses.
     */
    public void clearView() {
        if( Global.m_abitmapMain[m_DVRView.getId()] == null )
        {
            return;
        }

        synchronized( Global.m_abitmapMain[m_DVRView.getId()] )
        {
            if( Global.m_abitmapMain[m_DVRView.getId()] != null ) {
                Global.m_abitmapMain[m_DVRView.getId()].eraseColor(Color.BLACK);

                // Asks only the normal view to redraw, even in scale mode.
                m_BitmapView.postInvalidate();
            }
        }
    }

    /**
     * Frames from channels outside the current range are dropped. Live view copies a fixed 300 by
     * 300 block; playback copies the whole frame when it matches the bitmap, or asks for a bitmap
     * of the frame's size and drops the frame.
     */
    public void SetImage(int iChanNo, final int[] pixels, int iImageW, int iImageH) {

        System.out.println("SetImage");
        if( m_iLayoutStart > iChanNo ) {
            System.out.println("SetImage 1");
            return;
        }
        if( m_iLayoutEnd < iChanNo ) {
            System.out.println("SetImage 1");
            return;
        }

        if( iChanNo-m_iLayoutStart < 0 ) {
            System.out.println("SetImage 2");
            return;
        }

        BitmapView drawBitmapView = null;

        // Frames go to whichever view holds the bitmap: the scale view in scale mode, the normal
        // view otherwise.
        if( true == m_bScale ) drawBitmapView = m_BitmapScaleView;
        else {
            drawBitmapView = m_BitmapView;
        }

        if( m_iViewType == VIEWTYPE_LIVE ) {
            // Before the first layout makes the bitmap there is nothing to draw into, so the frame
            // is dropped rather than locked on a null slot.
            if( Global.m_abitmapMain[m_DVRView.getId()] == null ) return;
            synchronized( Global.m_abitmapMain[m_DVRView.getId()] )
            {
                if (Global.m_abitmapMain[m_DVRView.getId()] != null) {
                    System.out.println("SetImage 3");

                    // The copy happens only when the bitmap covers the image rectangle; after
                    // ResetDrawRect that is 300 by 300, so a 300 by 300 bitmap passes. pixels must
                    // hold at least 90000 values, row stride 300, and iImageW and iImageH are not
                    // used here.
                    if( Global.m_abitmapMain[m_DVRView.getId()].getWidth() >= ( m_arcDrawImage[ iChanNo-m_iLayoutStart ].left+m_arcDrawImage[ iChanNo - m_iLayoutStart].width() ) &&
                        Global.m_abitmapMain[m_DVRView.getId()].getHeight() >= ( m_arcDrawImage[ iChanNo-m_iLayoutStart ].top+m_arcDrawImage[ iChanNo - m_iLayoutStart].height() ) ) {

                        Global.m_abitmapMain[m_DVRView.getId()].setPixels(pixels, 0, 300, 0, 0,
                                300,
                                300
                        );
                    }
                }
            }

            // Redraws at most once per 33 ms bucket of the current second: frames at 1010 ms and
            // 1025 ms both give bucket 0, so the second one draws nothing, while 1040 ms gives
            // bucket 1 and redraws.
            long lCurrentTime = System.currentTimeMillis();

            if (drawBitmapView.m_lBitmapViewDrawTime != ((lCurrentTime % 1000L) / 33L)) {
                drawBitmapView.m_lBitmapViewDrawTime = ((lCurrentTime % 1000L) / 33L);
                drawBitmapView.postInvalidate();
            }

        } else {
            // The first frame finds no bitmap yet: message 61 makes one at the frame's size.
            if( Global.m_abitmapMain[m_DVRView.getId()] == null ) {
                // The frame is dropped; handleMessage later makes a bitmap of iImageW by iImageH,
                // and the frames after that can be copied.
                m_ViewEvent.sendMessage(m_ViewEvent.obtainMessage(UserDefineMessage.DF_BITMAP_RESIZE, iImageW, iImageH));
                return;
            }
            synchronized( Global.m_abitmapMain[m_DVRView.getId()] )
            {
                System.out.println("Bit Map Main 5");
                if( Global.m_abitmapMain[m_DVRView.getId()] != null )
                {
                    System.out.println("Bit Map Main 6");
                    // A frame whose size differs from the bitmap, for example 640 by 360 against
                    // 300 by 300, posts a resize to 640 by 360 and is itself not copied.
                    if( Global.m_abitmapMain[m_DVRView.getId()].getWidth() != iImageW ||
                        Global.m_abitmapMain[m_DVRView.getId()].getHeight() != iImageH )
                    {
                        System.out.println("Bit Map Main 8");
                        Message msg = new Message();
                        msg.what = UserDefineMessage.DF_BITMAP_RESIZE;

                        msg.arg1 = iImageW;
                        msg.arg2 = iImageH;

                        m_ViewEvent.sendMessage(msg);
                    }
                    else
                    {
                        System.out.println("Bit Map Main 7");
                        // Stride is the frame width, so pixels must hold at least iImageW times
                        // iImageH values.
                        Global.m_abitmapMain[m_DVRView.getId()].setPixels(pixels, 0, iImageW, 0, 0,
                                iImageW,
                                iImageH
                        );
                    }
                }
            }

            // Playback requests a redraw on every call, with no 33 ms limit and even when the
            // frame was dropped.
            drawBitmapView.postInvalidate();
        }
    }


    /**
     * Out-of-range channels get a new empty Rect; in range, a zeroed image rectangle is filled
     * with the largest w:h box centred in the draw area, and the stored rectangle itself is
     * returned, so a caller changing it changes the stored one.
     */
    public Rect GetDrawRect(int iChanNo, int w, int h)
    {
        if( m_iLayoutStart > iChanNo ) {
            System.out.println("Rect 1");
            return (new Rect());
        }
        if( m_iLayoutEnd < iChanNo ) {
            System.out.println("Rect 1");
            return (new Rect());
        }

        if( iChanNo-m_iLayoutStart < 0 ) {
            System.out.println("Rect 2");
            return (new Rect());
        }

        // A rectangle computed once is kept and returned again for any w and h until ClearDrawRect
        // or ResetDrawRect zeroes it.
        if( m_arcDrawImage[ iChanNo-m_iLayoutStart ].left == 0 &&
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].top == 0 &&
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].right == 0 &&
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].bottom == 0 )
        {

            System.out.println("Rect 3");
            float fWindowRatio = (float)w/(float)h;
            // A wider window fills the width with bands above and below: a 1080 by 810 area and
            // 16:9 give a height of 607 and top 101, so the result is 0,101,1080,708.
            if( fWindowRatio > (float)m_arcDraw[ iChanNo-m_iLayoutStart ].width() / (float)m_arcDraw[ iChanNo-m_iLayoutStart ].height() )
            {
                System.out.println("Rect 4");
                int iPadding = (int)((float)(m_arcDraw[ iChanNo-m_iLayoutStart ].width())/fWindowRatio);

                m_arcDrawImage[ iChanNo-m_iLayoutStart ].left = m_arcDraw[ iChanNo-m_iLayoutStart ].left;
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].top = m_arcDraw[ iChanNo-m_iLayoutStart ].top + ( (m_arcDraw[ iChanNo-m_iLayoutStart ].height()-iPadding)/2 );
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].right = m_arcDrawImage[ iChanNo-m_iLayoutStart ].left + m_arcDraw[ iChanNo-m_iLayoutStart ].width();
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].bottom = m_arcDrawImage[ iChanNo-m_iLayoutStart ].top + iPadding;
            } else {
                System.out.println("Rect 5");
                // A narrower window fills the height with bands at the sides: a 1080 by 810 area
                // and 1:1 give a width of 810 and left 135, so the result is 135,0,945,810.
                int iPadding = (int)((float)(m_arcDraw[ iChanNo-m_iLayoutStart ].height())*fWindowRatio);

                m_arcDrawImage[ iChanNo-m_iLayoutStart ].top = m_arcDraw[ iChanNo-m_iLayoutStart ].top;
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].left = m_arcDraw[ iChanNo-m_iLayoutStart ].left + ( (m_arcDraw[ iChanNo-m_iLayoutStart ].width()-iPadding)/2 );
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].right = m_arcDrawImage[ iChanNo-m_iLayoutStart ].left + iPadding;
                m_arcDrawImage[ iChanNo-m_iLayoutStart ].bottom = m_arcDrawImage[ iChanNo-m_iLayoutStart ].top + m_arcDraw[ iChanNo-m_iLayoutStart ].height();
            }
        }
        return (m_arcDrawImage[ iChanNo-m_iLayoutStart ]);
    }

    /**
     * Bitmap resize keeps the current mode and channel range and changes only the size; view
     * resize sets new layout params on the normal view.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UserDefineMessage.DF_BITMAP_RESIZE:
                setViewLayoutMode(m_iLayoutMode, m_iLayoutStart, m_iLayoutEnd, msg.arg1, msg.arg2);
                break;
            case UserDefineMessage.DF_VIEW_RESIZE:
                m_BitmapView.setLayoutParams(new ConstraintLayout.LayoutParams(msg.arg1, msg.arg2));
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and the plain Handler
        // built here does nothing in it.
        return false;
    }

    //Bitmap Drawing Canvas
    public class BitmapView extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Last 33 ms bucket in which SetImage asked this view to redraw; only SetImage reads and
         * writes it.
         */
        private long m_lBitmapViewDrawTime = 0;
        SurfaceHolder m_Holder;

        public BitmapView(Context context) {
            super(context);
            // The surface callbacks do nothing; frames reach the screen through the background
            // drawable that DVRView sets.
            m_Holder = getHolder();
            m_Holder.addCallback(this);
            m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    /**
     * Overlay for the title, border, speed label and PTZ icon. Its constructor starts the
     * touch-check thread, which runs until Stop interrupts it when the view is detached.
     */
    public class TitleView extends View {

        /**
         * White text, 24 px, for the title and the speed label.
         */
        private Paint m_paintText = new Paint();
        /**
         * X position where the current touch went down, compared with the lift position to tell a
         * swipe from a tap.
         */
        private float m_fTouchDownX;
        private RunnableTouchCheck m_RunnableTouchCheck;
        private Thread m_ThreadTouchCheck;
        /**
         * While true, onTouchEvent ignores gestures but still consumes them.
         */
        private boolean m_bScaleView;

        /**
         * The UI thread adds taps with AddQueue and the worker removes them in PollQueue; both
         * methods lock the runnable, and the worker sleeps on m_WaitKey while the queue is empty.
         */
        class RunnableTouchCheck implements Runnable {
            private Queue<Global.TouchMessage> m_TouchMessageQueue = new LinkedList<>();
            private Object m_WaitKey = new Object();
            /**
             * Set by the worker as it exits; Stop reads it to decide whether to keep waiting.
             */
            private boolean m_bThreadStop = false;

            /**
             * An interrupt, whether during the wait or during the 300 ms pause, or any other
             * exception, ends the loop, and the finally block marks the thread stopped.
             */
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        if (m_TouchMessageQueue.size() > 0) {
                            System.out.println("<<PollQueue");
                            PollQueue();
                            System.out.println("PollQueue>>");
                        } else {
                            synchronized (m_WaitKey) {
                                try {
                                    m_WaitKey.wait();
                                } catch (InterruptedException e) {
                                    m_bThreadStop = true;
                                    return;
                                }
                            }
                        }
                        // After a tap wakes the thread, this 300 ms pause lets a second tap join
                        // the queue before PollQueue runs. Two queued taps are then reported as a
                        // double touch, and one tap as a single touch.
                        Thread.sleep(300);
                    }
                } catch (InterruptedException e) {
                    m_bThreadStop = true;
                } catch (Exception e) {
                    m_bThreadStop = true;
                } finally {
                    m_bThreadStop = true;
                    System.out.println("TouchCheck Thread Exited");
                }
            }

            /**
             * Interrupts the worker and then waits on the calling thread, 200 ms and up to two
             * more 500 ms steps while the flag is unset, 1200 ms at most, then returns whether or
             * not the worker has ended.
             */
            public void Stop() {
                if (Thread.State.TERMINATED != m_ThreadTouchCheck.getState()) {
                    m_ThreadTouchCheck.interrupt();
                    try {
                        Thread.sleep(200);
                        if (false == m_bThreadStop) Thread.sleep(500);
                        if (false == m_bThreadStop) Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            /**
             * notify needs the m_WaitKey monitor, which is why onTouchEvent calls this inside a
             * block synchronized on m_WaitKey.
             */
            public synchronized void AddQueue(int iAction, int iTouchX, int iTouchY, long lTouchTime) {
                Global.TouchMessage tMsg = new Global.TouchMessage();
                tMsg.iAction = iAction;
                tMsg.iTouchX = iTouchX;
                tMsg.iTouchY = iTouchY;
                tMsg.lTouchTime = lTouchTime;
                m_TouchMessageQueue.add(tMsg);
                m_WaitKey.notify();
            }

            /**
             * Two or more taps: the first two are removed and reported as one double touch, and
             * any extra taps stay for the next poll. A single tap is reported as a single touch.
             */
            public synchronized void PollQueue() {
                if (m_TouchMessageQueue.size() >= 2) {

                    Global.TouchMessage tMsg1 = m_TouchMessageQueue.poll();
                    Global.TouchMessage tMsg2 = m_TouchMessageQueue.poll();

                    if (tMsg1 == null || tMsg2 == null) return;

                    // The channel is the slot whose draw area holds the second tap, offset by
                    // m_iLayoutStart; a tap inside no area reports channel 1, so with range 0 to 0
                    // a tap inside gives 0 and one outside gives 1.
                    int iChannelNo = 1;
                    for (int i = 0; i < (m_iLayoutEnd - m_iLayoutStart) + 1; i++) {
                        if (m_iLayoutEnd >= m_iLayoutStart + i) {
                            if (true == m_arcDraw[i].contains(tMsg2.iTouchX, tMsg2.iTouchY)) {
                                iChannelNo = i + m_iLayoutStart;
                                break;
                            }
                        }
                    }
                    // Both touch callbacks run on this worker thread, not on the UI thread.
                    m_Listener.onDVRViewDoubleTouch(m_DVRView, iChannelNo);
                    System.out.println("onDoubleTap");
                } else {
                    Global.TouchMessage tMsg1 = m_TouchMessageQueue.poll();
                    if (tMsg1 != null) {
                        m_Listener.onDVRViewSingleTouch(m_DVRView);
                        System.out.println("onDVRViewSingleTouch");
                    }
                }
            }
        }

        public void SetScaleView( boolean bScaleView) {
            m_bScaleView = bScaleView;
        }


        /**
         * The worker thread starts as soon as the view is built, before it is attached.
         */
        public TitleView(Context context) {
            super(context);

            m_paintText.setColor(Color.WHITE);
            m_paintText.setTextSize(24.0f);
            m_bScaleView = false;
            m_RunnableTouchCheck = new RunnableTouchCheck();
            m_ThreadTouchCheck = new Thread(m_RunnableTouchCheck);
            m_ThreadTouchCheck.start();
        }

        /**
         * The touch-check thread ends with the view, so it no longer holds the view.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            m_RunnableTouchCheck.Stop();
        }

        /**
         * Draws the title, a yellow border in live view, the playback speed label while not
         * paused, and the PTZ icon when enabled.
         */
        @Override
        public void onDraw(Canvas canvas) {
            Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            p1.setStyle(Paint.Style.STROKE);
            p1.setColor(Color.YELLOW);
            p1.setStrokeWidth(1.0f);

            System.out.println("OnDraw");

            if (m_iLayoutEnd < m_iLayoutStart) return;

            if (m_astrCameraTitle[0] != null) {
                // The text baseline sits one text height plus 5 px below the area top, for example
                // top 0 gives a baseline at 29.
                canvas.drawText(m_astrCameraTitle[0],
                        m_arcDraw[0].left + 5, ((float) m_arcDraw[0].top + m_paintText.getTextSize() + 5),
                        m_paintText);


                if (m_iViewType == VIEWTYPE_LIVE) {
                    // right - 1 keeps the border on the area's last pixel column, since a Rect's
                    // right edge is exclusive.
                    canvas.drawRect(m_arcDraw[0].left, m_arcDraw[0].top, m_arcDraw[0].right - 1, m_arcDraw[0].bottom, p1);
                }

                if (VIEWTYPE_VOD == m_iViewType) {
                    // The label is drawn 70 px left of the area's right edge, for example at x
                    // 1010 when the right edge is 1080.
                    if (Global.PC_Pause != m_iPlayStatus) {
                        if (Global.PS_1_16 == m_iVODPlaySpeed) {
                            canvas.drawText("1/16X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_1_8 == m_iVODPlaySpeed) {
                            canvas.drawText("1/8X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_1_4 == m_iVODPlaySpeed) {
                            canvas.drawText("1/4X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_1_2 == m_iVODPlaySpeed) {
                            canvas.drawText("1/2X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_1 == m_iVODPlaySpeed) {
                            canvas.drawText("1X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_2 == m_iVODPlaySpeed) {
                            canvas.drawText("2X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_4 == m_iVODPlaySpeed) {
                            canvas.drawText("4X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_8 == m_iVODPlaySpeed) {
                            canvas.drawText("8X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        } else if (Global.PS_16 == m_iVODPlaySpeed) {
                            canvas.drawText("16X", m_arcDraw[0].right - 70,
                                    (float) m_arcDraw[0].top + m_paintText.getTextSize() + 5, m_paintText);
                        }

                    }
                }
            }

            // The icon sits 5 px in from the bottom-right corner of the draw area.
            if( true == m_abPTZEnable[0] ){
                canvas.drawBitmap(m_IMG_PTZ, m_arcDraw[0].right - m_IMG_PTZ.getWidth() - 5, m_arcDraw[0].bottom - m_IMG_PTZ.getHeight() - 5, null);
            }
        }

        /**
         * A swipe of more than 50 px is a fling: down at 400 and up at 320 gives 80 and next, up
         * at 480 gives -80 and previous, while up at 430 gives -30 and queues a tap.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            if (false == m_bScaleView) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    m_fTouchDownX = event.getX();
                } else if (MotionEvent.ACTION_UP == event.getAction()) {

                    int iDiffWidth = (int) ((m_fTouchDownX - event.getX()));

                    if (50 < (Math.abs(iDiffWidth))) {
                        if (0 < iDiffWidth) {

                            m_Listener.onDVRViewFlingNext(m_DVRView);
                            System.out.println("onDVRViewFlingNext");
                        } else {

                            m_Listener.onDVRViewFlingPrev(m_DVRView);
                            System.out.println("onDVRViewFlingPrev");
                        }
                    } else {
                        // Holding m_WaitKey here lets AddQueue call notify on it.
                        synchronized (m_RunnableTouchCheck.m_WaitKey) {

                            m_RunnableTouchCheck.AddQueue(MotionEvent.ACTION_UP,
                                    (int) event.getX(), (int) event.getY(),
                                    System.currentTimeMillis());
                        }
                    }
                }
            }
            // Returning true consumes the down event, which is what keeps the up event coming to
            // this view.
            return true;
        }
    }

    /**
     * Fling callbacks come from the UI thread in TitleView.onTouchEvent; single and double touch
     * come from the touch-check worker thread; the scale mode callback comes from setScaleMode on
     * each call.
     */
    public interface DVRViewListener {
        public void onDVRViewFlingNext(DVRView DVRView);
        public void onDVRViewFlingPrev(DVRView DVRView);
        public void onDVRViewSingleTouch(DVRView DVRView);
        public void onDVRViewDoubleTouch(DVRView DVRView, int iChannelNo);
        public void onDVRViewScaleMode(boolean bScaleMode);
    }
}
