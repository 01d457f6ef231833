/*
 * Lists bus lines as clickable cards. Each card shows the line's name and its id, with the id
 * drawn in the line's color. Clicking a card reads the id text and the color back from that card
 * and its tagged position, then opens a LineFragment in content_frame with these values as
 * arguments, on the back stack.
 */
package com.telravan.soriabus.presentation.stopdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.base.Linea;

import java.util.List;

public class LineAdapter extends ArrayAdapter<Linea> implements View.OnClickListener {

    private final List<Linea> lines;
    private final AppCompatActivity activity;

    public LineAdapter(AppCompatActivity activity, List<Linea> elements) {
        super(activity, 0, elements);

        this.activity = activity;
        this.lines = elements;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Linea element = getItem(position);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        view = mInflater.inflate(R.layout.item_lineas, parent, false);

        // Marcar tarjeta como pulsable
        CardView parentFrameItem = (CardView) view.findViewById(R.id.cardview_item_lineas);
        parentFrameItem.setOnClickListener(this);
        // The position tag lets onClick find the matching Linea in lines to get its color.
        parentFrameItem.setTag(position);

        // Describir línea
        TextView lineText = (TextView) view.findViewById(R.id.schedule_time);
        lineText.setText(element.getName());

        // Numerar línea
        TextView mTextView = (TextView) view.findViewById(R.id.line_id);
        // onClick reads this text back as the selected-line argument, so what is shown here is
        // what LineFragment receives.
        mTextView.setText(element.getId());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // getColor must return a format such as "#RRGGBB".
        int mColor = Color.parseColor(element.getColor());
        mTextView.setTextColor(mColor);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // No deshabilitar items. Responder a pulsación de cards
        return true;
    }

    @Override
    public void onClick(View view) {
        // Abrir LineFragment: para seleccionar paradas de la línea seleccionada
        Fragment fragment = new LineFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Bundle bundle = new Bundle();
        TextView mTextView = (TextView) view.findViewById(R.id.line_id);
        bundle.putString("argument_selected_line_new", mTextView.getText().toString());
        // Pasar color de línea seleccionada
        int pos = (int) view.getTag();
        Linea l = lines.get(pos);
        int lineColor = Color.parseColor(l.getColor());
        // Passed as a packed ARGB int, which LineFragment reads in onCreate as lineColor.
        bundle.putInt("argument_line_color", lineColor);
        fragment.setArguments(bundle);
        FragmentTransaction ftransaction = fragmentManager.beginTransaction();
        ftransaction.replace(R.id.content_frame, fragment);
        // Adding to the back stack lets the back button return to this list from LineFragment.
        ftransaction.addToBackStack(null);
        ftransaction.commit();
    }
}
