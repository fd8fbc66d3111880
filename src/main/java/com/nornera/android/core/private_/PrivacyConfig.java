/*
 * Holds an opt-out flag and a set of country ISO codes marked as disabled. equals, hashCode and
 * toString consider only the opt-out flag.
 */
package com.nornera.android.core.private_;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PrivacyConfig
{
	public static boolean DEFAULT_OPT_OUT = false;

	/**
	 * Default set of disabled country ISO codes.
	 */
	public static final Set<String> DEFAULT_DISABLED_COUNTRY_ISOS = new HashSet<>(Arrays.asList(
			"AT", "BE", "BG", "HR", "CY", "CZ", "DK",
			"EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB",
			"GF", "GP", "MQ", "ME", "YT", "RE", "MF",
			"GI", "AX", "PM",
			"GL", "BL",
			"SX", "AW", "CW", "WF", "PF", "NC", "TF",
			"AI", "BM", "IO", "VG", "KY", "FK", "MS", "PN", "SH", "GS", "TC",
			"AD", "LI", "MC", "SM", "VA",
			"JE", "GG", "GI", "CH"
	));

	private boolean optOut;

	private Set<String> disabledCountryIsos;

	/**
	 * Null arguments take defaults: opt-out false and DEFAULT_DISABLED_COUNTRY_ISOS, which is the
	 * same set instance for every such config.
	 */
	public PrivacyConfig(Boolean optOut, Set<String> disabledCountryIsos)
	{
		this.optOut = optOut != null ? optOut : DEFAULT_OPT_OUT;
		this.disabledCountryIsos = disabledCountryIsos != null ? disabledCountryIsos : DEFAULT_DISABLED_COUNTRY_ISOS;
	}

	/**
	 * Unlike the two-argument constructor, this one leaves disabledCountryIsos null.
	 */
	public PrivacyConfig() {
		this.optOut = DEFAULT_OPT_OUT;
	}

	public boolean isOptOut()
	{
		return optOut;
	}

	public Set<String> getDisabledCountryIsos() {
		return disabledCountryIsos;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof PrivacyConfig))
		{
			return false;
		}

		PrivacyConfig that = (PrivacyConfig) o;

		// Two configs with different country sets still compare equal when their opt-out flags
		// match.
		return optOut == that.optOut;

	}

	@Override
	public int hashCode()
	{
		return (optOut ? 1 : 0);
	}

	@Override
	public String toString()
	{
		return "PrivacyConfig{" +
				"optOut=" + optOut +
				'}';
	}
}
