/*
 * Supplies dashboard rows from DashBoardACSListItem entries, each showing an icon, title and
 * description in the content_main layout. Touching a row darkens its background and posts message
 * 3 to a Handler with a 200 ms delay. When the message arrives, the handler finds the dashlist
 * ListView in the hosting Activity and, if no item is selected there, calls notifyDataSetChanged.
 * That rebind runs getView, which resets the row to the normal background, so the darker shade
 * shows only briefly. The context passed in must be the Activity whose layout contains dashlist,
 * because the handler casts it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AdapterDashBoardACSBase extends BaseAdapter
{
    Context m_context;
    List<DashBoardACSListItem>  m_rowItems;
    private Handler m_timerHandler;
     
    public AdapterDashBoardACSBase(Context context, List<DashBoardACSListItem> aRowItems) 
    {        
        m_context = context;
        m_rowItems = aRowItems;        
        
        // A Handler built without a Looper binds to the constructing thread's looper, so the
        // adapter must be created on a thread that has one, normally the UI thread, and
        // handleMessage then runs there.
        m_timerHandler = new Handler()
        {
        	@Override
        	public void handleMessage(Message msg) 
        	{                     
        		switch(msg.what)
        		{
        		case 3:
        		{
        			ListView listDashBoard = null;        			
        			listDashBoard = (ListView)((Activity)m_context).findViewById(R.id.dashlist);
        			
	        		// getSelectedItemPosition returns -1 when nothing is selected; the refresh is
	        		// skipped while any row is selected.
	        		if(-1 == listDashBoard.getSelectedItemPosition())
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
        TextView txtTitle;
        TextView txtDesc;     
        ImageView arrowImage;
    }
 
    public int getCount() 
    {
        return m_rowItems.size();
    }
 
    public Object getItem(int position) 
    {
        return m_rowItems.get(position);
    }
 
    public long getItemId(int position) 
    {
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
            
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.desctype); 
            holder.txtDesc.setVisibility(View.VISIBLE);
            
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
            
            // The listener is attached only at inflation and stays on the view through every later
            // reuse.
            convertView.setOnTouchListener(new View.OnTouchListener() 
            {
        	public boolean onTouch(View v, MotionEvent event)
        	{
                		// Returning false leaves the event unconsumed so the list still handles
                		// it; each touch event, including moves, repeats the colour change and
                		// posts another delayed message.
                		v.setBackgroundColor(0xFF161616);
        		m_timerHandler.sendEmptyMessageDelayed(3, 200);
                		return false;
        	}
            });
        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        convertView.setTag(holder);
 
        DashBoardACSListItem dashboardItem = (DashBoardACSListItem) getItem(position);
 
        holder.txtDesc.setText(dashboardItem.getDesc());
        holder.txtTitle.setText(dashboardItem.getTitle());
        holder.imageView.setImageResource(dashboardItem.getImageId());
        
        // Resets each bound row to the normal shade; this is what clears the touch highlight when
        // the delayed refresh rebinds the rows.
        convertView.setBackgroundColor(0xFF262626);
 
       return convertView;
    }
}
