/*
 * Generated ButterKnife binding for BaseWebViewActivity: the constructor looks up the required
 * wvTask view in source, and unbind sets it and the target to null, so a second unbind throws
 * IllegalStateException.
 */
package com.rennofen.bazaar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

public class BaseWebViewActivity_ViewBinding implements Unbinder {
    private BaseWebViewActivity target;

    @UiThread
    public BaseWebViewActivity_ViewBinding(BaseWebViewActivity target, View source) {
        this.target = target;

        // Fails at once if the layout has no wvTask or it is not a WebView.
        target.wvTask = Utils.findRequiredViewAsType(source, R.id.wvTask, "field 'wvTask'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseWebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wvTask = null;
    }
}
