// Stand-in for an outside library's obfuscated shared helper; only its shared instance is read.
package com.squareup.a;

public class a {
    public static final a a = new a();
}
