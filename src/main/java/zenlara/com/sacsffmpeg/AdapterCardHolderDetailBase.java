/*
 * Binds CardHolderDetailListItem entries to list rows, each showing the item's name and value in
 * two text views of the content_main layout. getView inflates a row only when the list offers no
 * recycled view, and caches the child views in a ViewHolder stored as the row's tag. It then
 * rewrites both texts from the item at the requested position. The list is kept by reference, so
 * getCount and getView read its current contents.
 */
package zenlara.com.sacsffmpeg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterCardHolderDetailBase extends BaseAdapter
{
	int count = 0;
	
    List<CardHolderDetailListItem>  itemList;
    Context context;
     
    public AdapterCardHolderDetailBase(Context context, List<CardHolderDetailListItem> itemListParam) 
    {        
        this.context = context;
        itemList = itemListParam;
    }
 
    private class ViewHolder 
    {        
        TextView txtName;
        TextView txtValue;
        ImageView arrowImage;      
    }
 
    public int getCount() 
    {
        return itemList.size();
    }
 
    public Object getItem(int position) 
    {
        return itemList.get(position);
    }
 
    /**
     * indexOf returns the first element equal to the one at this position, so if the list holds
     * equal items, later rows get the earlier row's index as their id.
     */
    public long getItemId(int position) 
    {
        return itemList.indexOf(getItem(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {        
        ViewHolder holder = null;
        
        CardHolderDetailListItem detailListItem = itemList.get(position);
       
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // A null convertView means no row can be reused, so the layout is inflated and its
        // children are looked up once here; recycled rows take the cached holder from their tag
        // instead.
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.content_main, null);
            convertView.setMinimumHeight(Properties.getInstance().minHeight);
            holder = new ViewHolder();
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            // GONE takes the icon out of the layout entirely, whereas the arrow below is made
            // INVISIBLE and so still occupies its space.
            imgIcon.setVisibility(View.GONE);
            
            holder.txtName = (TextView) convertView.findViewById(R.id.title);
            holder.txtValue = (TextView) convertView.findViewById(R.id.desctype);            
            holder.txtValue.setVisibility(View.VISIBLE);
            
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
            holder.arrowImage.setVisibility(View.INVISIBLE);
        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
 
        // The else branch relies on this tag having been set when the row was inflated.
        convertView.setTag(holder);        
        // Texts are set outside the inflation branch because a recycled row still shows whatever
        // item it last displayed.
        holder.txtName.setText((detailListItem).name);
        holder.txtValue.setText((detailListItem).value);
 
        return convertView;
    }
    
    static class TextHolder 
    {
    	TextView nameView;
    	TextView descrView;
    }
}
