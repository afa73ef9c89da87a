/*
 * Read-only in-app purchase configuration. It covers the source, enabled flag, manager and product
 * id, registration button text, package title and details, large and small price strings, and a
 * fallback URL. There are no setters or constructor arguments, so every field keeps its default
 * (0, false or null) unless filled from outside these methods.
 */
package com.prinorel.model;

import java.util.Arrays;

public class IapConfig {

	private int appSource;
	private boolean iapEnabled;
	private String iapManager;
	private String iapProductId;
	private String registrationButtonText;
	private String packageTitle;
	private String[] packageDetails;
	private String priceStringLarge;
	private String priceStringSamll;
	private String fallbackUrl;

	public int getAppSource() {
		return appSource;
	}

	public String getFallbackUrl() {
		return fallbackUrl;
	}

	public String getIapManager() {
		return iapManager;
	}

	public String getIapProductId() {
		return iapProductId;
	}

	/**
	 * Returns the array itself, so a caller's changes alter this config.
	 */
	public String[] getPackageDetails() {
		return packageDetails;
	}

	public String getPackageTitle() {
		return packageTitle;
	}

	public String getPriceStringLarge() {
		return priceStringLarge;
	}

	public String getPriceStringSamll() {
		return priceStringSamll;
	}

	public String getRegistrationButtonText() {
		return registrationButtonText;
	}

	public boolean isEnabled() {
		return iapEnabled;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the package details' contents rather than the array's identity.
		return "IapConfig{" +
				"appSource=" + appSource +
				", iapEnabled=" + iapEnabled +
				", iapManager='" + iapManager + '\'' +
				", iapProductId='" + iapProductId + '\'' +
				", registrationButtonText='" + registrationButtonText + '\'' +
				", packageTitle='" + packageTitle + '\'' +
				", packageDetails=" + Arrays.toString(packageDetails) +
				", priceStringLarge='" + priceStringLarge + '\'' +
				", priceStringSamll='" + priceStringSamll + '\'' +
				", fallbackUrl='" + fallbackUrl + '\'' +
				'}';
	}
}
