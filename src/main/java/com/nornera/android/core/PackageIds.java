/*
 * Two package-name constants that share one prefix.
 */
package com.nornera.android.core;

public class PackageIds {

    public static final String PRIMARY_PACKAGE = "com.nornera.android.9YYWSTGWKXE6QF8UUAYJ";

    public static final String SECONDARY_PACKAGE = "com.nornera.android.O4B3O4NJHA6745W3VSFO";

}
