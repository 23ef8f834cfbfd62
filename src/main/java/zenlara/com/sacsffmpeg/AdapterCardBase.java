/*
 * Renders card rows for the list R.id.listcard, showing number, status, format and type, with an
 * edit button that opens ActivityCardAddEdit for that row's CardListItem under request code 3. A
 * row whose format name is "More Data" is drawn as a centred placeholder with all other views
 * hidden. Touching a row darkens it and posts message 3 after 200 ms; the handler then redraws the
 * list only if the ListView has no selected item, and getView's redraw restores the normal colour.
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

public class AdapterCardBase extends BaseAdapter {
	List<CardListItem> m_aRowItems;
	Context m_context;
	int m_iPos;
	private Handler	m_timerHandler;

	private class ViewHolder {
		ImageView imageView;
		TextView txtCard;
		TextView txtStatus;
		TextView txtStatusVal;
		TextView txtFormat;
		TextView txtType;
		ImageView arrowImage;
	}

	public AdapterCardBase(Context context, List<CardListItem> rowItems) {
		this.m_context = context;
		this.m_aRowItems = rowItems;

		// Bound to the thread creating the adapter; only message 3, posted by the touch listener,
		// triggers work.
		m_timerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 3:
						ListView listView = (ListView)((Activity)m_context).findViewById(R.id.listcard);
						if(-1 == listView.getSelectedItemPosition()){
							notifyDataSetChanged();
						}
						break;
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
			holder.imageView.setImageResource(R.drawable.card_normal);

			holder.txtCard = (TextView) convertView.findViewById(R.id.title);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.desctype);
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatusVal = (TextView) convertView.findViewById(R.id.desc);
			holder.txtStatusVal.setVisibility(View.VISIBLE);
			holder.txtFormat = (TextView) convertView.findViewById(R.id.desc1);
			holder.txtFormat.setVisibility(View.VISIBLE);
			holder.txtType = (TextView) convertView.findViewById(R.id.desc2);
			holder.txtType.setVisibility(View.VISIBLE);

			// The arrow view is hidden first, then the field is reassigned, so the holder keeps
			// the edit button, not the arrow.
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
			holder.arrowImage.setVisibility(View.GONE);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.button);
			holder.arrowImage.setImageResource(R.drawable.edit_normal);
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.arrowImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getId() == R.id.button){
						final Intent intent;
						// The position comes from the tag that getView sets on each bind.
						m_iPos = (Integer)v.getTag();
						final CardListItem item = (CardListItem)getItem(m_iPos);

						// The list is emptied and the view refreshed before the editor opens, so
						// no rows show until the list is filled again.
						m_aRowItems.clear();
						notifyDataSetChanged();

						intent = new Intent(m_context, ActivityCardAddEdit.class);
						intent.putExtra("CardListItem", item);
						((Activity) m_context).startActivityForResult(intent, 3);	// for card edit window
					}
				}
			});

			// Returning false leaves the touch unconsumed, so normal click handling still runs.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.setBackgroundColor(0xFF161616);
					m_timerHandler.sendEmptyMessageDelayed(3, 200);
					return false;
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because a recycled row may still carry the darker pressed colour.
		convertView.setBackgroundColor(0xFF262626);
		convertView.setTag(holder);
		holder.arrowImage.setTag(position);

		CardListItem item = (CardListItem) getItem(position);
		// Rows are recycled, so each branch sets visibility and alignment both ways instead of
		// relying on the view's previous state.
		if(item.getFormatName().compareTo("More Data") == 0) {
			holder.imageView.setVisibility(View.GONE);
			holder.txtStatus.setVisibility(View.GONE);
			holder.txtStatusVal.setVisibility(View.GONE);
			holder.txtFormat.setVisibility(View.GONE);
			holder.txtType.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.GONE);
			holder.txtCard.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			holder.txtCard.setText("More Data");
		}
		else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.txtStatus.setVisibility(View.VISIBLE);
			holder.txtStatusVal.setVisibility(View.VISIBLE);
			holder.txtFormat.setVisibility(View.VISIBLE);
			holder.txtType.setVisibility(View.VISIBLE);
			holder.arrowImage.setVisibility(View.VISIBLE);

			holder.txtCard.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			holder.txtCard.setText("Card No : " + item.getCardNumber());
			holder.txtStatus.setText("Status :");
			holder.txtStatusVal.setText(item.getStatusText(m_context));
			holder.txtFormat.setText("Card Format : " + item.getFormatName());
			holder.txtType.setText("Card Type : " + item.getTypeText(m_context));
		}

		// Ends holding the last bound position; the button listener overwrites it with the clicked
		// row's tag.
		m_iPos = position;

		return convertView;
	}

	@Override
	public int getCount() {
		return m_aRowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_aRowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return m_aRowItems.indexOf(getItem(position));
	}

}
