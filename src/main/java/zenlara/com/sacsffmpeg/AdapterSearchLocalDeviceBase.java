/*
 * Lists locally found devices by IP and port, with description and type, and records one selected
 * position. Each ViewHolder keeps the position of the row it is currently bound to, updated on
 * every bind. A touch on the row or a click on its select icon copies that position into
 * m_iSelectPosition. Neither action redraws the list, so the select_click icon moves only on the
 * next getView pass, and getSelect returns the recorded position, or -1 if none.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterSearchLocalDeviceBase extends BaseAdapter {
	Context						m_context;
	int		 					m_iSelectPosition;
	List<DeviceListItem> 	m_aRowItems;
	
    private class ViewHolder 
	{
		ImageView 	imageView;
		ImageButton selectIcon;  
		TextView 	txtTitle;
		TextView 	txtDesc;
		TextView 	txtDescType;
		/**
		 * The row's current position, set on first inflate and reset on every rebind, so the
		 * handlers read the right row after recycling.
		 */
		int			iPosition;
	}
	
	public AdapterSearchLocalDeviceBase(Context context, List<DeviceListItem> aRowItems) 
	{
		m_context 		= context;
		m_aRowItems 	= aRowItems;	
		m_iSelectPosition = -1;
	}
	
	@Override
	public int getCount() 
	{
		return m_aRowItems.size();
	}		

	@Override
	public Object getItem(int i) 
	{
		return m_aRowItems.get(i);
	}

	@Override
	public long getItemId(int i) 
	{
		DeviceListItem item = (DeviceListItem) getItem(i);
		
		return m_aRowItems.indexOf(item);
	}		

	@Override
	public View getView(int iPosition, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
	
		LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) 
		{
			holder 			= new ViewHolder();
			convertView 	= mInflater.inflate(R.layout.content_main, null);
			convertView.setMinimumHeight(Properties.getInstance().minHeight);
		
			holder.iPosition	= iPosition;
			holder.imageView 	= (ImageView) 		convertView.findViewById(R.id.icon);
			holder.txtTitle 	= (TextView) 		convertView.findViewById(R.id.title);
			
			holder.txtDesc 	= (TextView) 		convertView.findViewById(R.id.desctype);
			holder.txtDesc.setVisibility(View.VISIBLE);
			
			holder.txtDescType 	= (TextView) 		convertView.findViewById(R.id.desc1);
			holder.txtDescType.setVisibility(View.VISIBLE);
			holder.selectIcon	= (ImageButton) 	convertView.findViewById(R.id.arrow);
			 
			convertView.setTag(holder);
			
			// The select icon's tag is its row view, whose tag is the row's ViewHolder
			holder.selectIcon.setOnClickListener(new View.OnClickListener() 
			{		
                @Override
                public void onClick(View v) {
					// The icon's tag is its row view, set in getView, and that view's tag is the
					// ViewHolder.
					View vi = (View)v.getTag();
					ViewHolder rowHolder = (ViewHolder)vi.getTag();
					
					m_iSelectPosition = rowHolder.iPosition;
					// callOnClick runs only an OnClickListener set on the row view itself, not the
					// ListView's item click.
					vi.callOnClick();
				}
            });

			convertView.setOnTouchListener(new View.OnTouchListener() 
			{		
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) 
                {					
                	
                	// This holder shadows the outer one and is read from the touched view, so it
                	// is the row's current holder.
                	ViewHolder holder = (ViewHolder)v.getTag();
                	
                	m_iSelectPosition = holder.iPosition;
                	// Returning false leaves the touch unconsumed, so normal click handling
                	// continues.
                	return false;
                }
            });

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			// A recycled row takes its new position here, before any touch can read it.
			holder.iPosition = iPosition;
		}	

		convertView.setTag(holder);
		// The tag is the row view, not a position, because the click handler reads the position
		// through the row's holder.
		holder.selectIcon.setTag(convertView);
		
		DeviceListItem item = (DeviceListItem)getItem(iPosition); 

		holder.imageView.setImageResource(R.drawable.device_normal);
		
		String title = "IP : ";
		// The title is the "IP : " prefix followed by the item's IP and port joined with a colon.
		title += item.getIP() +  ":" + item.getPort();
		holder.txtTitle.setText(title);
		holder.txtDesc.setText(item.getDesc());
		holder.txtDescType.setText(item.getType());
		
		// Only the recorded row shows select_click, and the rest are reset for recycled views.
		if (m_iSelectPosition == iPosition)
		{
			holder.selectIcon.setImageResource(R.drawable.select_click);
		}
		else
		{
			holder.selectIcon.setImageResource(R.drawable.select_normal);
		}

		
		return convertView;
	}

	public int getSelect() {
		return m_iSelectPosition;
	}
}
