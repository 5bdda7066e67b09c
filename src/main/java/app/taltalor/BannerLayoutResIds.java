/*
 * Holds the banner's linear layout resource ID as a constant.
 */
package app.taltalor;

/**
 * Layout id constant.
 */
public abstract class BannerLayoutResIds {
	public static final int listLayoutResId    = R.layout.linearlayout_banner;
}
