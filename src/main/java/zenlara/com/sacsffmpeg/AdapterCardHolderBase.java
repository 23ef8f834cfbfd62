/*
 * Renders card holder rows for the list R.id.listcardholder, showing user number and full name,
 * with an edit button that opens ActivityCardHolderAddEdit for that row's CardHolderListItem under
 * request code REQUEST_HOLDER_EDIT. A row whose first name is "More Data" becomes a centred
 * placeholder. Touching a row darkens it and posts a message after 200 ms; the handler redraws the
 * list only when the ListView has no selected item, and getView's redraw restores the normal
 * colour. getItem returns a blank item rather than throwing for positions past the end.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AdapterCardHolderBase extends BaseAdapter {

	List<CardHolderListItem> 	m_aRowItems;
	Context 	 		m_context;
	int 				m_iPos;
	private Handler 	m_timerHandler;

	private class ViewHolder {
		ImageView 	imageView;
	    TextView 	txtUserNum;
	    TextView 	txtName;
	    TextView 	txtCard;
	    ImageView	buttonImage;
	}

	public AdapterCardHolderBase(Context context,
			List<CardHolderListItem> rowItems) {
		this.m_context = context;
		this.m_aRowItems = rowItems;
		this.m_iPos     = 0;

		// Unlike the card adapter, this handler ignores msg.what and reacts to any message.
		m_timerHandler = new Handler(){
			  @Override
			  public void handleMessage(Message msg) {
			      ListView listView = (ListView)((Activity)m_context).findViewById(R.id.listcardholder);
			      if(-1 == listView.getSelectedItemPosition()){
			    	  notifyDataSetChanged();
			      }
			  }
		};		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) m_context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.content_main, null);
            convertView.setMinimumHeight(Properties.getInstance().minHeight);
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			holder.txtUserNum = (TextView) convertView.findViewById(R.id.title);
			holder.txtName = (TextView) convertView.findViewById(R.id.desctype);
			holder.txtName.setVisibility(View.VISIBLE);
			holder.txtCard = (TextView) convertView.findViewById(R.id.desc1);
			holder.txtCard.setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.arrow)).setVisibility(View.GONE);
			holder.buttonImage = (ImageView) convertView.findViewById(R.id.button);
			holder.buttonImage.setVisibility(View.VISIBLE);
			holder.buttonImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getId() == R.id.button){
						// The position comes from the tag that getView sets on each bind.
						m_iPos = (Integer)v.getTag();
						ImageView image = (ImageView)v;
						// This pressed image lasts until the row is bound again, when getView
						// resets it to edit_normal.
						image.setImageResource(R.drawable.edit_click);
						CardHolderListItem item = (CardHolderListItem)getItem(m_iPos);
						Intent intent = new Intent(m_context, ActivityCardHolderAddEdit.class);
						intent.putExtra("CardHolderListItem", item);
						((Activity) m_context).startActivityForResult(intent, REQUEST_HOLDER_EDIT);	// for card holder edit window
					}
				}
			});
			
			// Returning false leaves the touch unconsumed, so clicks still reach the row and its
			// button.
			convertView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	v.setBackgroundColor(0xFF161616);
		            m_timerHandler.sendEmptyMessageDelayed(3, 200);
		            return false;
		        }
		    });
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		convertView.setTag(holder);
		// Reset on every bind because a recycled row may still carry the pressed colour.
		convertView.setBackgroundColor(0xFF262626);
		holder.buttonImage.setTag(position);
		holder.buttonImage.setImageResource(R.drawable.edit_normal);

		CardHolderListItem item = (CardHolderListItem)getItem(position);
	    // Rows are recycled, so each branch sets visibility and alignment both ways rather than
	    // trusting the row's last state.
	    if(item.getFirstName().compareTo("More Data") == 0) {
	    	holder.imageView.setVisibility(View.GONE);
	    	holder.txtName.setVisibility(View.GONE);
	    	holder.buttonImage.setVisibility(View.GONE);
			holder.txtCard.setVisibility(View.GONE);
			holder.txtUserNum.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			holder.txtUserNum.setText("More Data");
		}
		else {
	    	holder.imageView.setVisibility(View.VISIBLE);
			holder.txtName.setVisibility(View.VISIBLE);
			holder.buttonImage.setVisibility(View.VISIBLE);

			holder.txtUserNum.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			holder.imageView.setImageResource(R.drawable.cardholder_normal);
			holder.txtUserNum.setText("User No: " + item.getUserNum());
			holder.txtName.setText("Name: " + item.getFirstName()+" "+item.getMiddleName()+" "+item.getLastName());
			holder.txtCard.setText("Card: " + item.getCards()+"("+Integer.toString(item.getFacilityCode())+")");
		}

		m_iPos = position;
		return convertView;
	}

	@Override
	public int getCount() {
		return m_aRowItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Built on every call, even when unused. Example: with 3 rows, position 3 returns this
		// placeholder of zeros and empty strings, while position 2 returns the list's third
		// element.
		CardHolderListItem item = new CardHolderListItem(0, "", "", "", "", "", "", "", "", 0, 0, 0, 0);
		if(m_aRowItems.size() > position)
			return m_aRowItems.get(position);
		else
			return  item;
	}

	@Override
	public long getItemId(int position) {
		// For a position past the end this looks up a freshly made placeholder, so the result
		// depends on that item's equality with the list's elements.
		return m_aRowItems.indexOf(getItem(position));
	}

	/**
	 * The editor is started with this code (4), so the hosting activity's onActivityResult sees 4
	 * for holder edits.
	 */
	private int REQUEST_HOLDER_EDIT = 4;
	
}
