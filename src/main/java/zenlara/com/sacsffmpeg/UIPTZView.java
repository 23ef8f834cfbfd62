/*
 * Builds a cross-shaped pad of six image buttons in three stacked rows: up on top; left, zoom in,
 * zoom out and right in the middle; down at the bottom. Every image sends its touches to the
 * single onTouch below, which compares the touched view against the six fields to find the button.
 * On press it calls the matching _Down method and shows the _click image. On release or cancel it
 * calls the matching _Up method and puts back the _normal image. The listener given to the
 * constructor receives every call.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class UIPTZView extends LinearLayout implements View.OnTouchListener {
	/**
	 * Each control has a pair of calls: the _Down method fires on ACTION_DOWN and the _Up method
	 * fires on ACTION_UP or ACTION_CANCEL of the same button.
	 */
	public interface PTZViewListener
	{
		public void OnPTZ_Up_Down();
		public void OnPTZ_Down_Down();
		public void OnPTZ_Left_Down();
		public void OnPTZ_Right_Down();
		public void OnPTZ_ZoomIn_Down();
		public void OnPTZ_ZoomOut_Down();
		public void OnPTZ_Up_Up();
		public void OnPTZ_Down_Up();
		public void OnPTZ_Left_Up();
		public void OnPTZ_Right_Up();
		public void OnPTZ_ZoomIn_Up();
		public void OnPTZ_ZoomOut_Up();
	};

	/**
	 * onTouch finds the button by reference identity with these fields, so each image must keep
	 * this object as its touch listener.
	 */
	private ImageView   m_IV_View_Up;
	private ImageView   m_IV_View_Down;
	private ImageView   m_IV_View_Left;
	private ImageView   m_IV_View_Right;
	private ImageView   m_IV_View_ZoomIn;
	private ImageView   m_IV_View_ZoomOut;
	
	/**
	 * Three rows stacked by this vertical layout.
	 */
	private LinearLayout		m_Horizontal1;
	private LinearLayout		m_Horizontal2;
	private LinearLayout		m_Horizontal3;
	/**
	 * The four cells of the middle row, each holding one image.
	 */
	private LinearLayout		m_Horizontal2_1;
	private LinearLayout		m_Horizontal2_2;
	private LinearLayout		m_Horizontal2_3;
	private LinearLayout		m_Horizontal2_4;
	
	/**
	 * Called with no null check on every press and release, so a null listener throws
	 * NullPointerException at the first touch.
	 */
	private PTZViewListener     m_Listener;
	
	public UIPTZView(Context context, PTZViewListener Listener) {
		super(context);

		m_Listener = Listener;
		
		// Vertical, so the three rows added below stack top to bottom.
		this.setOrientation(VERTICAL);
		m_IV_View_Down = new ImageView(context);
		m_IV_View_Up = new ImageView(context);
		m_IV_View_Left = new ImageView(context);
		m_IV_View_Right = new ImageView(context);
		m_IV_View_ZoomIn = new ImageView(context);
		m_IV_View_ZoomOut = new ImageView(context);
		
		// Every button starts on its _normal image; onTouch switches to _click and back.
		m_IV_View_Up.setBackgroundResource(R.drawable.up_normal);
		m_IV_View_Down.setBackgroundResource(R.drawable.down_normal);	
		m_IV_View_Left.setBackgroundResource(R.drawable.left_normal);
		m_IV_View_Right.setBackgroundResource(R.drawable.right_normal);
		m_IV_View_ZoomIn.setBackgroundResource(R.drawable.zoomin_normal);
		m_IV_View_ZoomOut.setBackgroundResource(R.drawable.zoomout_normal);
		
		m_IV_View_Up.setOnTouchListener(this);
		m_IV_View_Down.setOnTouchListener(this);
		m_IV_View_Left.setOnTouchListener(this);
		m_IV_View_Right.setOnTouchListener(this);
		m_IV_View_ZoomIn.setOnTouchListener(this);
		m_IV_View_ZoomOut.setOnTouchListener(this);
		
		m_Horizontal1 = new LinearLayout(context);
		m_Horizontal2 = new LinearLayout(context);
		m_Horizontal3 = new LinearLayout(context);
		
		this.addView(m_Horizontal1);
		this.addView(m_Horizontal2);
		this.addView(m_Horizontal3);
		
		// Each row has WRAP_CONTENT height and weight 1, so any spare height of this view is split
		// equally among the three rows.
		m_Horizontal1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		m_Horizontal1.setGravity(Gravity.CENTER);
		m_Horizontal1.addView(m_IV_View_Up);
		
		m_Horizontal2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		// Only vertical centring here; where each image sits across the row is set by the four
		// cells.
		m_Horizontal2.setGravity(Gravity.CENTER_VERTICAL);
		
		m_Horizontal2_1 = new LinearLayout(context);
		// Each cell has WRAP_CONTENT width and weight 1, so the spare row width is split into four
		// equal extra shares. This spreads the four images across the row.
		m_Horizontal2_1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		m_Horizontal2_1.setGravity(Gravity.CENTER_VERTICAL);
		m_Horizontal2_1.addView(m_IV_View_Left);
		m_Horizontal2.addView(m_Horizontal2_1);
		
		m_Horizontal2_2 = new LinearLayout(context);
		m_Horizontal2_2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		m_Horizontal2_2.setGravity(Gravity.CENTER);
		m_Horizontal2_2.addView(m_IV_View_ZoomIn);
		m_Horizontal2.addView(m_Horizontal2_2);
		
		m_Horizontal2_3 = new LinearLayout(context);
		m_Horizontal2_3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		m_Horizontal2_3.setGravity(Gravity.CENTER);
		m_Horizontal2_3.addView(m_IV_View_ZoomOut);
		m_Horizontal2.addView(m_Horizontal2_3);
		
		m_Horizontal2_4 = new LinearLayout(context);
		m_Horizontal2_4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		// Gravity.RIGHT pushes the right arrow to the outer edge, mirroring the left arrow, whose
		// cell has no horizontal gravity and so keeps it at the left.
		m_Horizontal2_4.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		m_Horizontal2_4.addView(m_IV_View_Right);
		m_Horizontal2.addView(m_Horizontal2_4);
		
		m_Horizontal3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		m_Horizontal3.setGravity(Gravity.CENTER);
		m_Horizontal3.addView(m_IV_View_Down);
	}

	/**
	 * Only ACTION_DOWN, and ACTION_UP or ACTION_CANCEL, are acted on. The _click image shows while
	 * a button is pressed, and the _normal image comes back on release or cancel.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("MOTION EVENT");

		// getAction() is compared whole, so multi-touch codes such as ACTION_POINTER_DOWN, and
		// ACTION_MOVE, match neither branch and are ignored.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(v == m_IV_View_Up)
			{
				System.out.println("View Up"); //$NON-NLS-1$
				// The listener is told before the image changes.
				m_Listener.OnPTZ_Up_Down();
				m_IV_View_Up.setBackgroundResource(R.drawable.up_click);
			}
			else if(v == m_IV_View_Down)
			{
				System.out.println("View Down"); //$NON-NLS-1$
				m_Listener.OnPTZ_Down_Down();
				m_IV_View_Down.setBackgroundResource(R.drawable.down_click);
			}
			else if(v == m_IV_View_Left)
			{
				System.out.println("View Left"); //$NON-NLS-1$
				m_Listener.OnPTZ_Left_Down();
				m_IV_View_Left.setBackgroundResource(R.drawable.left_click);
			}
			else if(v == m_IV_View_Right)
			{
				System.out.println("View Right"); //$NON-NLS-1$
				m_Listener.OnPTZ_Right_Down();
				m_IV_View_Right.setBackgroundResource(R.drawable.right_click);
			}
			else if(v == m_IV_View_ZoomIn)
			{
				System.out.println("View Zoom In"); //$NON-NLS-1$
				m_Listener.OnPTZ_ZoomIn_Down();
				m_IV_View_ZoomIn.setBackgroundResource(R.drawable.zoomin_click);
			}
			else if(v == m_IV_View_ZoomOut)
			{
				System.out.println("View Zoom Out"); //$NON-NLS-1$
				m_Listener.OnPTZ_ZoomOut_Down();
				m_IV_View_ZoomOut.setBackgroundResource(R.drawable.zoomout_click);
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			System.out.println("MotionEvent.ACTION_UP");
			
			if(v == m_IV_View_Up)
			{
				System.out.println("View Up"); //$NON-NLS-1$
				m_Listener.OnPTZ_Up_Up();
				m_IV_View_Up.setBackgroundResource(R.drawable.up_normal);
			}
			else if(v == m_IV_View_Down)
			{
				System.out.println("View Down"); //$NON-NLS-1$
				m_Listener.OnPTZ_Down_Up();
				m_IV_View_Down.setBackgroundResource(R.drawable.down_normal);
			}
			else if(v == m_IV_View_Left)
			{
				System.out.println("View Left"); //$NON-NLS-1$
				m_Listener.OnPTZ_Left_Up();
				m_IV_View_Left.setBackgroundResource(R.drawable.left_normal);
			}
			else if(v == m_IV_View_Right)
			{
				System.out.println("View Right"); //$NON-NLS-1$
				m_Listener.OnPTZ_Right_Up();
				m_IV_View_Right.setBackgroundResource(R.drawable.right_normal);
			}
			else if(v == m_IV_View_ZoomIn)
			{
				System.out.println("View Zoom In"); //$NON-NLS-1$
				m_Listener.OnPTZ_ZoomIn_Up();
				m_IV_View_ZoomIn.setBackgroundResource(R.drawable.zoomin_normal);
			}
			else if(v == m_IV_View_ZoomOut)
			{
				System.out.println("View Zoom Out"); //$NON-NLS-1$
				m_Listener.OnPTZ_ZoomOut_Up();
				m_IV_View_ZoomOut.setBackgroundResource(R.drawable.zoomout_normal);
			}
		}
		
		// Returning true for every action, ACTION_DOWN included, claims the gesture, so the
		// matching ACTION_UP or ACTION_CANCEL is delivered here. An ImageView is not clickable by
		// default and would not claim it otherwise.
		return true;
	}
	
}
