/*
 * Shows access levels as checkbox rows and tracks which are ticked in an int array indexed by each
 * level's aLevelNo, 1 for checked and 0 for not. Callers load state with SetAccessLevel, which
 * stores a clone, and read it with GetAccessLevel, which returns the adapter's live array so later
 * ticks show through. getView sets each box from the array, and the box's listener writes changes
 * back using the row position stored in the box's tag.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AdapterAccessLevelBase extends BaseAdapter {

	List<GlobalACS.AccessLevel> 	m_aRowItems;
	/**
	 * Default length is 300, so aLevelNo must lie in 0 to 299 unless SetAccessLevel supplies a
	 * longer array; SetAccessLevel replaces the length as well as the values.
	 */
	int[]							m_aiAccessLevel;
	Context 	 		m_context;
	int 				m_iPos;
	private Handler	    m_timerHandler;
	
	/**
	 * Kept in the row view's tag so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView 	txtTitle;
	    CheckBox 	checkSelect; 
	}

	public AdapterAccessLevelBase(Context context,
			List<GlobalACS.AccessLevel> rowItems) {
		this.m_aiAccessLevel = new int[300];
		this.m_context = context;
		this.m_aRowItems = rowItems;
		
		m_timerHandler = new Handler(){
			  @Override
			  public void handleMessage(Message msg) {
			    switch (msg.what) {

			    case 3:
			      ListView listView = (ListView)((Activity)m_context).findViewById(R.id.listaccesslevel);
			      if(-1 == listView.getSelectedItemPosition()){
			      	notifyDataSetChanged();
			      }
			      break;
			    }            	  
			  }
		};		
	}


	public int[] GetAccessLevel() {
		return m_aiAccessLevel;
	}

	public void SetAccessLevel(int aiAccessLevel[]) {
		this.m_aiAccessLevel = aiAccessLevel.clone();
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
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtTitle.setVisibility(View.VISIBLE);
			holder.checkSelect = (CheckBox) convertView.findViewById(R.id.checkAccess);
			holder.checkSelect.setVisibility(View.VISIBLE);
			// Added once per inflated row; since the row is reused for other positions, the
			// listener reads the current position from the tag instead of capturing it.
			holder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int iIndex = (Integer) buttonView.getTag();

					if(isChecked) {
						m_aiAccessLevel[m_aRowItems.get(iIndex).aLevelNo] = 1;
					}
					else {
						m_aiAccessLevel[m_aRowItems.get(iIndex).aLevelNo] = 0;
					}
				}});
			((ImageView) convertView.findViewById(R.id.icon)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.desctype)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.desc)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.desc1)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.desc2)).setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.arrow)).setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.button)).setVisibility(View.GONE);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		convertView.setBackgroundColor(0xFF262626);
		convertView.setTag(holder);
		// The tag must be set before setChecked below, because setChecked fires the listener.
		// Example: a row reused from position 2 for position 5 writes position 5's own value back
		// to its own level; with the order reversed it would write level 5's state into level 2.
		holder.checkSelect.setTag(position);

		GlobalACS.AccessLevel ls = (GlobalACS.AccessLevel) getItem(position);

		holder.txtTitle.setText(ls.strLevelName);

		// Any positive value counts as checked, not only 1.
		if(this.m_aiAccessLevel[ls.aLevelNo] > 0)
			holder.checkSelect.setChecked(true);
		else
			holder.checkSelect.setChecked(false);
		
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
		// indexOf gives the index of the first element equal to the item, so a duplicate row
		// reports the earlier index.
		return m_aRowItems.indexOf(getItem(position));
	}
}
