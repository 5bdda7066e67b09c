/*
 * Holds the banner view's resource ID as a constant.
 */
package app.taltalor;

/**
 * View id constant.
 */
public abstract class BannerResIds {
	public static final int bannerResId         = R.id.bannerResId;
}
