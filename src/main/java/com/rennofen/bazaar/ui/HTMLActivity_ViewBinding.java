/*
 * Links HTMLActivity's progressBar and titlebar fields to the views with those ids, after the
 * parent binding has done its own work, and sets both fields to null again on unbind.
 */
package com.rennofen.bazaar.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.rennofen.bazaar.BaseWebViewActivity_ViewBinding;
import com.rennofen.bazaar.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class HTMLActivity_ViewBinding extends BaseWebViewActivity_ViewBinding {
  private HTMLActivity target;

  @UiThread
  public HTMLActivity_ViewBinding(HTMLActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HTMLActivity_ViewBinding(HTMLActivity target, View source) {
    super(target, source);

    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CommonTitleBar.class);
  }

  @Override
  public void unbind() {
    HTMLActivity target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared and the
    // parent unbinds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.titlebar = null;

    super.unbind();
  }
}
