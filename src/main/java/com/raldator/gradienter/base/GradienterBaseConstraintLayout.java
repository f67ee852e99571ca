/*
 * Base for custom ConstraintLayout views. The constructor inflates the layout resource that a
 * subclass returns from getLayout() into this view, then binds its annotated fields.
 */
package com.raldator.gradienter.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

public abstract class GradienterBaseConstraintLayout extends ConstraintLayout {
    public GradienterBaseConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayout(), this);
        // Binding comes after inflation because the views to bind only exist once the layout is
        // attached to this view.
        ButterKnife.bind(this);
    }

    @LayoutRes
    public abstract int getLayout();
}
