// Stand-in for ShareSDK's Platform: a place content can be shared to, and the parameters of one share.
package cn.sharesdk.framework;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;

	public abstract String getName();

	/**
	 * The fields here are plain public fields, while ShareSDK's ShareParams is filled through
	 * setters.
	 */
	public static class ShareParams {
		public String title;
		public String text;
		public int shareType;
		public String url;
		public String imageUrl;

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
