/*
 * Builds the rows of a category list, where each row shows a section name above an inner grid of
 * subcategories filled by ClassifyGridViewAdapter2. Tapping a subcategory opens SearchActivity2
 * with that subcategory's id and name. Row views are recycled through a holder kept in the view
 * tag, but each bind builds a new inner adapter and click listener.
 */
package com.quarinex.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinex.Bean.ClassifyModel2;
import com.quarinex.R;
import com.quarinex.ui.SearchActivity2;

import dalveria.CustomView.GridView_ShowAll;

import java.util.List;

public class ClassifyGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<ClassifyModel2> list;

    public ClassifyGridViewAdapter(Context context, List<ClassifyModel2> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the outer view shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers that need a row's data must read it from list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        // The first time a row view is used, it is inflated and its two children are cached in a
        // holder set as its tag. A recycled view gets the holder back instead of searching for the
        // children again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_gridview_item, null);
            holder = new viewHolder();
            holder.textview = (TextView) convertView.findViewById(R.id.textview);
            holder.gridview = (GridView_ShowAll) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        ClassifyModel2 model = list.get(position);

        // A null or empty name hides the heading with GONE, so it takes no space. The VISIBLE
        // branch is needed because a recycled view may have been hidden by an earlier row.
        if (TextUtils.isEmpty(model.getC_name())){
            holder.textview.setVisibility(View.GONE);
        } else {
            holder.textview.setVisibility(View.VISIBLE);
            holder.textview.setText(model.getC_name());
        }

        ClassifyGridViewAdapter2 adapter = new ClassifyGridViewAdapter2(context, list.get(position).getFenlei());
        holder.gridview.setAdapter(adapter);
        holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                Intent intent = new Intent(context, SearchActivity2.class);
                // position is the outer row, captured as final, and position2 is the tapped cell
                // in that row's subcategories. For outer row 1 and cell 3, the id and name of
                // list.get(1).getFenlei().get(3) go under "keyword" and "keyword2".
                intent.putExtra("keyword",list.get(position).getFenlei().get(position2).getC_id());
                intent.putExtra("keyword2",list.get(position).getFenlei().get(position2).getC_name());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class viewHolder {
        TextView textview;
        GridView_ShowAll gridview;
    }
}
