/*
 * Supplies event log rows from EventLogListItem entries, showing time, device, user and event
 * text. Items whose video tag is above zero get a capture image button, and each row's arrow
 * switches its own image to go_click when clicked. Every bind stores the row's position on both
 * buttons' tags, and touching a row copies that position into m_iSelPosition and darkens the row.
 * The touch also posts a delayed message 3 that redraws the listeventlog ListView when it has no
 * selected item, restoring the normal background. getItem and getItemId also overwrite
 * m_iSelPosition, so it holds whatever the last of these calls stored.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AdapterEventLogBase extends BaseAdapter 
{
	Context m_context;
    List<EventLogListItem>  m_rowItems;
    private Handler m_timerHandler;
    int m_iSelPosition;
    
    public AdapterEventLogBase(Context context, List<EventLogListItem> itemList) 
    {        
        m_context = context;
        m_rowItems = itemList;
        
        // The handler casts the context, so it must be the Activity that holds listeventlog.
        m_timerHandler = new Handler()
        {
        	@Override
        	public void handleMessage(Message msg) 
        	{
        		switch(msg.what)
        		{
        		case 3:        		
        		{
	        		ListView listEventLog = (ListView)((Activity)m_context).findViewById(R.id.listeventlog);
	        		if(-1 == listEventLog.getSelectedItemPosition())
	        		{
	        			notifyDataSetChanged();
	        		}
        		}
        		break;
        		}
        	}
        };
    }
 
    private class ViewHolder 
    {        
        ImageView imageView;
        TextView txtTime;
        TextView txtDoor;
        TextView txtOwner;
        TextView txtEvent;
        ImageButton videoEvent;
        ImageButton arrowImage;
        
        /**
         * One listener per holder that acts only on the arrow's id; assigned to the capture button
         * (id button) its id check fails and the click does nothing.
         */
        private View.OnClickListener videoDetailClickListener = new View.OnClickListener() 
        {
      	   public void onClick(View v)
      	   {
                	if(v.getId() == R.id.arrow)
                	{
                		 ((ImageView) v).setImageResource(R.drawable.go_click);                		 
                	}	            	   
      	   	}
        };
        
        // Video event clicks have no action
        private View.OnClickListener videoEventClickListener = new View.OnClickListener() 
        {
         	   public void onClick(View v)
         	   {
                   	v.getId();
         	   	}
        };
    }
 
    public int getCount() 
    {
        return m_rowItems.size();
    }
 
    /**
     * An empty list gives null; a position at or past the end gives item 0 without touching
     * m_iSelPosition, e.g. size 3 and position 5 return item 0; otherwise the position is
     * recorded.
     */
    public Object getItem(int position) 
    {
    	Object itemObj = null;
    	if (m_rowItems.size() > 0 )
    	{
    		if ( m_rowItems.size() <= position )
    		{
    			itemObj = m_rowItems.get(0);
    		}
    		else
    		{
    			itemObj = m_rowItems.get(position);
    			m_iSelPosition = position;
    		}
    	}
        return itemObj;
    }
 
    public long getItemId(int position)
    {
    	// Stored before getItem, so an out-of-range position stays recorded: with size 3 and
    	// position 5, m_iSelPosition becomes 5 while the id returned is 0.
    	m_iSelPosition = position;
        return m_rowItems.indexOf(getItem(position));
    }    
 
    public View getView(int position, View convertView, ViewGroup parent)
    {        
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.content_main, null);
            convertView.setMinimumHeight(Properties.getInstance().minHeight);
            holder = new ViewHolder();            
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            holder.imageView.setImageResource(R.drawable.eventlog_normal);
            holder.txtTime = (TextView) convertView.findViewById(R.id.title);
            holder.txtDoor = (TextView) convertView.findViewById(R.id.desctype);
            holder.txtDoor.setVisibility(View.VISIBLE);
            holder.txtOwner = (TextView) convertView.findViewById(R.id.desc1);
            holder.txtOwner.setVisibility(View.VISIBLE);
            holder.txtEvent = (TextView) convertView.findViewById(R.id.desc2);
            holder.txtEvent.setVisibility(View.VISIBLE);            
            holder.arrowImage = (ImageButton) convertView.findViewById(R.id.arrow);
            
            holder.arrowImage.setOnClickListener(holder.videoDetailClickListener);
           
            holder.videoEvent = (ImageButton) convertView.findViewById(R.id.button);        
            convertView.setOnTouchListener(new View.OnTouchListener() 
            {
	            	 public boolean onTouch(View v, MotionEvent event)
	            	 {
	            		 v.setBackgroundColor(0xFF161616);
	            		 m_timerHandler.sendEmptyMessageDelayed(3, 200);
	            		 // The row tag is the holder set in getView, and the arrow's tag is the
	            		 // Integer position written on each bind.
	            		 ViewHolder viewHolder = (ViewHolder) v.getTag();
	            		 m_iSelPosition = (Integer) viewHolder.arrowImage.getTag();
	            		 return false;
	            	 }
            });
        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();        	
        }
        
        convertView.setTag(holder);
        // Rewritten on every bind so the touch listener reads the position the recycled row now
        // shows.
        holder.arrowImage.setTag(position);
        holder.videoEvent.setTag(position);
        
        EventLogListItem el = (EventLogListItem) getItem(position);

        // getItem returns null only when the list is empty; such a row keeps whatever it last
        // displayed.
        if(el != null)
        {
        	// getDeviceName must not return null, since compareTo is called on it.
        	if(el.getDeviceName().compareTo("More Data") == 0)
            {
            	holder.imageView.setVisibility(View.GONE);
            	holder.txtDoor.setVisibility(View.GONE);
            	holder.txtOwner.setVisibility(View.GONE);
            	holder.txtEvent.setVisibility(View.GONE);
            	holder.arrowImage.setVisibility(View.GONE);
            	holder.videoEvent.setVisibility(View.GONE);
            	
            	holder.txtTime.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            	holder.txtTime.setText("More Data");
            }
            else
            {
            	holder.imageView.setVisibility(View.VISIBLE);
            	holder.txtDoor.setVisibility(View.VISIBLE);
            	holder.txtOwner.setVisibility(View.VISIBLE);
            	holder.txtEvent.setVisibility(View.VISIBLE);            	
            	holder.arrowImage.setVisibility(View.VISIBLE);
            	
            	holder.txtTime.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            	holder.txtTime.setText(el.getTime());
            	holder.txtDoor.setText("Device: " + el.getDeviceName());
            	holder.txtOwner.setText("User: " + el.getOwner());
            	
            	String strEvent = el.getEvent();
            	int iVideoTag = el.getVideoTag();
            	if( !strEvent.equals(null) || !strEvent.equalsIgnoreCase(""))
            	{
        			holder.txtEvent.setText("Event: " + strEvent);
            		// The capture button is made visible only here, so a recycled row that last
            		// showed "More Data" regains it only through this branch.
            		if( iVideoTag > 0 )
                	{                		
                		holder.videoEvent.setVisibility(View.VISIBLE);                        	
                		holder.videoEvent.setOnClickListener(holder.videoEventClickListener);
                		holder.videoEvent.setImageResource(R.drawable.capture_normal);
                	}
                	else
                	{
                		holder.videoEvent.setVisibility(View.GONE);
                		// Swapping in the arrow's listener leaves the hidden capture button with a
                		// handler whose id check fails.
                		holder.videoEvent.setOnClickListener(holder.videoDetailClickListener);
                	}
            	}
            }        
        }        
        // Resets the normal shade on every bind, which clears the touch highlight once the delayed
        // refresh runs.
        convertView.setBackgroundColor(0xFF262626);
        
        return convertView;
    }    
}
