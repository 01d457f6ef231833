/*
 * Base for fragments that only need a layout inflated: subclasses supply getLayoutId, and
 * onCreateView inflates it without attaching, because the FragmentManager adds the returned view
 * to the container itself.
 */
package com.telravan.soriabus.presentation.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment
{
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(this.getLayoutId(), container, false);
    }
}
