/*
 * Holds three immutable display settings copied from a Builder. The builder starts with no stub
 * and no caching, and its cache methods can only turn caching on.
 */
package com.cyvivik.feedget.imageloader;

/**
 * Options for one image display: the stub image shown while loading and the caches to keep the
 * image in. Built with {@link Builder}.
 */
public final class KTDisplayImageOption {

	private final int stubImage;
	private final boolean cacheInMemory;
	private final boolean cacheOnDisc;

	private KTDisplayImageOption(Builder builder) {
		stubImage = builder.stubImage;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
	}

	public boolean isShowStubImage() {
		// Resource id 0 stands for no stub, so the stub is shown only when a non-zero id was
		// given.
		return stubImage != 0;
	}

	public int getStubImage() {
		return stubImage;
	}

	public boolean isCacheInMemory() {
		return cacheInMemory;
	}

	public boolean isCacheOnDisc() {
		return cacheOnDisc;
	}

	public static class Builder {
		private int stubImage = 0;
		private boolean cacheInMemory = false;
		private boolean cacheOnDisc = false;

		/**
		 * Drawable resource shown in the ImageView while the image loads.
		 */
		public Builder showStubImage(int stubImageRes) {
			stubImage = stubImageRes;
			return this;
		}

		/**
		 * Keep the loaded bitmap in the memory cache.
		 */
		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		/**
		 * Keep the downloaded image in the disk cache.
		 */
		public Builder cacheOnDisc() {
			cacheOnDisc = true;
			return this;
		}

		public KTDisplayImageOption build() {
			// Each build copies the builder's current values, so one builder can make several
			// options.
			return new KTDisplayImageOption(this);
		}
	}
}
