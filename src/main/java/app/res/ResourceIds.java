package app.res;

public abstract class ResourceIds {
 
  public static final int popupLayoutId = 2131230799;
}
