/*
 * Connects PluginMeMainActivity's annotated view fields to views found by id and clears them again
 * on unbind. The one-argument constructor searches the window's decor view; the two-argument one
 * searches any given root and fails, naming the field, if a required id is missing or has the
 * wrong type.
 */
package sybeto.huozhu.plugin_me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PluginMeMainActivity_ViewBinding implements Unbinder {
  private PluginMeMainActivity target;

  @UiThread
  public PluginMeMainActivity_ViewBinding(PluginMeMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PluginMeMainActivity_ViewBinding(PluginMeMainActivity target, View source) {
    this.target = target;

    target.head_img = Utils.findRequiredViewAsType(source, R.id.me_main_head_img, "field 'head_img'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.me_main_name, "field 'name'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.me_main_phone, "field 'phone'", TextView.class);
    target.company = Utils.findRequiredViewAsType(source, R.id.me_main_company_name, "field 'company'", TextView.class);
    target.department = Utils.findRequiredViewAsType(source, R.id.me_main_department, "field 'department'", TextView.class);
    target.gonghao = Utils.findRequiredViewAsType(source, R.id.me_main_gonghao, "field 'gonghao'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PluginMeMainActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the fields, so the binding no longer refers to the activity.
    this.target = null;

    target.head_img = null;
    target.name = null;
    target.phone = null;
    target.company = null;
    target.department = null;
    target.gonghao = null;
  }
}
