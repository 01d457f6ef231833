/*
 * Shows a list of Trayecto items as cards with their names and reports taps by position. Each card
 * stores its list position as a view tag. The adapter is every card's click listener, so onClick
 * reads that tag back and passes it to the TrayectoClickListener given at construction.
 */
package com.telravan.soriabus.presentation.stopdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.base.Trayecto;

import java.util.List;

public class TrayectoAdapter extends ArrayAdapter<Trayecto> implements View.OnClickListener {

    private final Context context;
    private TrayectoClickListener clickListener;


    /**
     * Receives the adapter position of the tapped card, the same index that getItem uses.
     */
    public interface TrayectoClickListener {
        void onItemClick(int pos);
    }


    /**
     * lineColor is accepted but not used. A null listener is rejected up front so onClick
     * never dereferences null.
     */
    public TrayectoAdapter(Context context, List<Trayecto> trayectos, int lineColor, TrayectoClickListener clickListener) {
        super(context, 0, trayectos);
        this.context = context;

        if( clickListener == null) throw new org.apache.commons.lang3.NotImplementedException("Must implement TrayectoOnItemClick");
        this.clickListener = clickListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Trayecto trayecto = getItem(position);

        // A fresh view is inflated on every call and convertView is not reused, so no state from
        // an earlier position carries into this row.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_new_trayecto, parent, false);

        TextView trayecto_name = (TextView) view.findViewById(R.id.trayecto_name);
        // The CardView is held as a FrameLayout, whose setForeground applies the pressed-state
        // drawable below.
        FrameLayout trayectoCardView = (CardView)view.findViewById(R.id.trayecto_cardview);
        trayectoCardView.setOnClickListener(this);
        // The tag is a boxed Integer that onClick casts back, so nothing else may set this tag on
        // the card.
        trayectoCardView.setTag(position);

        trayecto_name.setText(trayecto.getName());

        // Resolves the theme's selectableItemBackground to a drawable id, giving the card the
        // platform's pressed feedback. The TypedArray is recycled once the id has been read.
        int[] attrs = new int[] {R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0,0);
        typedArray.recycle();
        trayectoCardView.setForeground(androidx.core.content.ContextCompat.getDrawable(context, backgroundResource));

        return view;
    }

    @Override
    public void onClick(View v) {
        // This is the position stored in getView when the row was bound.
        int position = (Integer)v.getTag();
        clickListener.onItemClick(position);
    }
}
