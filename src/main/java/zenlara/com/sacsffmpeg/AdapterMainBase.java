/*
 * Backs the main device list, showing each DeviceListItem's name, type and description with an
 * edit button per row; the context must be an Activity, since it is cast to one for inflating,
 * finding the list and starting activities. Pressing edit or touching a row changes its look at
 * once and posts a message that m_timerHandler handles 200 ms later with notifyDataSetChanged, so
 * getView restores the normal background and icon. The edit button looks up the row's Device by
 * name in the singleton's "DEVICELIST" map and opens ActivityDeviceAddEdit with request code
 * REQUEST_EDIT, passing the device and the row position.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

public class AdapterMainBase  extends BaseAdapter {
	Context m_context;
	/**
	 * The caller's list is used directly, not copied, so changes to it appear only after the
	 * adapter is told to redraw.
	 */
	List<DeviceListItem> m_aRowItems;
	ImageView m_goClicked;
	GlobalSingleton m_singleton;
    private int REQUEST_EDIT = 1;
    private int REQUEST_DASH = 2;
    int  m_iPosition;
    private Handler m_timerHandler;
    /**
     * Re-read from the singleton on every edit click, so it reflects the map as it is at that
     * moment.
     */
    LinkedHashMap<String, Device> m_deviceList;

    
    private class ViewHolder 
	{
		ImageView 	imageView;
		ImageButton arrowImage;
		ImageButton clickButton;  
		TextView 	txtTitle;
		TextView 	txtType;
		TextView 	txtDesc;
	}
	
	public AdapterMainBase(Context context, List<DeviceListItem> aRowItems) 
	{
		m_context 		= context;
		m_aRowItems 	= aRowItems;	
        m_singleton 	= GlobalSingleton.getInstance(context);
        
		// Redraws the rows shortly after a press when no row is selected
		m_timerHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{

				// Message 2 comes from the edit button and message 3 from a row touch; both redraw
				// only while the ListView reports no selected position (-1).
				switch (msg.what)
				{
				case 2:
                    ListView lv = (ListView) ((Activity) m_context)
                            .findViewById(R.id.list);
                    // getSelectedItemPosition returns an int, which is boxed into an Object here
                    // and unboxed for the comparison.
                    Object id = lv.getSelectedItemPosition();
                    if (-1 == (Integer) id)
                    {
                    	notifyDataSetChanged();
                    }
					break;

				case 3:
                    ListView lv2 = (ListView) ((Activity) m_context)
                            .findViewById(R.id.list);
                    Object id2 = lv2.getSelectedItemPosition();
                    if (-1 == (Integer) id2)
                    {
                    	notifyDataSetChanged();
                    }
					break;

				default:
					break;
				}
			}
		};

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
		
		// indexOf gives the first match, so if the same item object sits at positions 0 and 2,
		// both rows get id 0; otherwise the id equals i.
		return m_aRowItems.indexOf(item);
	}		

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) 
	{
		ViewHolder holder = null;
		// Only new rows are inflated and given listeners; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) 
		{ 
            convertView = ((Activity) m_context).getLayoutInflater().inflate(R.layout.content_main, null);
            convertView.setMinimumHeight(Properties.getInstance().minHeight);
		
            holder 				= new ViewHolder();
			holder.imageView 	= (ImageView) 		convertView.findViewById(R.id.icon);
			holder.txtTitle 	= (TextView) 		convertView.findViewById(R.id.title);
			
			holder.txtType 	= (TextView) 		convertView.findViewById(R.id.desctype);
			holder.txtType.setVisibility(View.VISIBLE);
			
			holder.txtDesc 	= (TextView) 		convertView.findViewById(R.id.desc);
			holder.txtDesc.setVisibility(View.VISIBLE);
			
			holder.clickButton	= (ImageButton) convertView.findViewById(R.id.button);
			holder.clickButton.setVisibility(View.VISIBLE);
			
			holder.arrowImage 	= (ImageButton) convertView.findViewById(R.id.arrow);
			// This list hides the arrow and uses the edit button instead.
			holder.arrowImage.setVisibility(View.GONE);			
			
			holder.clickButton.setOnClickListener(new View.OnClickListener() 
			{		
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.button) {

                    	// The row may have been recycled, so take its current position from the tag
                    	int iPosition = (Integer) v.getTag();
                    	m_goClicked = (ImageView) v;
                    	Object item = getItem(iPosition);
                		
                    	m_goClicked.setImageResource(R.drawable.edit_click);
                    	
                       	// The redraw 200 ms later runs getView, which sets the icon back to
                       	// edit_normal.
                       	m_timerHandler.sendEmptyMessageDelayed(2, 200);
                        
                       	DeviceListItem 	t= (DeviceListItem)item;
                    	m_deviceList = m_singleton.getLinkedHashMap("DEVICELIST");

	               	 	// The Device is found by the row's device name, so the name must be a key
	               	 	// in the map.
	               	 	Device device = m_deviceList.get(t.getDeviceName());   
	               	 	int iConnectionType = device.getConnectionType();
	               	 	
	               	 	Intent intent = new Intent(m_context, ActivityDeviceAddEdit.class);
						// HEAD is true only for connection type 0; every other type sends false.
						if (iConnectionType == 0)
							intent.putExtra( "HEAD", true);									
						else
							intent.putExtra( "HEAD", false);								
						
						intent.putExtra( "Device" , device);
                        intent.putExtra("UPDATE", true);
                        intent.putExtra("POSITION", iPosition);
						((Activity)m_context).startActivityForResult(intent, REQUEST_EDIT);
                    }
                }
            });
			
			convertView.setOnTouchListener(new View.OnTouchListener() 
			{		
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) 
                {	                                       
                	// Shows the pressed color at once; message 3 later triggers a redraw, and
                	// getView resets the color to 0xff262626.
                	v.setBackgroundColor(0xff161616);
                	m_timerHandler.sendEmptyMessageDelayed(3, 200);
                	// Returning false leaves the touch unconsumed, so the list's usual click
                	// handling still runs.
                	return false;
                }
            });			

			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}		
		
		// Runs on every bind so that a recycled row drops any pressed look and the button tag
		// holds the position the click handler reads.
		convertView.setTag(holder);		
		convertView.setBackgroundColor(0xff262626);
		holder.clickButton.setImageResource(R.drawable.edit_normal);
		holder.clickButton.setTag(position);
		DeviceListItem item = (DeviceListItem)getItem(position); 
		
		holder.txtDesc.setText(item.getDesc());	
		holder.txtType.setText(item.getType());
		holder.txtTitle.setText(item.getDeviceName());
		
		return convertView;
	}	
}
