/*
 * Binds the activity's progressBar to the R.id.progressBar view after the base class's bindings,
 * and unbind clears it before the base unbinds. Unbinding a second time throws, because target is
 * nulled on the first call.
 */
package com.rennofen.bazaar.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.rennofen.bazaar.BaseWebViewActivity_ViewBinding;
import com.rennofen.bazaar.R;

/**
 * Describe: HTML
 */
public class HTMLNoTitleActivity_ViewBinding extends BaseWebViewActivity_ViewBinding {
    private HTMLNoTitleActivity target;

    @UiThread
    public HTMLNoTitleActivity_ViewBinding(HTMLNoTitleActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HTMLNoTitleActivity_ViewBinding(HTMLNoTitleActivity target, View source) {
        super(target, source);

        this.target = target;

        // Throws if the layout has no ProgressBar with this id.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        HTMLNoTitleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;

        super.unbind();
    }
}
