/*
 * Shows emergency levels from EmergencyListItem entries as rows of the content_emergency layout,
 * each with a radio button, title and description. It keeps one selected position, starting at 0,
 * that setEmergencyLevel and getEmergencyLevel write and read. Every row has its own radio button,
 * so only one is kept checked by hand. A click unchecks the button remembered in m_rdoSelected,
 * checks its own and records its row's position, and each bind checks a row only when its position
 * equals the selected one. setEmergencyLevel changes just the stored value; the rows show it the
 * next time getView runs.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class AdapterEmergencyBase extends BaseAdapter
{
    Context m_context;
    List<EmergencyListItem>  m_aRowItems;
    /**
     * The button last checked, by a click or by a bind whose position matched; after recycling it
     * may belong to a view now showing another row.
     */
    private RadioButton m_rdoSelected = null;
    private int m_iSelectedPosition;
    
    
    public AdapterEmergencyBase(Context context, List<EmergencyListItem> aRowItems) 
    {        
        m_context = context;
        m_aRowItems = aRowItems;
        m_iSelectedPosition = 0;
    }
    
    public void setEmergencyLevel(int position)
    {
    	m_iSelectedPosition = position;
    }
    
    public int getEmergencyLevel()
    {
    	return m_iSelectedPosition;
    }
 
    private class ViewHolder 
    { 
        RadioButton radioButton;
    	TextView txtDesc;
        TextView txtTitle;
        int position;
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
    	        
        LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.content_emergency, null);
            convertView.setMinimumHeight(Properties.getInstance().minHeight);            
            // The final copy lets the click listener reach this holder; it reads
            // rowHolder.position at click time, so it sees the position of the latest bind.
            final ViewHolder rowHolder = new ViewHolder();
            holder = rowHolder;
            
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.emergradiobutton);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.emergDesc);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.emergTitle);
            // Set at inflation and again each time the row is reused for another position. Both
            // the click handler and the check state below compare against this value.
            holder.position = position; 
            holder.radioButton.setOnClickListener(new View.OnClickListener() 
            {
				public void onClick(View v) 
				{
				  if (m_rdoSelected != null) 
				  {
					m_rdoSelected.setChecked(false);
				  }
				  rowHolder.radioButton.setChecked(true);
				  m_rdoSelected = rowHolder.radioButton;
				  m_iSelectedPosition = rowHolder.position;
				  System.out.println(" m_iSelectedPosition   ==" + m_iSelectedPosition);
				}
			});
        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        	holder.position = position;
        }
        convertView.setTag(holder);

        EmergencyListItem emergencyItem = (EmergencyListItem) getItem(position);
       
        convertView.setMinimumHeight(Properties.getInstance().minHeight);
        
        holder.txtDesc.setText(emergencyItem.getDesc());
        holder.txtTitle.setText(emergencyItem.getTitle());          
        if( position <= getCount()-1)
        {
        	// Unchecking in the else branch clears a recycled button checked for its previous row,
        	// e.g. row 0's button reused for row 7 while 0 is selected.
        	if( holder.position == m_iSelectedPosition)
        	{
        		holder.radioButton.setChecked(true);
        		m_rdoSelected = holder.radioButton;
        	}
        	else
        	{
        		holder.radioButton.setChecked(false);
        	}
        }
 
        return convertView;
    }
}
