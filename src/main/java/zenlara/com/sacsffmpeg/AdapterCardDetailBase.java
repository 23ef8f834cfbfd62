/*
 * Shows name and value pairs from CardDetailListItem as two-text rows, reusing the content_main
 * layout with its icon and arrow hidden. Rows are read directly from the list given to the
 * constructor, so changes to that list appear on the next refresh.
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

import java.util.List;

public class AdapterCardDetailBase extends BaseAdapter {

    Context                 m_context;

    List<CardDetailListItem> m_itemList;

    static class TextHolder {
        TextView nameView;
        TextView descrView;
    }

    private class ViewHolder {
        TextView txtName;
        TextView txtValue;
    }

    public AdapterCardDetailBase(Context context, List<CardDetailListItem> list) {
        m_context  = context;
        m_itemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflation and hiding happen once per new row; reused rows keep that setup and only get
        // new text below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.content_main, null);
            convertView.setMinimumHeight(Properties.getInstance().minHeight);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            ImageButton arrowImage = (ImageButton) convertView.findViewById(R.id.arrow);
            imageView.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
            TextView txtName = (TextView) convertView.findViewById(R.id.title);
            TextView txtValue = (TextView) convertView.findViewById(R.id.desctype);
            txtValue.setVisibility(View.VISIBLE);
            holder.txtName = txtName;
            holder.txtValue = txtValue;
        } else {
            System.out.println("2");
            holder = (ViewHolder) convertView.getTag();
        }

        // Stored so a later reuse of this row can retrieve the same holder.
        convertView.setTag(holder);
        // position indexes the list directly, so it must be below getCount.
        holder.txtName.setText(m_itemList.get(position).name);
        holder.txtValue.setText(m_itemList.get(position).value);

        return convertView;
    }

    @Override
    public int getCount() {
        return m_itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index whose element equals this item, which is earlier than the
        // position when duplicates exist.
        return m_itemList.indexOf(getItem(position));
    }
}
