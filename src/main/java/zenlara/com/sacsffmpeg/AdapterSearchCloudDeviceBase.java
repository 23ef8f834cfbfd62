/*
 * Lists cloud devices, each with a number, title, description and model, plus a select icon that
 * allows one selected row at a time. The chosen position is kept in m_iSelectPosition, where -1
 * means none. Clicking a row's icon stores that row's position, redraws the list so only that row
 * shows select_click, and shows a toast. getSelect reads the choice; setSelect stores it and calls
 * RedrawTable rather than notifyDataSetChanged.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class AdapterSearchCloudDeviceBase extends BaseAdapter {
	Context						m_context;
	List<CloudDeviceListItem> 	m_rowItems;
    /**
     * -1 matches no row, so no icon is highlighted until one is clicked or set.
     */
    int		 					m_iSelectPosition;

	
    private class ViewHolder 
	{
		ImageView 	imageView;
		ImageButton selectIcon;  
		TextView 	txtDevice;
		TextView 	txtTitle;
		TextView 	txtDesc;
		TextView 	txtModel;
	}
	
	public AdapterSearchCloudDeviceBase(Context context, List<CloudDeviceListItem> listViewItems) 
	{
		m_context = context;
		m_rowItems = listViewItems;
		m_iSelectPosition = -1;
	}
	
	@Override
	public int getCount() 
	{
		return m_rowItems.size();
	}		

	@Override
	public Object getItem(int i) 
	{
		return m_rowItems.get(i);
	}

	@Override
	public long getItemId(int i) 
	{
		// The first index of the item, equal to i unless the same object appears earlier in the
		// list.
		return m_rowItems.indexOf(getItem(i));
	}		

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		
		// The inflater is fetched on every call, although it is only needed when a new row is
		// inflated.
		LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) 
		{
			holder 				= new ViewHolder();
			convertView 		= mInflater.inflate(R.layout.content_main, null);
			convertView.setMinimumHeight(Properties.getInstance().minHeight);
	
			holder.imageView 	= (ImageView) 		convertView.findViewById(R.id.icon);
			holder.txtDevice 	= (TextView) 		convertView.findViewById(R.id.title);
			holder.txtTitle 	= (TextView) 		convertView.findViewById(R.id.desctype);
			holder.txtTitle.setVisibility(View.VISIBLE);
			
			holder.txtDesc 	= (TextView) 		convertView.findViewById(R.id.desc1);
			holder.txtDesc.setVisibility(View.VISIBLE);
			
			holder.txtModel 	= (TextView) 		convertView.findViewById(R.id.desc2);
			holder.txtModel.setVisibility(View.VISIBLE);
			holder.selectIcon	= (ImageButton) 	convertView.findViewById(R.id.arrow);
	
			// The listener is attached once per new row and reads the tag at click time, so a
			// recycled row reports its current position.
			holder.selectIcon.setOnClickListener(new View.OnClickListener() 
			{		
                @Override
                public void onClick(View v) {
        				m_iSelectPosition = (Integer)v.getTag();
        				notifyDataSetChanged();
        				Toast.makeText(m_context, "Select Local Device is Clicked!", Toast.LENGTH_SHORT).show();
                }
            });


			
			convertView.setTag(holder);
			
	
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}	

		convertView.setTag(holder);
		// The tag is refreshed on every bind to track recycling.
		holder.selectIcon.setTag(position);		
		
		CloudDeviceListItem item = (CloudDeviceListItem)getItem(position); 

		holder.imageView.setImageResource(R.drawable.device_normal);
		
		// The device value is appended after the prefix, so a device of 12 gives "Device No : 12".
		String device = "Device No : ";
		device += item.getDevice();		
		holder.txtDevice.setText(device);
		holder.txtTitle.setText(item.getTitle());
		holder.txtDesc.setText(item.getDesc());
		holder.txtModel.setText(item.getModel());

   		// Only the row whose position matches the stored selection gets select_click, and all
   		// others are reset, because recycled rows may carry an old icon.
   		if (m_iSelectPosition == position)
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

	public void setSelect(int m_iSelectPosition) {
		// The parameter shadows the field, so this. is needed for the assignment.
		this.m_iSelectPosition = m_iSelectPosition;
		RedrawTable();
	}

	public void RedrawTable() {
	}
}
