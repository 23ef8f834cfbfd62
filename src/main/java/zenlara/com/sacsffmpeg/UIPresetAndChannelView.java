/*
 * Shows up to sixteen text buttons in four rows of four and reports presses and releases to the
 * listener with the button's index. bDVR chooses the labels: "1".."16" when true, "CH1".."CH16"
 * otherwise. SetChannelCount rebuilds the grid to show only the first n buttons.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UIPresetAndChannelView extends LinearLayout implements View.OnTouchListener {
	public interface ChannelViewListener
	{
		public void OnChannelButton_Down(int nIndex);
		public void OnChannelButton_Up(int nIndex);
	};
	
	private ChannelViewListener   m_ChannelViewListener;
	
	private LinearLayout[] m_aHorizontal;
	/**
	 * Array index equals each button's view id, which onTouch relies on.
	 */
	private TextView[] m_Button = new TextView[16];
	
	private int m_iChannelCount;
	
	public UIPresetAndChannelView(Context context, boolean bDVR, ChannelViewListener ChannelViewListener) {
		super(context);		
		
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
		
		m_ChannelViewListener = ChannelViewListener;
		
		m_aHorizontal = new LinearLayout[4];
		
		// One LayoutParams object is shared by all sixteen buttons. Each needs 150 + 20 + 20 = 190
		// px across, so four fit in the 800 px row (760).
		LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(150, 150);
		buttonparams.setMargins(20, 20, 20, 20);
		
		for(int i=0;i<16;i++)
		{
			m_Button[i] = new TextView(context);
			m_Button[i].setLayoutParams(buttonparams);
			if(bDVR)
				m_Button[i].setText("" + (i + 1));
			else
				m_Button[i].setText("CH" + (i + 1));
			m_Button[i].setId(i);
			m_Button[i].setGravity(Gravity.CENTER);
			m_Button[i].setBackgroundColor(0x80C5C5FF);
			m_Button[i].setTextColor(Color.YELLOW);
			m_Button[i].setEnabled(true);
			
			m_Button[i].setOnTouchListener(this);
		}

		int iButtonIndex = 0;
		for(int i=0;i<4;i++)
		{
			m_aHorizontal[i] = new LinearLayout(context);
			// 수평 Layout 설정
			m_aHorizontal[i].setLayoutParams(new LayoutParams(800, 200));
			// 자식 View들이 수평으로 배치
			m_aHorizontal[i].setOrientation(HORIZONTAL);
			m_aHorizontal[i].setGravity(Gravity.LEFT);
			
			this.addView(m_aHorizontal[i]);
			for(int j=0;j<4;j++)
			{
				m_aHorizontal[i].addView(m_Button[iButtonIndex++]);
				// After the constructor the count is 16.
				m_iChannelCount++;
			}
		}
	}
	
	public int GetChannelCount()
	{
		return m_iChannelCount;
	}
	
	public void SetChannelCount(int iChannelCount)
	{
		if(m_iChannelCount != iChannelCount)
		{
			this.removeAllViews();
			
			int iButtonIndex = 0;
			for(int i=0;i<4;i++)
			{
				// A row whose first index is already at or past the count is not added at all. For
				// example, a count of 6 fills row 0 with buttons 0-3, row 1 with 4 and 5, and
				// leaves rows 2 and 3 out.
				if(iChannelCount > iButtonIndex)
				{
					m_aHorizontal[i].removeAllViews();
					this.addView(m_aHorizontal[i]);
					for(int j=0;j<4;j++)
					{
						if(iChannelCount > iButtonIndex)
						{
							m_aHorizontal[i].addView(m_Button[iButtonIndex]);
							m_iChannelCount++;
						}

						iButtonIndex++;
					}
				}
			}

			// The count is overwritten with the requested value whatever the loop added.
			m_iChannelCount = iChannelCount;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The id doubles as the array index, so only views whose id is 0 to 15 can reach here
			// without an ArrayIndexOutOfBoundsException.
			if(m_Button[v.getId()] == v)
			{
				m_ChannelViewListener.OnChannelButton_Down(v.getId());
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(m_Button[v.getId()] == v)
			{
				m_ChannelViewListener.OnChannelButton_Up(v.getId());
			}
		}
		
		return true;
	}
}
