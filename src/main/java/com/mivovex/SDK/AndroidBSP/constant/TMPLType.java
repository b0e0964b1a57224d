package com.mivovex.SDK.AndroidBSP.constant;

public class TMPLType {
	public static final int TMPLType_ISO = 2; // ISO Standard Template
	public static final int TMPLType_ANSI = 3; // ANSI Standard Template
	public static final int TMPLType_v59_v5a = 7;
}
