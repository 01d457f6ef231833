/*
 * Lists the stops of one route. Each row shows "id - name" next to a route-line segment image
 * chosen by position, so the rows together draw one continuous line from a start cap to an end
 * cap. On API 21+ each segment is tinted with the line color passed in.
 */
package com.telravan.soriabus.presentation.stopdetail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.base.Parada;

import java.util.List;

public class StopAdapter extends ArrayAdapter<Parada> {

    /**
     * Packed ARGB int, as produced by Color.parseColor in LineAdapter and passed in by
     * LineFragment.
     */
    private int lineColor;

    public StopAdapter(Context context, List<Parada> elements, int color) {
        super(context, 0, elements);
        lineColor = color;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Parada element = getItem(position);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        view = mInflater.inflate(R.layout.item_row_stop_item, parent, false);

        // Nombrar parada
        TextView nameTextView = (TextView) view.findViewById(R.id.image_stop_name);
        // For example, id 12 and name "Plaza" gives "12 - Plaza".
        nameTextView.setText(element.getId() + " - " + element.getName());

        // Decorar línea de trayecto en color de línea
        ImageView ivColor = (ImageView) view.findViewById(R.id.image_stop_line);
        // With 4 stops, position 0 gets the beginning, 1 and 2 the middle, and 3 the end. With a
        // single stop, position 0 takes the first branch and shows the beginning image.
        if (position == 0){
            // Primer elemento
            ivColor.setImageResource(R.drawable.line_beginning);
        } else if (position == getCount()-1){
            // Ultimo elemento
            ivColor.setImageResource(R.drawable.line_end);
        } else {
            // Resto de elementos
            ivColor.setImageResource(R.drawable.line_middle);
        }
        // Below API 21 the segments are left untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivColor.setImageTintList(ColorStateList.valueOf(lineColor));
        }

        return view;
    }

    /**
     * Returning true keeps every row clickable, so LineFragment's onItemClick can open the stop
     * detail.
     */
    @Override
    public boolean isEnabled(int position) {
        // No deshabilitar items. Responder a pulsación de items
        return true;
    }
}
