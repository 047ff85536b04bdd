/*
 * Pairs Android API levels with readable release names, from the first release up to 8.0. Two
 * extra constants, MIN_SUPPORTED and MAX_SUPPORTED, copy the level and name of another constant
 * through the second constructor, so code can read the supported range bounds as ordinary values.
 */
package net.quaritor.mobicontrol.commons;

import android.os.Build;

@SuppressWarnings("unused")
public enum AndroidVersionInfo {
	BASE(Build.VERSION_CODES.BASE, "Android 1.0"),
	BASE_1_1(Build.VERSION_CODES.BASE_1_1, "Android 1.1"),
	CUPCAKE(Build.VERSION_CODES.CUPCAKE, "Android 1.5"),
	DONUT(Build.VERSION_CODES.DONUT, "Android 1.6"),
	ECLAIR(Build.VERSION_CODES.ECLAIR, "Android 2.0"),
	ECLAIR_0_1(Build.VERSION_CODES.ECLAIR_0_1, "Android 2.0.1"),
	ECLAIR_MR1(Build.VERSION_CODES.ECLAIR_MR1, "Android 2.1.x"),
	FROYO(Build.VERSION_CODES.FROYO, "Android 2.2.x"),
	GINGERBREAD(Build.VERSION_CODES.GINGERBREAD, "Android 2.3.2, 2.3.1, 2.3"),
	GINGERBREAD_MR1(Build.VERSION_CODES.GINGERBREAD_MR1, "Android 2.3.4, 2.3.3"),
	HONEYCOMB(Build.VERSION_CODES.HONEYCOMB, "Android 3.0.x"),
	HONEYCOMB_MR1(Build.VERSION_CODES.HONEYCOMB_MR1, "Android 3.1.x"),
	HONEYCOMB_MR2(Build.VERSION_CODES.HONEYCOMB_MR2, "Android 3.2"),
	ICE_CREAM_SANDWICH(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "Android 4.0, 4.0.1, 4.0.2"),
	ICE_CREAM_SANDWICH_MR1(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "Android 4.0.3, 4.0.4"),
	JELLY_BEAN(Build.VERSION_CODES.JELLY_BEAN, "Android 4.1, 4.1.1"),
	JELLY_BEAN_MR1(Build.VERSION_CODES.JELLY_BEAN_MR1, "Android 4.2, 4.2.2"),
	JELLY_BEAN_MR2(Build.VERSION_CODES.JELLY_BEAN_MR2, "Android 4.3"),
	KITKAT(Build.VERSION_CODES.KITKAT, "Android 4.4"),
	KITKAT_WATCH(Build.VERSION_CODES.KITKAT_WATCH, "Android 4.4W"),
	LOLLIPOP(Build.VERSION_CODES.LOLLIPOP, "Android 5.0"),
    LOLLIPOP_MR1(Build.VERSION_CODES.LOLLIPOP_MR1, "Android 5.1"),
    MARSHMALLOW(Build.VERSION_CODES.M, "Android 6.0"),
    NOUGAT(Build.VERSION_CODES.N, "Android 7.0"),
    NOUGAT_MR1(Build.VERSION_CODES.N_MR1, "Android 7.1, 7.1.1, 7.1.2"),
    OREO(Build.VERSION_CODES.O, "Android 8.0"),

	/**
	 * Because the constructor copies values, MIN_SUPPORTED.getApiLevel() equals
	 * ICE_CREAM_SANDWICH_MR1.getApiLevel(), yet the two constants stay distinct: == and switch
	 * treat them as different, and values() lists both.
	 */
	MIN_SUPPORTED(ICE_CREAM_SANDWICH_MR1),   // should be updated depending on the _minimum_ supported Android version
	MAX_SUPPORTED(OREO);    // should be updated depending on the _maximum_ supported Android version

	private final int apiLevel;
    private final String platformVersion;

    AndroidVersionInfo(int level, String version) {
        this.apiLevel = level;
        this.platformVersion = version;
    }

	/**
	 * The referenced constant must be declared above the bound, because Java rejects forward
	 * references to enum constants in these arguments.
	 */
	AndroidVersionInfo(AndroidVersionInfo value) {
		this.apiLevel = value.getApiLevel();
		this.platformVersion = value.getPlatformVersion();
	}

	public int getApiLevel() {
		return this.apiLevel;
	}

	public String getPlatformVersion() {
		return this.platformVersion;
	}
}
