/*
 * Shows a vertical list of strings in one ListView, backed by an ArrayAdapter over
 * m_arrayListDates, and reports taps to a ListViewTimeInfoListener. Callers fill it with AddItem,
 * which skips strings already present, and AddNullItem, which pads with blank rows; ClearItems
 * empties it. A tap passes that row's string to onListViewItemSelect.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class ListViewTimeInfo extends LinearLayout implements AdapterView.OnItemClickListener
{
	private ListView m_ListViewDates;
	private ArrayAdapter<String> m_arrayAdapterDate;
	private ListViewTimeInfoListener m_ListViewTimeInfoListener;
	private ArrayList<String> m_arrayListDates;
	
	public interface ListViewTimeInfoListener
	{
		public void onListViewClose(View v);
		public void onListViewItemSelect(View v, String strData);
	}
	
	public ListViewTimeInfo(Context context, ListViewTimeInfoListener listener)
	{
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		m_ListViewTimeInfoListener = listener;
		
		m_ListViewDates = new ListView(context);
		// Weight 1 with MATCH_PARENT makes the list fill this layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		m_ListViewDates.setLayoutParams(params);

		m_arrayListDates = new ArrayList<String>();
		m_arrayAdapterDate = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, m_arrayListDates);
		m_ListViewDates.setAdapter(m_arrayAdapterDate);
		
		m_ListViewDates.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The alpha byte is 00, so the list background is fully transparent. The divider uses the
		// same grey with alpha FF, so it is drawn opaque and 1 pixel high.
		int color = 0x003A3A3A;
		m_ListViewDates.setBackgroundColor(color);
		m_ListViewDates.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		m_ListViewDates.setDivider(new ColorDrawable(0xFF3A3A3A));
		m_ListViewDates.setDividerHeight(1);

		m_ListViewDates.setOnItemClickListener(this);
		
		this.addView(m_ListViewDates);
	}
	
	public void ClearItems()
	{
		m_arrayAdapterDate.clear();
	}
	
	public void AddItem(String strItem)
	{
		// getPosition compares with equals, so adding "A" twice leaves one row. Blank padding rows
		// count too, so AddItem("") after padding adds nothing.
		if (-1 == m_arrayAdapterDate.getPosition(strItem))
		{	
			m_arrayAdapterDate.add(strItem);
		}
	}
	
	public void AddNullItem(int iCount)
	{	
		for (int i = 0; i < iCount; i++)
		{
			// Blank rows skip the duplicate check, so an iCount of 3 adds three empty rows; zero
			// or a negative count adds none.
			m_arrayAdapterDate.add("");
		}
	}
	
	public void SetTitle(String strTitle)
	{
	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only taps on this view's own list reach the listener.
		if(m_ListViewDates == parent)
		{
			m_ListViewTimeInfoListener.onListViewItemSelect(this, m_arrayAdapterDate.getItem(position));	
		}
	}
}
