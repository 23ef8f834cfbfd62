/*
 * Supplies door rows from DoorListItem entries, showing a door icon, door number, name and lock
 * status with a matching lock image. Each row also has an arrow button that opens
 * ActivityDoorDetail for that door. getView writes the row's current position into the arrow's tag
 * on every bind, so the one click listener created at inflation looks up the item the row now
 * shows. That item is sent as the "DoorListItem" extra through startActivityForResult with request
 * code 2. An item named "More Data" is drawn as a centered label with the other children hidden.
 * Touching a row darkens it, and a message posted 200 ms later redraws the listdoor ListView when
 * nothing is selected, restoring the normal background.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class AdapterDoorBase extends BaseAdapter 
{
    /**
     * Set from the arrow's tag when an arrow is clicked, and also overwritten with each position
     * getView binds.
     */
    int m_iPos;
	Context m_context;
    List<DoorListItem>  m_aRowItems;
    private Handler m_timerHandler;
    /**
     * Request code handed to startActivityForResult; the hosting Activity gets the same value back
     * in onActivityResult.
     */
    private int REQUEST_DOOR = 2;
    
    public AdapterDoorBase(Context context, List<DoorListItem> aRowItems) 
    {        
        m_context = context;
        m_aRowItems = aRowItems;
        
        m_timerHandler = new Handler()
        {
        	@Override
        	public void handleMessage(Message msg) 
        	{
        		switch(msg.what)
        		{
        		case 3:        		
        		{
	        		// The cast requires the context to be the Activity whose layout holds
	        		// listdoor.
	        		ListView listDoor = (ListView)((Activity)m_context).findViewById(R.id.listdoor);
	        		// -1 means the list has no selected item; only then are rows rebound and their
	        		// backgrounds reset.
	        		if(-1 == listDoor.getSelectedItemPosition())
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
        TextView txtDoor;
        TextView txtDesc;
        TextView txtStatus;
        ImageButton doorImage;
        ImageButton arrowImage;        
    }
 
    public int getCount() 
    {
        return m_aRowItems.size();
    }

    public Object getItem(int position) 
    {
        return m_aRowItems.get(position);
    }
 
    public long getItemId(int position) 
    {
        return m_aRowItems.indexOf(getItem(position));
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
            holder.imageView.setImageResource(R.drawable.door_normal);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.txtDoor = (TextView) convertView.findViewById(R.id.title);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.desctype);
            holder.txtDesc.setVisibility(View.VISIBLE);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.desc1);
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.doorImage = (ImageButton) convertView.findViewById(R.id.button);
            holder.doorImage.setVisibility(View.VISIBLE);
            holder.arrowImage = (ImageButton) convertView.findViewById(R.id.arrow);

            holder.arrowImage.setOnClickListener(new View.OnClickListener() 
            {
       		 public void onClick(View v)
       		{
            	       if(v.getId() == R.id.arrow)       		 
            	       {            		   
            	    	   // The tag is the Integer getView stored for the position this row now
            	    	   // displays, e.g. 4 after the row was rebound to the fifth item, so
            	    	   // clicking a recycled row opens the door it currently shows.
            	    	   m_iPos = (Integer) v.getTag();
            	    	   
            	    	   ((ImageView)v).setImageResource(R.drawable.go_click);
            	    	
            	    	   DoorListItem obj = (DoorListItem)getItem(m_iPos);
            	    	
              	       	   Intent i = new Intent(m_context, ActivityDoorDetail.class);
            		       // This putExtra overload takes a Serializable or Parcelable value, so
            		       // DoorListItem must implement one of them.
            		       i.putExtra("DoorListItem", obj);
            		       ((Activity)m_context).startActivityForResult(i, REQUEST_DOOR);  
            	       }
       		}
            });
            
            // Only inflated rows set the tag here; recycled rows read the same holder back in the
            // else branch.
            convertView.setTag(holder);
           
            convertView.setOnTouchListener(new View.OnTouchListener() 
        	  {
      	       	 public boolean onTouch(View v, MotionEvent event)
      	       	{
      	       		v.setBackgroundColor(0xFF161616);
      	       		// Returning false lets the list keep handling the touch, while every touch
      	       		// event posts another delayed refresh.
      	       		m_timerHandler.sendEmptyMessageDelayed(3, 200);
      	       		return false;
      	       	}
            });            
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Recycled rows must point the arrow at the row they now show
        holder.arrowImage.setTag(position);
        
        convertView.setBackgroundColor(0xFF262626);
 
        DoorListItem obj = (DoorListItem) getItem(position);
 
        // compareTo is a case-sensitive exact match, and getName must not return null here.
        if(obj.getName().compareTo("More Data") == 0)
        {
        	holder.imageView.setVisibility(View.GONE);
        	holder.txtDesc.setVisibility(View.GONE);
        	holder.txtStatus.setVisibility(View.GONE);
        	holder.doorImage.setVisibility(View.GONE);
        	holder.arrowImage.setVisibility(View.GONE);
        	// Alignment and visibility are set in both branches because a recycled view may last
        	// have shown the other kind of row.
        	holder.txtDoor.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        	holder.txtDoor.setText("More Data");
        }
        else
        {
        	holder.imageView.setVisibility(View.VISIBLE);
        	holder.txtDesc.setVisibility(View.VISIBLE);
        	holder.txtStatus.setVisibility(View.VISIBLE);
        	holder.doorImage.setVisibility(View.VISIBLE);
        	holder.arrowImage.setVisibility(View.VISIBLE);
        	
        	holder.txtDoor.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        	holder.txtDoor.setText("Door No: " + obj.getDoor());
        	holder.txtDesc.setText("Name: " + obj.getName());
        	int iStatus = obj.getStatus();
        	// If the status matches neither EUNLOCK nor LOCK, the lock image and status text keep
        	// whatever this view last showed, or the layout defaults on a fresh row.
        	if(iStatus == ActivityDoorDetail.EUNLOCK)
        	{
        		holder.doorImage.setImageResource(R.drawable.unlock_normal);
        		holder.txtStatus.setText("Status: UnLocked");
        	}
           	else if(iStatus == ActivityDoorDetail.LOCK)
           	{
           		holder.doorImage.setImageResource(R.drawable.lock_normal);           		
           		holder.txtStatus.setText("Status: Locked");
           	}
        }
       
        // The arrow click reads its position from the tag, so it does not depend on this value.
        m_iPos = position;
        
        return convertView;
    }
}
