/*
 * Turns a line name into a small label for a row of line badges. The label shows the name, takes
 * an equal share of a horizontal LinearLayout, and is tinted with the colour of the matching Linea
 * that ResourceCache finds. Callers use createLineItem, which forwards to createLineView.
 */
package com.telravan.soriabus.presentation.stopdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ResourceCache;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.base.Linea;

public class SimpleLineViewFactory {
    private final Context context;

    public SimpleLineViewFactory(Context context) {
        this.context = context;
    }

    private View createLineView(ViewGroup parent, String lineName) {
        // With a null parent, which is how StopDetailFragment calls it, the inflated root keeps no
        // layout params from the XML. That is why they are set by hand below.
        @SuppressLint("InflateParams") View myView = LayoutInflater.from(this.context).inflate(R.layout.item_simple_line, parent, false);

        TextView scheduleTextView = (TextView) myView.findViewById(R.id.schedule_time);
        scheduleTextView.setText(lineName);

        RelativeLayout row_layout = (RelativeLayout) myView.findViewById(R.id.relative_layout);
        // Zero width with weight 1 splits the row evenly, so three labels each get a third. The
        // params type assumes the label is added to a LinearLayout.
        row_layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // The name is used as the line id. An unknown id keeps the layout's own text colour. A
        // known one must hold a colour string that Color.parseColor accepts, such as #RRGGBB, or
        // parseColor throws.
        Linea linea = ResourceCache.getLineas(this.context).findLineaById(lineName);

        if(linea != null)
            scheduleTextView.setTextColor(Color.parseColor(linea.getColor()));

        return myView;
    }

    public View createLineItem(String line, ViewGroup parent) { return createLineView(parent, line);  }
}
