/*
 * Exposes the push popup layout id as a constant outside the app package.
 */
package app.res;

import com.renrora.bigfileappj08.R;

public abstract class ResourceIds {
 
  public static final int popupLayoutId = R.layout.push_popup;
}
