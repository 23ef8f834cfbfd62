/*
 * Draws a horizontal bar of six equal-width buttons over a stretched background bitmap, and turns
 * touches into tap and long-press calls on a Listener. The constructor builds the six MenuBarItem
 * objects. Each is stored both in an array indexed by the MENU_ constants and in a vector whose
 * order sets the button's slot from left to right. onTouchEvent maps the touch x to a slot, marks
 * that item pressed and posts a long-press Runnable to a Handler. A release before the Runnable
 * runs cancels it and reports a tap; otherwise the Runnable calls performLongClick. Setters and
 * touch handling change item flags and call postInvalidate, and onDraw repaints from those flags.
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

public class MenuBar extends View {

	/**
	 * Item indexes: each value is both the slot in m_aMenuBarItem and, by construction order, the
	 * button position counted from the left.
	 */
	public static final int MENU_LIVE_VIEW = 0;
	public static final int MENU_DEVICE = 1;
	public static final int MENU_PLAY_BACK = 2;
	public static final int MENU_ALARM = 3;
	public static final int MENU_PICTURE_VIDEO = 4;
	public static final int MENU_SETTING = 5;

	/**
	 * Set once the long-press Runnable has fired; checked before cancelling the Runnable and
	 * before reporting a tap on release.
	 */
	private boolean mHasPerformedLongPress;
	/**
	 * Created once and reused, so removeCallbacks cancels the exact instance that was posted.
	 */
	private CheckForLongPress mPendingCheckForLongPress;

	/**
	 * Item pressed on the last ACTION_DOWN of an enabled button. A later event that lands on a
	 * different item clears this item's pressed look and is consumed without further handling.
	 */
	private MenuBarItem m_PreSelectitem;

	private Bitmap m_IMG_BtnEnable;
	private Bitmap m_IMG_Back;
	private Rect m_rcBackDest;
	private Rect m_rcBackSrc;
	private Rect m_rcBtnEnableDest;
	private Rect m_rcBtnEnableSrc;


	/**
	 * 매뉴바 아이템 클레스
	 */
	public static class MenuBarItem {
		/**
		 * When m_IMG_Touch or m_IMG_Disable is null, onDraw falls back to this image; if this is
		 * null too, no icon is drawn.
		 */
		public Bitmap m_IMG_Normal;
		public Bitmap m_IMG_Disable;
		public Bitmap m_IMG_Touch;
		/**
		 * Only when true does a release toggle m_bChecked.
		 */
		public boolean m_bCheckMode;
		public boolean m_bChecked;
		/**
		 * While true, or while m_bChecked is true, onDraw paints the highlight bitmap behind the
		 * icon.
		 */
		public boolean m_bTouch;
		public boolean m_bEnable;

		public MenuBarItem() {
			this.m_IMG_Normal = null;
			this.m_IMG_Disable = null;
			this.m_IMG_Touch = null;
			this.m_bCheckMode = false;
			this.m_bChecked = false;
			this.m_bTouch = false;
			this.m_bEnable = false;
		}
	}


	private Vector<MenuBarItem> m_vecItem;

	private Listener m_Listener;

	public interface Listener {
		void onMenuBarTouch(int iItemIndex);
		void onMenuBarLongTouch(int iItemIndex);
	}

	/**
	 * Item index recorded on ACTION_DOWN and passed to the listener; reset to 0 when a move leaves
	 * the slop or the gesture is cancelled.
	 */
	private int m_iItemID;

	private Resources m_Resource;

	/**
	 * 페인터 정의
	 */
	private Paint m_stPaint;

	public MenuBar(Context c, Listener l) {
		super(c);

		m_vecItem = new Vector<MenuBarItem>();
		m_Listener = null;

		m_stPaint = new Paint();

		m_aMenuBarItem = new MenuBarItem[6];

		// 자원를 로딩한다
		m_Resource = c.getResources();
		mHandler = new Handler();
		mTouchSlop = ViewConfiguration.get(c).getScaledTouchSlop();

		m_IMG_Back = BitmapFactory.decodeResource(m_Resource, R.drawable.normal, Global.m_BitmapOption);
		m_IMG_BtnEnable = BitmapFactory.decodeResource(m_Resource, R.drawable.over, Global.m_BitmapOption);

		m_rcBackDest = new Rect();
		m_rcBackSrc = new Rect(0, 0, m_IMG_Back.getWidth(), m_IMG_Back.getHeight());
		m_rcBtnEnableDest = new Rect();
		m_rcBtnEnableSrc = new Rect(0, 0, m_IMG_BtnEnable.getWidth(), m_IMG_BtnEnable.getHeight());

		int iIndex = MENU_LIVE_VIEW;
		{
			m_aMenuBarItem[iIndex] = new MenuBarItem();
			m_aMenuBarItem[iIndex].m_IMG_Disable = null;
			m_aMenuBarItem[iIndex].m_bCheckMode = false;
			m_aMenuBarItem[iIndex].m_bEnable = true;
			m_vecItem.add(m_aMenuBarItem[iIndex]);
		}

		iIndex = MENU_DEVICE;
		{
			m_aMenuBarItem[iIndex] = new MenuBarItem();
			m_aMenuBarItem[iIndex].m_IMG_Disable = null;
			m_aMenuBarItem[iIndex].m_bCheckMode = false;
			m_aMenuBarItem[iIndex].m_bEnable = true;
			m_vecItem.add(m_aMenuBarItem[iIndex]);
		}

		iIndex = MENU_PLAY_BACK;
		{
			m_aMenuBarItem[iIndex] = new MenuBarItem();
			m_aMenuBarItem[iIndex].m_IMG_Disable = null;
			m_aMenuBarItem[iIndex].m_bCheckMode = false;
			m_aMenuBarItem[iIndex].m_bEnable = true;
			m_vecItem.add(m_aMenuBarItem[iIndex]);
		}

		iIndex = MENU_ALARM;
		{
			m_aMenuBarItem[iIndex] = new MenuBarItem();
			m_aMenuBarItem[iIndex].m_IMG_Disable = null;
			m_aMenuBarItem[iIndex].m_bCheckMode = false;
			m_aMenuBarItem[iIndex].m_bEnable = true;
			m_vecItem.add(m_aMenuBarItem[iIndex]);
		}

		iIndex = MENU_PICTURE_VIDEO;
		{
			m_aMenuBarItem[iIndex] = new MenuBarItem();
			m_aMenuBarItem[iIndex].m_IMG_Disable = null;
			m_aMenuBarItem[iIndex].m_bCheckMode = false;
			m_aMenuBarItem[iIndex].m_bEnable = true;
			m_vecItem.add(m_aMenuBarItem[iIndex]);
		}

		iIndex = MENU_SETTING;
		{
			m_aMenuBarItem[iIndex] = new MenuBarItem();
			m_aMenuBarItem[iIndex].m_IMG_Disable = null;
			m_aMenuBarItem[iIndex].m_bCheckMode = false;
			m_aMenuBarItem[iIndex].m_bEnable = true;
			m_vecItem.add(m_aMenuBarItem[iIndex]);
		}

		m_Listener = l;
	}

	/**
	 * Holds the same six objects as m_vecItem. The public setters index this array, so an index
	 * outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	private MenuBarItem[] m_aMenuBarItem;

	private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	/**
	 * Distance in pixels a finger may move from the ACTION_DOWN point before the press is dropped.
	 */
	private int mTouchSlop;
	/**
	 * Created in the constructor, so the long-press Runnable runs on the thread that built the
	 * view, which must have a Looper.
	 */
	private Handler mHandler = null;

	/**
	 * 아이템을 활성/비활성 상태를 조절한다.
	 * 
	 * @param iItemIndex 아이템인텍스
	 * @param bEnable 활성/비활성 설정값
	 */
	public void SetItemEnable(int iItemIndex, boolean bEnable) {
		// Repaints only when the value actually changes; postInvalidate allows calls from a non-UI
		// thread.
		if (m_aMenuBarItem[iItemIndex].m_bEnable != bEnable) {
			m_aMenuBarItem[iItemIndex].m_bEnable = bEnable;
			postInvalidate();
		}
	}

	/**
	 * 버튼의 토클상태를 가져온다.
	 * 
	 * @param iItemIndex 아이템인텍스
	 * 
	 * @return 아이템의 토클상태값
	 */
	public boolean IsItemCheck(int iItemIndex)
	{
		return m_aMenuBarItem[iItemIndex].m_bChecked;
	}

	/**
	 * 버튼의 토클상태를 설정한다.
	 * 
	 * @param iItemIndex 아이템인텍스
	 * @param bCheck 설정상태
	 */
	public void SetItemCheck(int iItemIndex, boolean bCheck) {
		// Sets the toggle state directly, even for items whose m_bCheckMode is false; onDraw shows
		// a checked item highlighted like a pressed one.
		if (m_aMenuBarItem[iItemIndex].m_bChecked != bCheck) {
			m_aMenuBarItem[iItemIndex].m_bChecked = bCheck;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int iWidth = getWidth();
		int iHeight = getHeight();

		// Integer division: with a 725-pixel view and six items, each slot is 120 pixels and the 5
		// leftover pixels on the right get no button.
		int iBtnWidth = iWidth / m_vecItem.size();
		Bitmap stIMG;
		MenuBarItem stItemInfo;

		// back
		m_rcBackDest.set(0, 0, iWidth, iHeight);
		canvas.drawBitmap(m_IMG_Back, m_rcBackSrc, m_rcBackDest, m_stPaint);

		for (int i = 0; i < m_vecItem.size(); i++) {
			stItemInfo = m_vecItem.elementAt(i);
			if (true == stItemInfo.m_bEnable) {
				if (true == stItemInfo.m_bTouch || true == stItemInfo.m_bChecked) {
					m_rcBtnEnableDest.set(iBtnWidth*i, 0, iBtnWidth*i+iBtnWidth, iHeight);
					canvas.drawBitmap(m_IMG_BtnEnable, m_rcBtnEnableSrc, m_rcBtnEnableDest, m_stPaint);
					stIMG = stItemInfo.m_IMG_Touch != null ? stItemInfo.m_IMG_Touch : stItemInfo.m_IMG_Normal;
				}
				else
					stIMG = stItemInfo.m_IMG_Normal;

			} else {
				// Disabled items never get the highlight, even when checked.
				stIMG = stItemInfo.m_IMG_Disable != null ? stItemInfo.m_IMG_Disable : stItemInfo.m_IMG_Normal;
			}
			// Centres the icon in its slot: a 64-pixel icon in slot 2 of width 120 is drawn at x =
			// 240 + 28 = 268.
			if (null != stIMG)
				canvas.drawBitmap(stIMG,(iBtnWidth * i)+ ((iBtnWidth-stIMG.getWidth())/2), ((iHeight-stIMG.getHeight())/2), m_stPaint);
		}
	}

	/**
	 * 아이템을 투명도를 설정한다.
	 * 
	 * @param alpha 설정투명도
	 */
	public void Set_Alpha(int alpha) {
		// Alpha applies to every bitmap drawn with m_stPaint, the background included; nothing is
		// invalidated here, so it shows on the next redraw.
		m_stPaint.setAlpha(alpha);
	}

	private void postCheckForLongClick(int iDelayTime) {
		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}

		// Delay is the system long-press timeout minus iDelayTime; the only caller passes 0.
		mHandler.postDelayed(mPendingCheckForLongPress,
				ViewConfiguration.getLongPressTimeout() - (iDelayTime));
	}

	private void removeLongPressCallback() {
		if (mPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mPendingCheckForLongPress);
		}
	}

	class CheckForLongPress implements Runnable {
		@Override
		public void run() {
			if (performLongClick()) {
				mHasPerformedLongPress = true;
			}
		}
	}
	/**
	 * Runs on the Handler thread once the press has lasted the timeout. Clearing m_bTouch makes
	 * the following ACTION_UP skip both the toggle and the tap, and returning true lets
	 * CheckForLongPress record the long press.
	 */
	@Override
	public boolean performLongClick() {
		m_Listener.onMenuBarLongTouch(m_iItemID);
		m_aMenuBarItem[m_iItemID].m_bTouch = false;
		return true;
	}
	private void performOneClick() {
		m_Listener.onMenuBarTouch(m_iItemID);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemIndex = 0;
		int iWidth = 0;
		MenuBarItem pItem;

		if (m_vecItem.size() == 0) {
			return false;
		}

		iWidth = getWidth() / m_vecItem.size();
		// The cast applies to getX before the division: with 120-pixel slots, x = 250.7 gives 250
		// / 120 = 2.
		itemIndex = (int) event.getX() / iWidth;
		// 가장자리 또는 뷰 밖의 좌표를 유효한 아이템 범위로 제한
		if (itemIndex < 0)
			itemIndex = 0;
		else if (itemIndex >= m_vecItem.size())
			itemIndex = m_vecItem.size() - 1;
		pItem = m_vecItem.elementAt(itemIndex);

		// The finger slid from the pressed item onto another one: drop the highlight, forget the
		// pressed item and consume this event, whatever its action.
		if(m_PreSelectitem != null && m_PreSelectitem != pItem ){

			m_PreSelectitem.m_bTouch = false;
			m_PreSelectitem = null;
			postInvalidate();
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = event.getX();
			mLastMotionY = event.getY();

			// A disabled item still records m_iItemID and schedules the long-press check. Only its
			// pressed look and its tap are skipped.
			if (true == pItem.m_bEnable) {
				pItem.m_bTouch = true;
				m_PreSelectitem = pItem;
			}

			m_iItemID = itemIndex;
			mHasPerformedLongPress = false;
			postCheckForLongClick(0);

			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();

			// Distance is measured from the ACTION_DOWN point, not from the previous move, and is
			// truncated to whole pixels before it is compared with the slop.
			final int deltaX = (int) (mLastMotionX - x);
			final int deltaY = (int) (mLastMotionY - y);

			int touchSlop = mTouchSlop;
			if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
				// 안에 있음
			} else {
				if (true == pItem.m_bEnable) {
					pItem.m_bTouch = false;
				}

				if (!mHasPerformedLongPress) {
					removeLongPressCallback();
				}

				m_iItemID = 0;
				postInvalidate();
			}

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (true == pItem.m_bEnable) {
				pItem.m_bTouch = false;
			}

			if (!mHasPerformedLongPress) {
				removeLongPressCallback();
			}

			m_iItemID = 0;
			m_PreSelectitem = null;
			postInvalidate();

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// m_bTouch is still true only if no move left the slop and no long press fired, so
			// only then does the release toggle and tap.
			if (true == pItem.m_bEnable && true == pItem.m_bTouch) {
				if (true == pItem.m_bCheckMode)
					pItem.m_bChecked = (pItem.m_bChecked == true ? false : true);
				if (!mHasPerformedLongPress) {
					removeLongPressCallback();
					performOneClick();
				}
				pItem.m_bTouch = false;
			}
			m_PreSelectitem = null;
			// A release that reports no tap (a disabled item, or one the finger slid onto) ends
			// the pending long press as well.
			removeLongPressCallback();

			postInvalidate();
		}
		// Every event is consumed once items exist, so this view keeps receiving the rest of the
		// gesture.
		return true;
	}

}
